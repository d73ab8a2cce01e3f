/*
 * Downloads, checks and installs one folio part. doWork marks the part's download as under way,
 * then runs download, validate and extract in that order, checking for interruption between steps,
 * and marks the part installed only after extraction. Every step reports a fresh Progress copy
 * through updateProgress, filling in bytes downloaded, validated and extracted in turn. cleanUp
 * runs only to undo a cancelled download; a paused or failed one keeps its temp file so the next
 * attempt asks for the remaining bytes.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.ViewerExceptionCode;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.distribution.DistributionService;
import com.prilano.marketing.library.operation.exceptions.DistributionException;
import com.prilano.marketing.library.operation.exceptions.PartDownloadException;
import com.prilano.marketing.model.Content;
import com.prilano.marketing.model.FolioPart;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.HttpUtils;
import com.prilano.marketing.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

/**
 * Installs one part of a folio: downloads its file into the part's temp file, resuming from what
 * is already there, checks the file's md5, extracts it into the part's root and marks the part
 * installed. The temp file outlives a failure, so the next download resumes it; a cancel deletes
 * it.
 */
public class PartDownload extends Operation<PartDownload.Progress> {

	/**
	 * Size of every read buffer and of the buffered file input streams, 16 KB.
	 */
	private static final int BUFFER_SIZE = 16 * 1024;

	@Inject
	DistributionService _distributionService;

	@Inject
	HttpUtils _httpUtils;

	@Inject
	StreamFactory _streamFactory;

	@Inject
	FileUtils _fileUtils;

	private final FolioPart<?> _part;

	PartDownload(FolioPart<?> part) {
		super(true);
		_part = part;
		// The operation can be cancelled, paused, and reports determinate progress.
		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		setOwner(_part);
	}

	public FolioPart<?> getPart() {
		return _part;
	}

	@Override
	public Progress getProgress() {
		// Created lazily under the lock so concurrent callers get the same first Progress, whose
		// total is the part's download size.
		synchronized (_progressLock) {
			if (super.getProgress() == null) {
				setProgress(new Progress(_part));
			}
			return super.getProgress();
		}
	}

	@Override
	protected void doWork() throws Throwable {
		// A version above -1 on an uninstalled part tells that its download is under way.
		_part.setInstalledVersion(_key, _part.getCurrentServerVersion());
		// Its current length is how many bytes a resumed download skips.
		File tempFile = _part.getTempFile(_key);

		download(tempFile);
		// A pause or cancel during download stops here, before the file is hashed.
		checkForInterruption();

		validate(tempFile);
		checkForInterruption();

		extract(tempFile);
		// The temp file goes only after extraction succeeds; earlier failures leave it for the
		// next try.
		tempFile.delete();

		// Installed state is set and persisted last, so a failure at any earlier step leaves the
		// part not installed.
		_part.setInstalled(_key, true);
		_part.persist();
	}

	/**
	 * Asks for the bytes after those already in the temp file; a server that answers with the
	 * whole file (200 instead of 206) restarts it.
	 */
	private void download(File tempFile) throws Throwable {
		// For example 40,000 bytes already on disk asks the server for bytes from 40,000 on.
		long offset = tempFile.length();
		HttpURLConnection connection = _httpUtils.createConnection(_distributionService.getPartURL(_part), null, offset);
		if (connection == null) {
			// A missing connection is reported as the network being unavailable.
			throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No connection for " + _part);
		}
		try {
			int responseCode = connection.getResponseCode();
			if (!HttpUtils.isHttpSuccessful(responseCode)) {
				throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Download of " + _part + " failed",
						null, connection.getURL(), responseCode);
			}
			if (!HttpUtils.canSupportRange(responseCode)) {
				// A full response starts the file over: offset 0 also makes the output stream
				// below overwrite instead of append.
				offset = 0;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = _streamFactory.createFileOutputStream(tempFile, offset > 0);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				long downloaded = offset;
				int read;
				// The first report starts at the offset, so a resumed download shows the bytes it
				// already has; validated and extracted counts are zero until those steps run.
				updateProgress(getProgress().cloneForUpdate(downloaded, 0, 0));
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					downloaded += read;
					updateProgress(getProgress().cloneForUpdate(downloaded, 0, 0));
					// Checked after every buffer, so a pause leaves a partial temp file that the
					// next attempt resumes.
					checkForInterruption();
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			// Read and write errors are reported as network failures for this part.
			throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Download of " + _part + " failed", e);
		} finally {
			// Runs on success and on every exception path.
			connection.disconnect();
		}
	}

