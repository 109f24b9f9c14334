/*
 * Forwards force-delete, move and quiet delete straight to the commons-io FileUtils static methods
 * as instance methods, so EmbeddedLogPusher can receive these file operations as a constructor
 * argument.
 */
package com.dralelix.embeddedlogpusher;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Simple wrapper for {@link FileUtils} method calls
 *
 */
public class FileUtil {

    public void forceDelete(File file) throws IOException {
        FileUtils.forceDelete(file);
    }

    public void moveFile(File source, File destination) throws IOException {
        FileUtils.moveFile(source, destination);
    }

    public void deleteQuietly(File file) {
        FileUtils.deleteQuietly(file);
    }
}
