/*
 * Gzips a file into a sibling file named by the injected name generator and leaves the original in
 * place. compress gets the target name, passes the work to gzip, logs the old and new names, and
 * returns the archive.
 */
package com.dralelix.embeddedlogpusher.fs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCompressor {

    private static final Logger logger = LoggerFactory.getLogger(FileCompressor.class.getSimpleName());

    private final SimpleFileNameGenerator fileNameGenerator;

    public FileCompressor(SimpleFileNameGenerator fileNameGenerator) {
        this.fileNameGenerator = fileNameGenerator;
    }


    public File compress(File original) throws IOException {
        final String targetName = fileNameGenerator.getTargetFileName(original);
        final File archive = gzip(original, targetName);
        logger.info("File '{}' became '{}'", original.getName(), archive.getName());
        return archive;
    }


    /**
     * A null parent, as with a bare relative name, puts the archive relative to the working
     * directory. Closing the gzip stream writes its trailer and also closes the file stream
     * beneath it.
     */
    private static File gzip(File original, String targetName) throws IOException {
        File targetFile = new File(original.getParentFile(), targetName);

        InputStream input = FileUtils.openInputStream(original);
        try {
            OutputStream output = FileUtils.openOutputStream(targetFile);
            OutputStream gzipped = new GZIPOutputStream(output);
            try {
                IOUtils.copy(input, gzipped);
            } finally {
                gzipped.close();
            }
            return targetFile;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

}