	/**
	 * A file that does not match the part's md5 is deleted, so the next download starts over.
	 */
	private void validate(File tempFile) throws Throwable {
		MessageDigest digest = _streamFactory.getMD5Digest();
		InputStream in = _streamFactory.createFileInputStream(tempFile, BUFFER_SIZE);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		StringBuilder md5 = new StringBuilder();
		for (byte b : digest.digest()) {
			// Two lowercase hex digits per byte; the comparison below ignores case, so an
			// uppercase md5 from the part also matches.
			md5.append(String.format("%02x", b));
		}
		if (!md5.toString().equalsIgnoreCase(_part.getMd5())) {
			tempFile.delete();
			throw new PartDownloadException(ViewerExceptionCode.INVALID_MD5,
					"md5 of " + _part + " is " + md5 + ", expected " + _part.getMd5());
		}
		Progress progress = getProgress();
		// Validated bytes equal the file's length; the downloaded count is carried over.
		updateProgress(progress.cloneForUpdate(progress.getBytesDownloaded(), tempFile.length(), 0));
	}

	/**
	 * Replaces whatever the part's root holds with the files of the zip.
	 */
	private void extract(File tempFile) throws Throwable {
		File root = _part.getRoot();
		// The root is emptied first, so files of an earlier install that the zip lacks do not
		// survive.
		_fileUtils.recursiveDelete(root, null);
		ZipInputStream zip = _streamFactory.createZipInputStream(_streamFactory.createFileInputStream(tempFile, BUFFER_SIZE));
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(root, entry.getName());
				String rootPath = root.getCanonicalPath();
				String filePath = file.getCanonicalPath();
				// Canonical paths resolve ".." and links, so an entry such as "../x" lands outside
				// the root and stops extraction; the root itself is allowed.
				if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator)) {
					throw new IOException("Entry " + entry.getName() + " lies outside the root of " + _part);
				}
				if (entry.isDirectory()) {
					_fileUtils.ensureDirExists(file);
					continue;
				}
				_fileUtils.ensureDirExists(file.getParentFile());
				OutputStream out = _streamFactory.createFileOutputStream(file, false);
				try {
					int read;
					// The zip stream reports -1 at the end of the current entry, not of the whole
					// archive.
					while ((read = zip.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			// Any I/O failure in extraction, including an entry outside the root, becomes an
			// extraction error.
			throw new PartDownloadException(ViewerExceptionCode.EXTRACTION_EXCEPTION, "Extraction of " + _part + " failed", e);
		} finally {
			zip.close();
		}
		Progress progress = getProgress();
		// Extraction counts as complete by setting extracted bytes to the part's total.
		updateProgress(progress.cloneForUpdate(progress.getBytesDownloaded(), progress.getBytesValidated(), progress.getTotalBytes()));
	}

	/**
	 * A cancelled download drops what it fetched; a failed one keeps it for the next attempt.
	 */
	@Override
	protected void cleanUp() {
		// Only a cancel is undone; a failed or paused download keeps its temp file and version.
		if (isCancelled()) {
			try {
				_part.getTempFile(_key).delete();
			} catch (IOException e) {
				DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Unable to delete the temp file of %s", _part);
			}
			// -1 returns the part to not being downloaded, undoing the mark doWork set at its
			// start.
			_part.setInstalledVersion(_key, -1);
		}
	}

	/**
	 * Byte counters of one part (or, in BaseSectionDownload.Progress, of a whole section).
	 */
	public static class Progress {
		protected final long _totalBytes;
		protected long _bytesDownloaded = 0;
		protected long _bytesValidated = 0;
		protected long _bytesExtracted = 0;
		private final Content<?> _content;

		public Progress(long totalBytes, Content<?> content) {
			_totalBytes = totalBytes;
			_content = content;
		}

		public Progress(FolioPart<?> part) {
			this(part.getDownloadSize(), part);
		}

		public long getTotalBytes() {
			return _totalBytes;
		}

		public long getBytesDownloaded() {
			return _bytesDownloaded;
		}

		public long getBytesValidated() {
			return _bytesValidated;
		}

		public long getBytesExtracted() {
			return _bytesExtracted;
		}

		public Content<?> getContent() {
			return _content;
		}

		/**
		 * All three counters are replaced, so a caller passes the current values of any counter it
		 * wants to keep.
		 */
		Progress cloneForUpdate(long bytesDownloaded, long bytesValidated, long bytesExtracted) {
			Progress progress = clone();
			progress._bytesDownloaded = bytesDownloaded;
			progress._bytesValidated = bytesValidated;
			progress._bytesExtracted = bytesExtracted;
			return progress;
		}

		@Override
		public Progress clone() {
			Progress progress = new Progress(_totalBytes, _content);
			progress._bytesDownloaded = _bytesDownloaded;
			progress._bytesValidated = _bytesValidated;
			progress._bytesExtracted = _bytesExtracted;
			return progress;
		}
	}
}
