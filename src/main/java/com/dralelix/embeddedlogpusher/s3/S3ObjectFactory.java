/*
 * Builds an S3 object from a resource's underlying file and sets its storage class to STANDARD. A
 * resource with no file makes getFile throw IOException.
 */
package com.dralelix.embeddedlogpusher.s3;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.jets3t.service.model.S3Object;
import org.springframework.core.io.Resource;

public class S3ObjectFactory {

    public S3Object create(Resource resource) throws NoSuchAlgorithmException, IOException {
        return setupStorageClass(new S3Object(resource.getFile()));
    }

    private S3Object setupStorageClass(S3Object s3Object) {
        s3Object.setStorageClass("STANDARD");
        return s3Object;
    }
}
