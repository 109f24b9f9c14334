package com.dralelix.embeddedlogpusher.basement;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility to work with dates
 */
public final class DateReformatter {

    private DateReformatter() {
    }

    /**
     * Transform the string representing date matching existing pattern into new pattern
     *
     * @param date           date
     * @param existingPattern first pattern
     * @param newPattern     second pattern
     * @return date matching {@code newPattern}
     * @throws IllegalArgumentException if passed date doesn't match {@code existingPattern}
     */
    public static String reformat(String date, String existingPattern, String newPattern) {
        // A new SimpleDateFormat is built per call because instances are not thread-safe.
        DateFormat existingFormat = new SimpleDateFormat(existingPattern);
        DateFormat newFormat = new SimpleDateFormat(newPattern);

        try {
            // Lenient parsing is on by default, so out-of-range fields roll over (month 13 becomes
            // January of the next year). Trailing text after the parsed date is ignored.
            return newFormat.format(existingFormat.parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Supplied date = '" + date + "' doesn't match supplied format = '" + existingPattern + "'");
        }
    }

    /**
     * Reformatting date and time string within {@code text} where string was formatted by {@code dateTimePattern} to {@code newPattern}
     *
     * @param text            object representing string with date/time occurrences
     * @param linePattern     pattern to find date/time within {@code text}
     * @param dateTimePattern pattern to parse date/time which satisfies {@code linePattern}
     * @param newPattern      pattern to format date/time consecutively
     * @return date/time string reformatted from {@code dateTimePattern} to  {@code newPattern}
     * @throws IllegalArgumentException neither date/time satisfies {@code linePattern} nor formatted consecutively
     */
    public static String reformat(String text, String linePattern, String dateTimePattern, String newPattern) {
        Matcher matcher = Pattern.compile(linePattern).matcher(text);
        // Only the first match is used; later date occurrences in text are ignored.
        if (matcher.find()) {
            // Only the matched part is parsed, so linePattern must match exactly what
            // dateTimePattern expects, with no surrounding context.
            String date = text.substring(matcher.start(), matcher.end());
            DateFormat existingFormat = new SimpleDateFormat(dateTimePattern);
            DateFormat newFormat = new SimpleDateFormat(newPattern);
            try {
                return newFormat.format(existingFormat.parse(date));
            } catch (ParseException e) {
                throw new IllegalArgumentException("Supplied date = '" + date + "' doesn't match supplied format = '" + dateTimePattern + "'");
            }
        } else {
            throw new IllegalArgumentException("Unable to find date/time in text = '" + text + "' " + "by supplied pattern = '" + linePattern + "'");
        }
    }
}
