/*
 * Turns a Properties object into a configured EmbeddedLogPusher and runs it over a watch folder.
 * init reads and checks the properties and builds the compressor, key extractor, S3 uploader and
 * config. It must run before push or shutdown, which use the fields it sets. push lists the files
 * in the watch folder that match the filename pattern, sorts them by name and pushes each in turn,
 * logging and skipping any that fail; shutdown releases the uploader.
 */
package com.dralelix.embeddedlogpusher.embedded;

import static com.dralelix.embeddedlogpusher.embedded.PropertiesConstants.*;

import com.dralelix.embeddedlogpusher.FileUtil;
import com.dralelix.embeddedlogpusher.exception.ConfigurationException;
import com.dralelix.embeddedlogpusher.fs.FileCompressor;
import com.dralelix.embeddedlogpusher.fs.FileKeyExtractor;
import com.dralelix.embeddedlogpusher.fs.FileSystem;
import com.dralelix.embeddedlogpusher.fs.LogFileFilter;
import com.dralelix.embeddedlogpusher.fs.SimpleFileNameGenerator;
import com.dralelix.embeddedlogpusher.s3.S3FileUploader;
import com.dralelix.embeddedlogpusher.s3.S3ObjectFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.comparator.NameFileComparator;
import org.jets3t.service.S3Service;
import org.jets3t.service.S3ServiceException;
import org.jets3t.service.impl.rest.httpclient.RestS3Service;
import org.jets3t.service.security.AWSCredentials;
import org.jets3t.service.security.ProviderCredentials;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for building and initializing dependencies, configuring {@link EmbeddedS3FileUploader}, scanning for file in specific folder,
 * delivering files to S3 and shutting down all resources
 *
 */
public class LogPusherWrapper {

	private static final Logger logger = LoggerFactory.getLogger(LogPusherWrapper.class.getSimpleName());
	private static final String ARCHIVE_EXTENSION_PATTERN = "\\.gz$";
	private static final String PATTERN_START = "^";
	private static final String PATTERN_TERMINATOR = "$";

	private static final String COMMA = ",";

	private EmbeddedLogPusher logPusher;
	private FileSystem fileSystem;
	private String filenamePattern;
	private String watchFolder;
	private Properties properties;

	public void init(Properties properties) throws S3ServiceException, ConfigurationException {
		this.properties = properties;

		filenamePattern = getProperty(FILENAME_PATTERN, true);

		watchFolder = getProperty(WATCH_FOLDER, true);

		// When unset, every "$" in the filename pattern is replaced with "\.gz$", e.g.
		// "^app\.log$" becomes "^app\.log\.gz$".
		String archiveNamePattern = getProperty(ARCHIVE_PATTERN, false);
		if (archiveNamePattern == null) {
			archiveNamePattern = filenamePattern.replace(PATTERN_TERMINATOR, ARCHIVE_EXTENSION_PATTERN);
		}

		String timestampPattern = getProperty(TIMESTAMP_PATTERN, true);
		String awsAccessKey = getProperty(AWS_ACCESS_KEY, true);
		String awsSecretKey = getProperty(AWS_SECRET_KEY, true);
		String bucketName = getProperty(BUCKET_NAME, true);
		String partnerName = getProperty(PARTNER_NAME, false);
		String regions = getProperty(REGIONS, true);
		String prefix = getProperty(PREFIX, false);
		String pushedLogsFolder = getProperty(PUSHED_LOGS_FOLDER, false);
		String datePathPattern = getProperty(DATE_PATH_PATTERN, true);

		S3Location s3Location = getS3Location();

		// Both patterns must be anchored with "^" and "$"; validation runs after the archive
		// pattern is derived, so it checks the derived pattern as well.
		validateNamePattern(filenamePattern);
		validateNamePattern(archiveNamePattern);

		fileSystem = new FileSystem();

		FileKeyExtractor fileKeyExtractor = new FileKeyExtractor(archiveNamePattern, timestampPattern, timestampPattern);
		FileCompressor fileCompressor = new FileCompressor(new SimpleFileNameGenerator(fileKeyExtractor));

		ProviderCredentials credentials = new AWSCredentials(awsAccessKey, awsSecretKey);
		S3Service s3Service = new RestS3Service(credentials);

		S3ObjectFactory objectFactory = new S3ObjectFactory();
		S3FileUploader uploader = new EmbeddedS3FileUploader(bucketName, prefix, s3Service, objectFactory, s3Location);

		FileUtil fileUtil = new FileUtil();
		// Regions are split on commas and keep any surrounding spaces, which EmbeddedLogPusher
		// trims. Setting a prefix only turns on the leading slash in keys; the prefix string
		// itself goes to the uploader.
		LogPusherConfig config = new LogPusherConfig(partnerName, timestampPattern, Arrays.asList(regions.split(COMMA)), pushedLogsFolder,
				prefix != null, datePathPattern);

		logPusher = new EmbeddedLogPusher(fileCompressor, uploader, fileSystem, fileKeyExtractor, fileUtil, config);
	}

