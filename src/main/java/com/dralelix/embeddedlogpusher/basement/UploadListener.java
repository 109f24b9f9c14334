package com.dralelix.embeddedlogpusher.basement;

/**
 * bytesLoaded is the size of one increment, not a running total.
 */
public interface UploadListener {

    /**
     * Indication of the progress of the upload process that has been transferred to the target S3 bucket
     *
     * @param bytesLoaded number of bytes loaded in this increment
     */
    void onBytesUploaded(int bytesLoaded);

}
