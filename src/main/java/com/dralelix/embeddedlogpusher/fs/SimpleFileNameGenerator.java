/*
 * Names an archive by appending ".gz" to the file name, so "app.log" becomes "app.log.gz".
 */
package com.dralelix.embeddedlogpusher.fs;

import java.io.File;
import java.io.IOException;

public class SimpleFileNameGenerator {

    private FileKeyExtractor keyExtractor;

    public SimpleFileNameGenerator(FileKeyExtractor keyExtractor) {
        this.keyExtractor = keyExtractor;
    }

    public String getTargetFileName(File file) throws IOException {
        return file.getName() + ".gz";
    }
}
