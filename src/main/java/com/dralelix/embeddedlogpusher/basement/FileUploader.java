package com.dralelix.embeddedlogpusher.basement;

import org.springframework.core.io.Resource;

/**
 * Uploads resources under file keys and copies between keys. Where a key finally lands is up to
 * the implementation.
 */
public interface FileUploader {

    /**
     * Upload the resource under the given key
     *
     * @param resource resource to upload
     * @param fileKey  key of the uploaded file
     * @param listener listener told about the upload progress, may be null
     */
    void upload(Resource resource, String fileKey, UploadListener listener);

    /**
     * Copy an uploaded file to another key
     *
     * @param sourceFileKey      key of the uploaded file
     * @param destinationFileKey key of the copy
     */
    void copy(String sourceFileKey, String destinationFileKey);

}
