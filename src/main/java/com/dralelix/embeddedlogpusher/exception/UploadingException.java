/*
 * Unchecked wrapper that carries the cause of failed uploads and shutdowns.
 */
package com.dralelix.embeddedlogpusher.exception;

public class UploadingException extends RuntimeException {

    private static final long serialVersionUID = -4432354705767063514L;

    public UploadingException(Throwable cause) {
        super(cause);
    }

}