	public void push() {
		List<File> files = readFromFileSystem();
		// readFromFileSystem already logs its own message and returns an empty list, so an empty
		// folder logs two lines.
		if (files.size() == 0) {
			logger.info("Nothing to process");
		} else {
			pushToAmazonS3(files);
		}
	}

	public void shutdown() {
		logPusher.shutdown();
	}

	private S3Location getS3Location() throws ConfigurationException {
		String constraint = getProperty(BUCKET_CREATE_REGION, false);
		S3Location s3Location = S3Location.findByConstraint(constraint);
		// A missing property yields US_STANDARD, so only a value that matches no known constraint
		// reaches this point.
		if (s3Location == null) {
			throw new ConfigurationException(String.format("Unknown S3 location %s", constraint));
		}
		return s3Location;
	}

	private List<File> readFromFileSystem() {
		List<File> logFiles = fileSystem.getFiles(new File(watchFolder), new LogFileFilter(filenamePattern));
		if (isThereAnyWorkToDo(logFiles)) {
			return prepare(logFiles);
		} else {
			logger.info("There are no files to deliver.");
		}

		return new ArrayList<File>();
	}

	private boolean isThereAnyWorkToDo(List<File> files) {
		return files.size() > 0;
	}

	/**
	 * Sorts the list in place with the case-sensitive commons-io name comparator, so files are
	 * pushed in name order.
	 */
	private List<File> prepare(List<File> files) {
		// sort input files
		Collections.sort(files, NameFileComparator.NAME_COMPARATOR);
		return files;
	}

	/**
	 * Processing files ready for push into the destination
	 *
	 * @param sortedFiles sorted file set
	 */
	private void pushToAmazonS3(List<File> sortedFiles) {
		// A failure on one file is logged and the loop continues; a file whose upload or copy
		// failed is neither moved nor deleted, so the next push tries it again.
		for (File file : sortedFiles) {
			try {
				logPusher.push(file);
			} catch (Exception e) {
				// continue with the remaining files
				logger.error("Error occurred while pushing file = '" + file + "'", e);
			}
		}
	}

	private String getProperty(String propertyName, boolean required) throws ConfigurationException {
		String value = properties.getProperty(propertyName);
		// Only an absent key counts as unset; an empty value is returned unchanged.
		if (value == null && required) {
			throw new ConfigurationException(String.format("Error configuring S3 Log pusher: property %s is not set", propertyName));
		}

		return value;
	}

	private void validateNamePattern(String pattern) throws ConfigurationException {
		// Example: "^app\.log$" passes; "app\.log$" is rejected.
		if (!pattern.startsWith(PATTERN_START) || !pattern.endsWith(PATTERN_TERMINATOR)) {
			throw new ConfigurationException(String.format("%s is invalid. Should start with %s and end with %s", pattern, PATTERN_START,
					PATTERN_TERMINATOR));
		}
	}
}
