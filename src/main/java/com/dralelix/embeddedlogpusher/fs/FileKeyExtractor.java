/*
 * Pulls a timestamp out of a file name with a regular expression, then converts it from one
 * timestamp pattern to another to build the target key.
 */
package com.dralelix.embeddedlogpusher.fs;

import com.dralelix.embeddedlogpusher.basement.DateReformatter;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileKeyExtractor {

    private final Pattern fileNamePattern;

    private final String originTimestampPattern;

    private final String targetTimestampPattern;


    public FileKeyExtractor(String fileNamePattern, String originTimestampPattern, String targetTimestampPattern) {
        this.fileNamePattern = Pattern.compile(fileNamePattern);
        this.originTimestampPattern = originTimestampPattern;
        this.targetTimestampPattern = targetTimestampPattern;
    }

    /**
     * find searches anywhere in the name and returns the first capturing group, so the pattern
     * needs at least one group. For example, "-(\d+)\.log" on "app-1234.log" gives "1234". No
     * match raises IllegalArgumentException.
     */
    public String extractTimeStamp(String fileName) {
        Matcher matcher = fileNamePattern.matcher(fileName);
        if (matcher.find()) {
            return matcher.group(1);
        }
        throw new IllegalArgumentException(
                "Unable to find date/time in text = '"
                        + fileName + "' by supplied pattern = '" + fileNamePattern.pattern() + "'");
    }

    public String getTargetFileKey(File file) {
        String originTimestamp = extractTimeStamp(file.getName());
        return DateReformatter.reformat(originTimestamp, originTimestampPattern, targetTimestampPattern);
    }


}
