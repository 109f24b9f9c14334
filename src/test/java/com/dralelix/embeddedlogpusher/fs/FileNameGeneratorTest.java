/*
 * Checks that FileNameGenerator takes the timestamp from a log name with its minutes rounded down
 * to a quarter hour.
 */
package com.dralelix.embeddedlogpusher.fs;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class FileNameGeneratorTest {

    @Test
    public void extractTimestampRoundsMinutesDownToQuarterHour() {
        FileNameGenerator generator = new FileNameGenerator();
        // Each pair is input and expected minutes: 29 falls to 15 and 44 to 30, while 15 stays.
        String[][] cases = { { "0907", "0900" }, { "0915", "0915" }, { "0929", "0915" }, { "0944", "0930" }, { "0959", "0945" } };
        for (String[] c : cases) {
            assertEquals("20261211-" + c[1], generator.extractTimestamp(new File("access.20261211-" + c[0] + ".log")));
        }
    }
}
