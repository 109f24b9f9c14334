/*
 * Holds the settings EmbeddedLogPusher reads when building keys and finishing a file; the
 * constructor fills its public fields.
 */
package com.dralelix.embeddedlogpusher.embedded;

import java.util.List;

/**
 * Contains all properties needed to configure embedded log pusher
 *
 */
public class LogPusherConfig {
    public String partnerName;
    public String timestampPattern;
    /**
     * The first entry receives the upload; every later entry receives a copy.
     */
    public List<String> regions;
    /**
     * When null, pushed files are deleted instead of moved.
     */
    public String pushedLogsFolder;
    public boolean prefixUsed;
    public String datePathPattern;

    public LogPusherConfig(String partnerName, String timestampPattern, List<String> regions,
        String pushedLogsFolder, boolean prefixUsed, String datePathPattern) {

        this.partnerName = partnerName;
        this.timestampPattern = timestampPattern;
        this.regions = regions;
        this.pushedLogsFolder = pushedLogsFolder;
        this.prefixUsed = prefixUsed;
        this.datePathPattern = datePathPattern;
    }
}
