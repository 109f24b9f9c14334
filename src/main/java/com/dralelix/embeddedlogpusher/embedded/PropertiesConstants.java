/*
 * Holds the property keys LogPusherWrapper reads. Archive pattern, prefix, partner name,
 * pushed-logs folder and bucket-create region are optional; init throws ConfigurationException
 * when any other key is unset.
 */
package com.dralelix.embeddedlogpusher.embedded;

public class PropertiesConstants {
    private PropertiesConstants() {
    }

    public static final String BUCKET_NAME = "s3.bucketName";
    public static final String PREFIX = "s3.prefix";
    public static final String WATCH_FOLDER = "logpusher.watch_folder";
    public static final String PUSHED_LOGS_FOLDER = "logpusher.pushed_logs_folder";
    public static final String FILENAME_PATTERN = "logpusher.filename.pattern";
    /**
     * When unset, this is derived from the filename pattern by requiring a trailing ".gz".
     */
    public static final String ARCHIVE_PATTERN = "logpusher.archive.pattern";
    public static final String TIMESTAMP_PATTERN = "logpusher.timestamp.pattern";

    public static final String AWS_ACCESS_KEY = "aws.accessKey";
    public static final String AWS_SECRET_KEY = "aws.secretKey";
    public static final String PARTNER_NAME = "logpusher.partnername";
    public static final String REGIONS = "s3.regions";
    public static final String BUCKET_CREATE_REGION = "logpusher.bucket.create.region";
    public static final String DATE_PATH_PATTERN = "s3.datePathPattern";
}
