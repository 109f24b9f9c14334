/*
 * Puts files into an S3 bucket and copies objects within it through a jets3t service, adding an
 * optional prefix to every key. upload prefixes the key, finds or creates the bucket, builds the
 * object from the resource, optionally wraps its stream for a listener, puts it, and compares
 * ETags. Each caught service or I/O failure is logged and rethrown as the unchecked
 * UploadingException, so callers handle no checked exceptions. shutdown releases the shared
 * service.
 */
package com.dralelix.embeddedlogpusher.s3;

import com.dralelix.embeddedlogpusher.basement.FileUploader;
import com.dralelix.embeddedlogpusher.basement.UploadListener;
import com.dralelix.embeddedlogpusher.exception.UploadingException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.jets3t.service.S3Service;
import org.jets3t.service.S3ServiceException;
import org.jets3t.service.ServiceException;
import org.jets3t.service.model.S3Bucket;
import org.jets3t.service.model.S3Object;
import org.jets3t.service.model.StorageObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;

public class S3FileUploader implements FileUploader {

    private static final Logger logger = LoggerFactory.getLogger(S3FileUploader.class.getSimpleName());

    protected final String bucketName;

    private String prefix;

    protected final S3Service s3Service;

    private final S3ObjectFactory s3ObjectFactory;


    public S3FileUploader(String bucketName, String prefix, S3Service s3Service, S3ObjectFactory s3ObjectFactory) {
        this.bucketName = bucketName;
        this.prefix = prefix;
        this.s3Service = s3Service;
        this.s3ObjectFactory = s3ObjectFactory;
    }

    @Override
    public void upload(Resource resource, String fileKey, UploadListener listener) {
        try {
            fileKey = prependKeyWithPrefix(fileKey);
            S3Bucket bucket = getOrCreateBucket();
            S3Object input = prepareInput(resource, fileKey);
            // With a null listener the raw stream is uploaded. Otherwise the object's data stream
            // is replaced by an UploadInputStream that reports to the listener.
            if (listener != null) {
                input.setDataInputStream(new UploadInputStream(input.getDataInputStream(), listener));
            }
            S3Object output = s3Service.putObject(bucket, input);
            // A mismatch raises an IOException, which the handler below turns into
            // UploadingException like any other failure.
            validateTransfer(input, output);
            success(fileKey);
        } catch (S3ServiceException e) {
            failure(fileKey, e);
        } catch (IOException e) {
            failure(fileKey, e);
        } catch (ServiceException e) {
            failure(fileKey, e);
        }
    }

    @Override
    public void copy(String sourceFileKey, String destinationFileKey) {
        // Both keys get the prefix and the copy stays inside the same bucket. A failure is
        // reported under the destination key.
        sourceFileKey = prependKeyWithPrefix(sourceFileKey);
        destinationFileKey = prependKeyWithPrefix(destinationFileKey);
        StorageObject destinationObject = new StorageObject(destinationFileKey);
        destinationObject.setBucketName(bucketName);
        try {
            s3Service.copyObject(bucketName, sourceFileKey, bucketName, destinationObject, false);
        } catch (ServiceException e) {
            failure(destinationFileKey, e);
        }
    }

    public void shutdown() {
        try {
            s3Service.shutdown();
        } catch (ServiceException e) {
            logger.error("Shut down is failed");
            throw new UploadingException(e);
        }
    }

    /**
     * The prefix is joined with no separator, so "logs/" and "a.gz" give "logs/a.gz". A null,
     * empty or whitespace-only prefix leaves the key unchanged.
     */
    private String prependKeyWithPrefix(String key) {
        if (StringUtils.hasText(prefix)) {
            return prefix + key;
        }
        return key;
    }

    protected S3Bucket getOrCreateBucket() throws S3ServiceException {
        S3Bucket bucket = s3Service.getBucket(bucketName);
        // Check if a bucket was returned (no exception was thrown)
        if (bucket == null) {
            // A missing bucket is created in the US standard location.
            bucket = s3Service.createBucket(bucketName, S3Bucket.LOCATION_US_STANDARD);
        }
        return bucket;
    }

    private S3Object prepareInput(Resource resource, String key) throws IOException {
        try {
            S3Object fileObject = s3ObjectFactory.create(resource);
            fileObject.setKey(key);
            return fileObject;
        } catch (NoSuchAlgorithmException e) {
            // Wraps the factory's missing-algorithm error so that upload's IOException handler
            // covers it too.
            throw new IOException(e);
        }
    }

    private void validateTransfer(S3Object source, S3Object sink) throws IOException {
        if (!source.getETag().equals(sink.getETag())) {
            throw new IOException("MD5 checksum mismatch. Expected: " + source.getETag() + "; Actual: " + sink.getETag());
        }
    }

    private void success(String fileKey) {
        logger.info("File '{}' is uploaded to S3", fileKey);
    }

    /**
     * Always throws, so reaching this method ends the upload or copy right after logging.
     */
    private void failure(String fileKey, Throwable t) {
        logger.error("File '{}' is upload to S3 is FAILED", fileKey);
        throw new UploadingException(t);
    }
}
