/*
 * Starts an S3Proxy server over an in-memory jclouds blob store at most once per JVM, and gives
 * tests that store so they can inspect what was written through the S3 protocol. start builds the
 * store, starts the proxy on a free loopback port, waits until it runs and writes that port into
 * the shared jets3t properties, so jets3t clients created afterwards talk to it. gunzip reads a
 * stored object back through the store and needs start to have run first.
 */
package com.dralelix.embeddedlogpusher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.Blob;
import org.jets3t.service.Constants;
import org.jets3t.service.Jets3tProperties;

/**
 * Starts S3Proxy, the S3 stand-in, once in this JVM on a loopback port with an in-memory store, and points jets3t at it
 */
public final class S3ProxyTestServer {

    /**
     * Key pair the proxy accepts; tests pass the same pair to their S3 clients.
     */
    public static final String IDENTITY = "local-identity";
    public static final String CREDENTIAL = "local-credential";

    /**
     * Set only after a full start and shared by every test class in the JVM.
     */
    private static BlobStore blobStore;

    private S3ProxyTestServer() {
    }

    /**
     * Synchronized together with the null check, so repeated or concurrent calls start one proxy
     * and all get the same store.
     */
    public static synchronized BlobStore start() throws Exception {
        if (blobStore == null) {
            Properties overrides = new Properties();
            // Region names the store accepts as bucket locations, including those the tests create
            // buckets and keys in.
            overrides.setProperty("jclouds.regions", "EU,us-west-2,us-west-1,ap-southeast-1,ap-northeast-1,sa-east-1");
            BlobStore store = ContextBuilder.newBuilder("transient").credentials(IDENTITY, CREDENTIAL).overrides(overrides)
                    .build(BlobStoreContext.class).getBlobStore();
            // Port 0 lets the system pick a free port; the chosen one is read back with getPort.
            S3Proxy proxy = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0"))
                    .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, IDENTITY, CREDENTIAL).build();
            proxy.start();
            // Polls every 10 ms until the proxy reports STARTED, so no test request arrives before
            // it listens.
            while (!"STARTED".equals(proxy.getState())) {
                Thread.sleep(10);
            }
            // jets3t reads its HTTP port from this shared properties instance, so clients built
            // after this point connect to the proxy's port.
            Jets3tProperties.getInstance(Constants.JETS3T_PROPERTIES_FILENAME)
                    .setProperty("s3service.s3-endpoint-http-port", String.valueOf(proxy.getPort()));
            // Assigned last, so a start that throws leaves the field null and the next call tries
            // again.
            blobStore = store;
        }
        return blobStore;
    }

    /** Content of a stored object, gunzipped */
    public static String gunzip(String bucket, String key) throws IOException {
        Blob blob = blobStore.getBlob(bucket, key);
        if (blob == null) {
            throw new IOException("No object " + bucket + "/" + key);
        }
        // The payload must be gzip data; a plain object makes GZIPInputStream throw an
        // IOException.
        try (InputStream in = new GZIPInputStream(blob.getPayload().openStream())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
