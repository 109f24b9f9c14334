package com.dralelix.embeddedlogpusher.embedded;

import com.dralelix.embeddedlogpusher.s3.S3FileUploader;
import com.dralelix.embeddedlogpusher.s3.S3ObjectFactory;

import org.jets3t.service.S3Service;
import org.jets3t.service.S3ServiceException;
import org.jets3t.service.model.S3Bucket;

public class EmbeddedS3FileUploader extends S3FileUploader {

    private S3Location s3Location;

    public EmbeddedS3FileUploader(String bucketName, String prefix, S3Service s3Service, S3ObjectFactory s3ObjectFactory, S3Location s3Location) {
        super(bucketName, prefix, s3Service, s3ObjectFactory);
        this.s3Location = s3Location;
    }

    /**
     * Try to obtain bucket by provided bucketName or creating new bucket in specified s3Location
     *
     * @return S3Bucket for specified bucketName
     * @throws S3ServiceException
     */
    @Override
    protected S3Bucket getOrCreateBucket() throws S3ServiceException {
        // A bucket is created only when getBucket returns null, using the configured location;
        // US_STANDARD passes a null constraint.
        S3Bucket bucket = s3Service.getBucket(bucketName);
        if (bucket == null) {
            bucket = s3Service.createBucket(bucketName, s3Location.getLocationConstraint());
        }

        return bucket;
    }
}
