/*
 * Groups file operations over commons-io and Spring: recursive listing, sizing, forced deletion,
 * appending one file onto another, and exposing a file as a Resource.
 */
package com.dralelix.embeddedlogpusher.fs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class FileSystem {

    /**
     * A missing folder returns an empty list instead of failing. Otherwise the DIRECTORY filter
     * makes the listing descend into every subfolder.
     */
    public List<File> getFiles(File folder, IOFileFilter fileFilter) {
        if (!folder.exists()) {
            return new ArrayList<>();
        }
        return (List<File>) FileUtils.listFiles(folder, fileFilter, DirectoryFileFilter.DIRECTORY);
    }

    public List<File> getFiles(File folder) {
        return getFiles(folder, FileFileFilter.FILE);
    }


    public Resource toResource(File file) {
        return new FileSystemResource(file);
    }

    /**
     * A directory's size is summed recursively. For a plain file, length() reports 0 when the file
     * does not exist.
     */
    public long getSize(File file) {
        if (file.isDirectory()) {
            return FileUtils.sizeOfDirectory(file);
        } else {
            return file.length();
        }
    }

    public void delete(File file) throws IOException {
        FileUtils.forceDelete(file);
    }


    /**
     * The target opens in append mode, so it is created if absent and its existing bytes are kept.
     * The source is deleted only after both streams close, so a copy that throws leaves the source
     * in place.
     */
    public void append(File from, File to) throws IOException {
        OutputStream writer = new FileOutputStream(to, true);
        try {
            InputStream reader = new FileInputStream(from);
            try {
                IOUtils.copy(reader, writer);
            } finally {
                reader.close();
            }
        } finally {
            writer.close();
        }
        FileUtils.forceDelete(from);
    }

}
