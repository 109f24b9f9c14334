/*
 * Runs EmbeddedS3FileUploader and EmbeddedLogPusher against the local S3 proxy. The first test
 * uploads a gzip file, copies it, and checks the reported progress, the stored keys under the
 * prefix and the failure when copying a missing key. The second overrides the pusher's worker hook
 * to record each key it receives during a push, then reads that object back from the store.
 */
package com.dralelix.embeddedlogpusher.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dralelix.embeddedlogpusher.FileUtil;
import com.dralelix.embeddedlogpusher.S3ProxyTestServer;
import com.dralelix.embeddedlogpusher.basement.FileUploader;
import com.dralelix.embeddedlogpusher.exception.UploadingException;
import com.dralelix.embeddedlogpusher.fs.FileCompressor;
import com.dralelix.embeddedlogpusher.fs.FileKeyExtractor;
import com.dralelix.embeddedlogpusher.fs.FileSystem;
import com.dralelix.embeddedlogpusher.fs.SimpleFileNameGenerator;
import com.dralelix.embeddedlogpusher.s3.S3ObjectFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.jets3t.service.impl.rest.httpclient.RestS3Service;
import org.jets3t.service.security.AWSCredentials;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EmbeddedS3FileUploaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void startS3() throws Exception {
        S3ProxyTestServer.start();
    }

    private static EmbeddedS3FileUploader uploader(String bucket, String prefix) {
        // Each call builds a new client for the given bucket and key prefix, using the proxy's
        // credentials.
        return new EmbeddedS3FileUploader(bucket, prefix, new RestS3Service(new AWSCredentials(S3ProxyTestServer.IDENTITY,
                S3ProxyTestServer.CREDENTIAL)), new S3ObjectFactory(), S3Location.US_STANDARD);
    }

    @Test
    public void uploadReportsProgressAndCopyCopies() throws Exception {
        File archive = temp.newFile("report.gz");
        try (GZIPOutputStream out = new GZIPOutputStream(FileUtils.openOutputStream(archive))) {
            out.write("report body".getBytes("UTF-8"));
        }
        FileUploader uploader = uploader("upload", "p");
        AtomicLong sent = new AtomicLong();

        // The listener sums the bytes each read reports; the key starts with a slash yet is stored
        // as p/a/report.gz, with one separator after the prefix.
        uploader.upload(new FileSystem().toResource(archive), "/a/report.gz", count -> sent.addAndGet(count));
        uploader.copy("/a/report.gz", "/b/report.gz");

        // Progress counts the bytes of the compressed file itself, since the archive is uploaded
        // as it is.
        assertEquals(archive.length(), sent.get());
        assertEquals("report body", S3ProxyTestServer.gunzip("upload", "p/a/report.gz"));
        assertEquals("report body", S3ProxyTestServer.gunzip("upload", "p/b/report.gz"));
        try {
            // Copying a key that was never uploaded must surface as UploadingException.
            uploader.copy("/missing.gz", "/c/missing.gz");
            fail("UploadingException expected");
        } catch (UploadingException expected) {
        }
    }

    @Test
    public void workerHookSeesUploadedKeys() throws Exception {
        File log = LogPusherWrapperTest.write(temp.getRoot(), "app.20261211-0917.log", "worker log");
        // Input and output timestamp patterns are equal, so the target key is the timestamp
        // unchanged.
        FileKeyExtractor keyExtractor = new FileKeyExtractor("^app\\.(\\d{8}-\\d{4})\\.log\\.gz$", "yyyyMMdd-HHmm", "yyyyMMdd-HHmm");
        // Date path pattern yyyy/MM/dd/ turns timestamp 20261211-0917 into the 2026/12/11/ part of
        // the expected key.
        LogPusherConfig config = new LogPusherConfig(null, "yyyyMMdd-HHmm", Arrays.asList("EU", "us-west-2"), null, false, "yyyy/MM/dd/");
        List<String> keys = new ArrayList<>();
        EmbeddedLogPusher pusher = new EmbeddedLogPusher(new FileCompressor(new SimpleFileNameGenerator(keyExtractor)),
                uploader("worker", null), new FileSystem(), keyExtractor, new FileUtil(), config) {
            @Override
            protected void performWorkerSpecificActions(String fileKey) throws IOException {
                keys.add(fileKey);
            }
        };

        pusher.push(log);
        pusher.shutdown();

        // The hook is expected exactly once, with region EU, the date path and the gzip name;
        // us-west-2 from the config yields no recorded key.
        assertEquals(Arrays.asList("EU/2026/12/11/app.20261211-0917.log.gz"), keys);
        assertEquals("worker log", S3ProxyTestServer.gunzip("worker", keys.get(0)));
    }
}
