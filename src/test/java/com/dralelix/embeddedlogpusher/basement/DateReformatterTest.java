/*
 * Checks date reformatting and file key extraction: a timestamp is parsed with one pattern and
 * printed with another, taken either from the whole text or from the part a regex matches, and
 * text that cannot be matched or parsed must raise IllegalArgumentException.
 */
package com.dralelix.embeddedlogpusher.basement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dralelix.embeddedlogpusher.fs.FileKeyExtractor;

import java.io.File;

import org.junit.Test;

public class DateReformatterTest {

    @Test
    public void reformatsDatesAndKeys() {
        // Fields absent from the output pattern are dropped: 0917 keeps only hour 09, giving
        // 2026/12/11/09/.
        assertEquals("2026/12/11/09/", DateReformatter.reformat("20261211-0917", "yyyyMMdd-HHmm", "yyyy/MM/dd/HH/"));
        assertEquals("11.12.2026", DateReformatter.reformat("GET /x 2026-12-11 200", "\\d{4}-\\d{2}-\\d{2}", "yyyy-MM-dd", "dd.MM.yyyy"));

        // Group 1 of the name pattern holds the timestamp, and the target key is that timestamp
        // reformatted, here 20261211-0917 to 2026-12-11T09.
        FileKeyExtractor extractor = new FileKeyExtractor("^access\\.(\\d{8}-\\d{4})\\.log\\.gz$", "yyyyMMdd-HHmm", "yyyy-MM-dd'T'HH");
        assertEquals("20261211-0917", extractor.extractTimeStamp("access.20261211-0917.log.gz"));
        assertEquals("2026-12-11T09", extractor.getTargetFileKey(new File("access.20261211-0917.log.gz")));
    }

    @Test
    public void rejectsTextThatDoesNotMatch() {
        FileKeyExtractor extractor = new FileKeyExtractor("^access\\.(\\w+)\\.log\\.gz$", "yyyyMMdd-HHmm", "yyyy");
        Runnable[] calls = {
                () -> DateReformatter.reformat("11 Dec", "yyyyMMdd-HHmm", "yyyy"),
                () -> DateReformatter.reformat("no date here", "\\d{4}-\\d{2}-\\d{2}", "yyyy-MM-dd", "yyyy"),
                () -> DateReformatter.reformat("on ab-cd", "[a-z]{2}-[a-z]{2}", "yyyyMMdd", "yyyy"),
                () -> extractor.extractTimeStamp("error.log.gz"),
                () -> extractor.getTargetFileKey(new File("access.today.log.gz")) };
        for (Runnable call : calls) {
            try {
                call.run();
                // fail throws AssertionError, which the catch below does not take, so any call
                // that returns normally fails the test.
                fail("IllegalArgumentException expected");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
