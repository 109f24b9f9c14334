/*
 * Exercises LogPusherWrapper end to end against the local S3 proxy: init validates a Properties
 * configuration, push compresses the matching logs in the watch folder, uploads each under one key
 * per configured region and then moves or deletes it, and shutdown stops the wrapper. Each test
 * uses its own bucket name, because the blob store is shared by every test in the JVM and object
 * counts would otherwise mix.
 */
package com.dralelix.embeddedlogpusher.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralelix.embeddedlogpusher.S3ProxyTestServer;
import com.dralelix.embeddedlogpusher.exception.ConfigurationException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.domain.StorageMetadata;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogPusherWrapperTest {

    /**
     * The same in-memory store the proxy writes to, used to count objects and to check bucket
     * existence and location.
     */
    private static BlobStore blobStore;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void startS3() throws Exception {
        blobStore = S3ProxyTestServer.start();
    }

    /**
     * Minimal configuration that init accepts: anchored name pattern, watch folder, timestamp
     * pattern, proxy credentials, bucket, two regions and a date path; each test changes entries
     * from here.
     */
    private static Properties required(String bucket, File watchFolder) {
        Properties properties = new Properties();
        properties.setProperty("logpusher.filename.pattern", "^access\\.(\\d{8}-\\d{4})\\.log$");
        properties.setProperty("logpusher.watch_folder", watchFolder.getPath());
        properties.setProperty("logpusher.timestamp.pattern", "yyyyMMdd-HHmm");
        properties.setProperty("aws.accessKey", S3ProxyTestServer.IDENTITY);
        properties.setProperty("aws.secretKey", S3ProxyTestServer.CREDENTIAL);
        properties.setProperty("s3.bucketName", bucket);
        // Keys asserted later use sa-east-1 without the space, so the region list is expected to
        // be trimmed.
        properties.setProperty("s3.regions", "us-west-1, sa-east-1");
        properties.setProperty("s3.datePathPattern", "yyyy/MM/dd/HH/");
        return properties;
    }

    /**
     * Package-private so EmbeddedS3FileUploaderTest can reuse it.
     */
    static File write(File folder, String name, String content) throws IOException {
        File file = new File(folder, name);
        FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
        return file;
    }

    private static String read(File file) throws IOException {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    /**
     * Passes only when init throws ConfigurationException whose message contains the given text;
     * the message doubles as the assertion text on failure.
     */
    private static void assertInitFails(Properties properties, String message) throws Exception {
        try {
            new LogPusherWrapper().init(properties);
            fail("ConfigurationException expected");
        } catch (ConfigurationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void initRejectsBadConfiguration() throws Exception {
        Properties missing = required("b", temp.getRoot());
        missing.remove("s3.datePathPattern");
        assertInitFails(missing, "s3.datePathPattern");

        Properties unanchored = required("b", temp.getRoot());
        // The same pattern without ^ and $ must be refused with a message containing invalid.
        unanchored.setProperty("logpusher.filename.pattern", "access\\.(\\d{8}-\\d{4})\\.log");
        assertInitFails(unanchored, "invalid");

        Properties unknownRegion = required("b", temp.getRoot());
        // An unknown region for bucket creation must be named in the message.
        unknownRegion.setProperty("logpusher.bucket.create.region", "mars-1");
        assertInitFails(unknownRegion, "mars-1");
    }

    @Test
    public void pushUploadsToEveryRegionAndMovesLogs() throws Exception {
        File watch = temp.newFolder("watch");
        File pushed = temp.newFolder("pushed");
        write(watch, "access.20261211-0917.log", "first log");
        write(watch, "access.20261211-1005.log", "second log");
        // Its name does not match the pattern, so it must stay in the watch folder.
        write(watch, "notes.txt", "not a log");
        // A file already holding the first log's name in the pushed folder, which must be kept as
        // a backup.
        write(pushed, "access.20261211-0917.log", "pushed earlier");

        Properties properties = required("push-all", watch);
        properties.setProperty("s3.prefix", "logs");
        properties.setProperty("logpusher.partnername", "acme");
        properties.setProperty("logpusher.bucket.create.region", "EU");
        // The path ends with a separator; moved files are still expected directly inside this
        // folder.
        properties.setProperty("logpusher.pushed_logs_folder", pushed.getPath() + File.separator);
        LogPusherWrapper wrapper = new LogPusherWrapper();
        wrapper.init(properties);
        wrapper.push();
        wrapper.shutdown();

        for (String region : new String[] {"us-west-1", "sa-east-1"}) {
            // Keys follow prefix/region/partner/date path/name.gz, so the 0917 log of 2026-12-11
            // lands at logs/us-west-1/acme/2026/12/11/09/access.20261211-0917.log.gz.
            assertEquals("first log", S3ProxyTestServer.gunzip("push-all", "logs/" + region + "/acme/2026/12/11/09/access.20261211-0917.log.gz"));
            assertEquals("second log", S3ProxyTestServer.gunzip("push-all", "logs/" + region + "/acme/2026/12/11/10/access.20261211-1005.log.gz"));
        }
        // Two logs times two regions gives 4; notes.txt adds nothing.
        assertEquals(4, blobStore.countBlobs("push-all"));
        for (StorageMetadata bucket : blobStore.list()) {
            if (bucket.getName().equals("push-all")) {
                // The bucket must be created in the region from logpusher.bucket.create.region.
                assertEquals("EU", bucket.getLocation().getId());
            }
        }

        assertEquals("first log", read(new File(pushed, "access.20261211-0917.log")));
        // The earlier file was renamed with suffix .0.bak before the new log took its name.
        assertEquals("pushed earlier", read(new File(pushed, "access.20261211-0917.log.0.bak")));
        assertEquals("second log", read(new File(pushed, "access.20261211-1005.log")));
        // Both logs were moved out, leaving only the unmatched file.
        assertEquals("[notes.txt]", Arrays.toString(watch.list()));
    }

    @Test
    public void pushGoesOnPastFailedLogAndDeletesPushedOnes() throws Exception {
        File watch = temp.newFolder("watch");
        // Matches the looser pattern set below, but yesterday is not a yyyyMMdd-HHmm timestamp, so
        // pushing this log fails.
        File bad = write(watch, "access.yesterday.log", "bad");
        File good = write(watch, "access.20261211-0917.log", "good");

        Properties properties = required("push-delete", watch);
        // Accepts the bad name too, so that file reaches timestamp parsing instead of being
        // filtered out.
        properties.setProperty("logpusher.filename.pattern", "^access\\.([\\w-]+)\\.log$");
        LogPusherWrapper wrapper = new LogPusherWrapper();
        wrapper.init(properties);
        wrapper.push();
        wrapper.shutdown();

        // With no prefix or partner set, the key starts with the region.
        assertEquals("good", S3ProxyTestServer.gunzip("push-delete", "sa-east-1/2026/12/11/09/access.20261211-0917.log.gz"));
        // Only the good log is stored, once per region.
        assertEquals(2, blobStore.countBlobs("push-delete"));
        // Without a pushed logs folder the pushed log is deleted, while the failed one stays in
        // place.
        assertFalse(good.exists());
        assertEquals("[" + bad.getName() + "]", Arrays.toString(watch.list()));
    }

    @Test
    public void pushOfMissingOrEmptyWatchFolderUploadsNothing() throws Exception {
        // A folder that does not exist and an existing empty one must both push nothing.
        for (File watch : new File[] {new File(temp.getRoot(), "missing"), temp.newFolder("empty")}) {
            LogPusherWrapper wrapper = new LogPusherWrapper();
            wrapper.init(required("push-none", watch));
            wrapper.push();
            wrapper.shutdown();
        }
        // Not even the bucket is created when nothing is uploaded.
        assertFalse(blobStore.containerExists("push-none"));
    }

    @Test
    public void pushAfterShutdownUploadsNothing() throws Exception {
        File watch = temp.newFolder("watch");
        File log = write(watch, "access.20261211-0917.log", "kept");

        LogPusherWrapper wrapper = new LogPusherWrapper();
        wrapper.init(required("push-shut", watch));
        // Shutdown comes before push, so the push must neither create the bucket nor touch the
        // log.
        wrapper.shutdown();
        wrapper.push();

        assertFalse(blobStore.containerExists("push-shut"));
        assertEquals("[" + log.getName() + "]", Arrays.toString(watch.list()));
    }
}
