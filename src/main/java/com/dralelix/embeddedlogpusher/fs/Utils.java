/*
 * Checks whether a timestamp's last two digits, read as minutes, fall on a quarter hour, and
 * rounds them down to one.
 */
package com.dralelix.embeddedlogpusher.fs;

public class Utils {

    public static boolean isTimestampValid(String timestamp) {
        return timestamp.endsWith("00")
                || timestamp.endsWith("15")
                || timestamp.endsWith("30")
                || timestamp.endsWith("45");
    }

    /**
     * Keeps everything except the last two characters and floors the minutes, so a suffix of 37
     * becomes 30 and 14 becomes 00. Strings shorter than two characters throw.
     */
    public static String adjust(String timestamp) {
        String baseName = timestamp.substring(0, timestamp.length() - 2);
        int minutes = Integer.parseInt(timestamp.substring(timestamp.length() - 2, timestamp.length()));
        if (minutes < 15) {
            return baseName + "00";
        } else if (15 <= minutes && minutes < 30) {
            return baseName + "15";
        } else if (30 <= minutes && minutes < 45) {
            return baseName + "30";
        } else {
            return baseName + "45";
        }
    }
}
