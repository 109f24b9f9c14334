/*
 * Delivers one local log file to S3 per push call. The file is compressed once and uploaded under
 * a key for the first configured region, the worker hook runs, and the temporary archive is
 * deleted; each later region gets a server-side copy of that object under its own key. Once every
 * region succeeds, the source file is moved into the pushed-logs folder or deleted.
 */
package com.dralelix.embeddedlogpusher.embedded;

import com.dralelix.embeddedlogpusher.FileUtil;
import com.dralelix.embeddedlogpusher.basement.DateReformatter;
import com.dralelix.embeddedlogpusher.basement.UploadListener;
import com.dralelix.embeddedlogpusher.fs.FileCompressor;
import com.dralelix.embeddedlogpusher.fs.FileKeyExtractor;
import com.dralelix.embeddedlogpusher.fs.FileSystem;
import com.dralelix.embeddedlogpusher.s3.S3FileUploader;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

/**
 * Provides passing log file compression, S3 uploading service based on injected components
 *
 */
public class EmbeddedLogPusher implements UploadListener {

	/**
	 * renameFile fills in a counter, giving ".0.bak", ".1.bak" and so on.
	 */
	private static final String LOG_FILE_SUFFIX_PATTERN = ".%d.bak";

	private static final Logger logger = LoggerFactory.getLogger(EmbeddedLogPusher.class.getSimpleName());

	private static final String KEY_FORMAT = "/yyyy/MM/dd/HH/";
	private static final String SLASH = "/";

	private final FileKeyExtractor keyExtractor;
	private LogPusherConfig config;
	private final FileCompressor compressor;
	private final S3FileUploader s3FileUploader;
	private final FileSystem fileSystem;
	private final FileUtil fileUtil;

	public EmbeddedLogPusher(FileCompressor compressor, S3FileUploader s3FileUploader, FileSystem fileSystem, FileKeyExtractor keyExtractor,
			FileUtil fileUtil, LogPusherConfig config) {
		this.compressor = compressor;
		this.s3FileUploader = s3FileUploader;
		this.fileSystem = fileSystem;
		this.keyExtractor = keyExtractor;
		this.config = config;
		this.fileUtil = fileUtil;
	}

	public void shutdown() {
		s3FileUploader.shutdown();
	}

	/**
	 * If any region's upload or copy throws, the exception leaves before postProcessFile, so the
	 * source file stays where it is. With an empty region list nothing is uploaded, yet the file
	 * is still moved or deleted.
	 */
	public void push(File file) throws IOException, ParseException {
		boolean readyToCopy = false;
		String fileKey = null;

		for (String region : config.regions) {
			// Only the first region compresses and uploads; later regions copy the stored object
			// by key instead of uploading again.
			if (readyToCopy) {
				copyFile(fileKey, region);
			} else {
				fileKey = pushFile(file, region);
				readyToCopy = true;
			}
		}

		postProcessFile(file);
	}

	private void postProcessFile(File file) throws IOException {
		if (config.pushedLogsFolder != null) {
			// Folder and name are joined with no separator, so pushedLogsFolder must end with one
			// for the file to land inside it.
			File destinationFile = new File(config.pushedLogsFolder + file.getName());
			// An earlier file with the same name is moved aside first, because commons-io moveFile
			// refuses an existing destination.
			if (destinationFile.exists()) {
				renameFile(destinationFile);
			}
			fileUtil.moveFile(file, destinationFile);
		} else {
			fileUtil.deleteQuietly(file);
		}
	}

	private void copyFile(String sourceKey, String region) {
		int filenameIndex = sourceKey.lastIndexOf(SLASH);
		if (filenameIndex > -1) {
			// The archive name is the last key segment, so the new key gets the same date path as
			// the first upload.
			String filename = sourceKey.substring(filenameIndex + 1, sourceKey.length());
			String destinationKey = buildKey(region.trim(), config.partnerName, filename);

			logger.info(String.format("Copying file from %s to %s", sourceKey, destinationKey));
			s3FileUploader.copy(sourceKey, destinationKey);
		}
	}

	private void renameFile(File file) throws IOException {
		int attempt = 0;
		File renamedFile = null;
		do {
			// Tries name.0.bak, then name.1.bak and so on, and keeps the first that does not
			// exist; e.g. if app.log.0.bak exists, app.log becomes app.log.1.bak.
			String suffix = String.format(LOG_FILE_SUFFIX_PATTERN, attempt++);
			renamedFile = new File(config.pushedLogsFolder + file.getName() + suffix);
		} while (renamedFile.exists());
		logger.error(String.format("File %s already exist in destination folder. It will be renamed to %s", file.getName(), renamedFile));
		fileUtil.moveFile(file, renamedFile);
	}

	private String pushFile(File file, String region) throws IOException, ParseException {
		logger.info("File '{}' processing is started", file.getName());
		File archive = compressor.compress(file);
		String fileKey = null;
		try {
			fileKey = uploadToS3(archive, region.trim());
			performWorkerSpecificActions(fileKey);
		} finally {
			fileUtil.forceDelete(archive);
		}

		logger.info("File '{}' processing is finished", file.getName());

		return fileKey;
	}

	/**
	 * Hook for worker-specific processing of the uploaded file
	 *
	 * @param fileKey S3 key of the uploaded file
	 * @throws IOException
	 */
	protected void performWorkerSpecificActions(String fileKey) throws IOException {
	}

	/**
	 * Uploading compressed archive to destination S3 bucket
	 *
	 * @param compressedFile archive to upload
	 * @param region region used as the first part of the key
	 * @return key of the uploaded file
	 * @throws ParseException The date is in the wrong format
	 */
	private String uploadToS3(File compressedFile, String region) throws ParseException {
		Resource resource = fileSystem.toResource(compressedFile);

		String fileKey = buildKey(region, config.partnerName, compressedFile.getName());

		// Passes this object as the progress listener; onBytesUploaded ignores the counts.
		s3FileUploader.upload(resource, fileKey, this);
		return fileKey;
	}

	@Override
	public void onBytesUploaded(int count) {
	}

	/**
	 * Example: with prefixUsed, region "r1", partner "p" and a datePathPattern ending in "/", the
	 * key is "/r1/p/" + the reformatted timestamp + the file name. No slash is added after the
	 * date path, so datePathPattern must supply it.
	 */
	private String buildKey(String region, String partnerName, String compressedFileName) {
		StringBuilder filePath = new StringBuilder();

		if (config.prefixUsed) {
			filePath.append(SLASH);
		}
		filePath.append(region);
		filePath.append(SLASH);
		if (partnerName != null) {
			filePath.append(partnerName);
			filePath.append(SLASH);
		}

		String timestamp = keyExtractor.extractTimeStamp(compressedFileName);
		// Throws IllegalArgumentException if the extracted timestamp does not parse with
		// timestampPattern.
		String datePath = DateReformatter.reformat(timestamp, config.timestampPattern, config.datePathPattern);
		filePath.append(datePath);
		filePath.append(compressedFileName);

		return filePath.toString();
	}
}
