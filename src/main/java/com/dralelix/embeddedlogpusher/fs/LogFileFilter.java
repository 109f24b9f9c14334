package com.dralelix.embeddedlogpusher.fs;

import org.apache.commons.io.filefilter.RegexFileFilter;

/**
 * Accepts the log files whose names match the file name pattern
 */
public class LogFileFilter extends RegexFileFilter {

    private static final long serialVersionUID = -2958105836620735472L;

    /**
     * The whole file name must match the pattern, not just a part of it.
     */
    public LogFileFilter(String fileNamePattern) {
        super(fileNamePattern);
    }
}
