/*
 * Checks FileSystem on a temporary folder: recursive listing with and without a name filter, sizes
 * in bytes, appending one file onto another, and deleting, plus FileCompressor writing a gzip copy
 * next to its source. append must copy raw bytes and must keep its source when writing fails.
 */
package com.dralelix.embeddedlogpusher.fs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final FileSystem fileSystem = new FileSystem();

    private File write(String name, String content) throws IOException {
        File file = new File(temp.getRoot(), name);
        FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
        return file;
    }

    @Test
    public void listsSizesAppendsAndDeletes() throws IOException {
        File log = write("access.20261211-0917.log", "one\n");
        File other = write("sub/notes.txt", "other");

        // Listing recurses, so sub/notes.txt counts along with the log.
        assertEquals(2, fileSystem.getFiles(temp.getRoot()).size());
        assertEquals(1, fileSystem.getFiles(temp.getRoot(), new LogFileFilter("^access\\.(\\d{8}-\\d{4})\\.log$")).size());
        // A missing folder gives an empty list rather than an exception.
        assertTrue(fileSystem.getFiles(new File(temp.getRoot(), "missing")).isEmpty());
        // Folder size sums its files: 4 bytes plus 5 bytes gives 9.
        assertEquals(9, fileSystem.getSize(temp.getRoot()));
        assertEquals(4, fileSystem.getSize(log));

        // The source content goes to the end of the target, and the source file is removed.
        fileSystem.append(other, log);
        assertEquals("one\nother", FileUtils.readFileToString(log, StandardCharsets.UTF_8));
        assertFalse(other.exists());

        fileSystem.delete(log);
        assertFalse(log.exists());
    }

    @Test
    public void appendCopiesBytesAndKeepsSourceWhenWriteFails() throws IOException {
        File log = write("access.20261211-0917.log", "one\n");
        File other = new File(temp.getRoot(), "latin1.log");
        // 0xE9 alone is not valid UTF-8, so getting it back unchanged shows append copies bytes
        // rather than decoded text.
        FileUtils.writeByteArrayToFile(other, new byte[] {'c', 'a', 'f', (byte) 0xE9});

        fileSystem.append(other, log);
        assertArrayEquals(new byte[] {'o', 'n', 'e', '\n', 'c', 'a', 'f', (byte) 0xE9}, FileUtils.readFileToByteArray(log));

        try {
            // Writes to /dev/full fail on Linux with no space left, forcing append to fail.
            fileSystem.append(log, new File("/dev/full"));
            fail("a full disk must fail the append");
        } catch (IOException expected) {
        }
        // The source keeps all 8 bytes after the failed append, so it was not deleted.
        assertEquals(8, log.length());
    }

    @Test
    public void compressWritesGzipOfOriginalBeside() throws IOException {
        File log = write("access.20261211-0917.log", "line one\nline two\n");
        // The archive is named after the source plus .gz, in the same folder.
        FileCompressor compressor = new FileCompressor(new SimpleFileNameGenerator(null));

        File archive = compressor.compress(log);

        assertEquals(new File(temp.getRoot(), "access.20261211-0917.log.gz"), archive);
        try (InputStream in = new GZIPInputStream(fileSystem.toResource(archive).getInputStream())) {
            assertEquals("line one\nline two\n", IOUtils.toString(in, StandardCharsets.UTF_8));
        }
        // The original log is left in place.
        assertTrue(log.exists());
    }
}
