package com.prilano.marketing.utils;

import android.os.Environment;
import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;
import android.util.Pair;

import com.google.common.io.Files;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A collection of utilities for working with {@code java.io.File}.
 */
@Singleton
public class FileUtils {

    /**
     * The order matters: NFD is tried before NFC when searching for an existing path.
     */
    private static final Normalizer.Form[] UNICODE_NORMALIZATION_FORMS = {
        Normalizer.Form.NFD,
        Normalizer.Form.NFC,
    };

    // Suffixes for different size units
    private static final String[] FILE_SIZE_UNITS = {
            MainApplication.getResourceString(R.string.file_size_suffix_b),
            MainApplication.getResourceString(R.string.file_size_suffix_kb),
            MainApplication.getResourceString(R.string.file_size_suffix_mb),
            MainApplication.getResourceString(R.string.file_size_suffix_gb),
            MainApplication.getResourceString(R.string.file_size_suffix_tb) };

    /**
     * The size-unit table is filled from string resources when the class initialises, so
     * MainApplication must already be able to serve resources.
     */
    @Inject
    public FileUtils() {
        // No-op
    }

    /**
     * Recursively deletes a pathname from the file system.
     *
     * @param file
     *        {@code File} to delete.
     * @param filter
     *        Filter for removing files.
     * @return {@code true} if pathname was successfully deleted, {@code false} otherwise.
     * @throws NullPointerException
     *         if {@code file} is {@code null}.
     */
    public boolean recursiveDelete(File file, FileFilter filter) {
        // Only file may not be null; a null filter deletes everything.
        if (file == null) {
            throw new NullPointerException();
        }

        boolean foldersSubfilesDeleted = true;
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error. A directory in that state is treated as
            // having no children.
            File[] subfiles = file.listFiles();
            if (subfiles != null) {
                for (File subfile : subfiles) {
                    boolean deletedSubFile = recursiveDelete(subfile, filter);
                    // The recursive call comes before the &&, so every child is visited even after
                    // an earlier failure.
                    foldersSubfilesDeleted = foldersSubfilesDeleted && deletedSubFile;
                }
            }
        }

        // Delete the target file if all the subfiles are deleted successfully and if it satisfies
        // the filter function implemented
        if (foldersSubfilesDeleted
            && (filter == null || filter.accept(file))) {
            // A child rejected by the filter still counts as done. The parent's delete is then
            // attempted and fails while that child remains.
            return file.delete();
        }

        // A file rejected by the filter, with all children handled, reports true without being
        // deleted.
        return foldersSubfilesDeleted;
    }

    public File createTempFile(String prefix, String suffix, File directory) throws IOException {
        return File.createTempFile(prefix, suffix, directory);
    }

    public File createFile(String path) {
        return new File(path);
    }

    public File createFile(File parent, String child) {
        return new File(parent, child);
    }

    public File appendPathToFile(File file, String path) {
        return createFile(file.getAbsolutePath() + File.separatorChar + path);
    }

    public StatFs createStatFs(String path) {
        return new StatFs(path);
    }

    public boolean pathExists(String path) {
        return new File(path).exists();
    }

    /**
     * Normalizes the file path in Unicode to ensure that the first available form will be used to
     * access the file.
     *
     * @param path
     *        The file path to normalize
     * @return {@code String} The Unicode form that works, or the original path if none work
     */
    public String normalizeUnicodeInFilePath(String path) {
        // Verify if path exists is the highest priority
        if (pathExists(path)) {
            return path;
        }

        String normalizedPath = path;
        for (Normalizer.Form unicodeForm : UNICODE_NORMALIZATION_FORMS) {
            // A form the path already satisfies is skipped, because normalising would give back
            // the original string, which was checked above.
            if (!Normalizer.isNormalized(path, unicodeForm)) {
                normalizedPath = Normalizer.normalize(path, unicodeForm);
                if (pathExists(normalizedPath)) {
                    return normalizedPath;
                }
            }
        }

        // Return the original path if none of the Unicode normalization form works
        return path;
    }

    /**
     * Sizes are bucketed by powers of 1024. For example, 1536 gives exponent 1, "1.5" and the KB
     * suffix. The unit table covers exponents 0 to 4.
     */
    public Pair<String, String> getReadableFileSize(long fileSize) {
        // If file size is empty, the size is "0" with no unit
        if (fileSize <= 0) {
            return new Pair<>("0", "");
        }

        // Otherwise, determine the appropriate size unit and fileSize: 0 { B | KB | MB | GB | TB }
        int exponent = (int) (Math.log10(fileSize) / Math.log10(1024));
        // Uses grouping separators and at most one decimal, so 2.0 prints as "2" and 1.5 as "1.5".
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return new Pair<>(decimalFormat.format(fileSize / Math.pow(1024, exponent)),
            FILE_SIZE_UNITS[exponent]);
    }

    public boolean canWriteCompat(File path) {
        if (path != null) {
            String state = EnvironmentCompat.getStorageState(path);
            // Writable when the storage is mounted, or when its state is unknown and the path
            // itself reports writable.
            if (Environment.MEDIA_MOUNTED.equals(state)
                || (EnvironmentCompat.MEDIA_UNKNOWN.equals(state) && path.canWrite())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a null base, the first segment starts the path. With no segments, base is returned as
     * is, including null.
     */
    public File buildPath(File base, String... segments) {
        File cur = base;
        for (String segment : segments) {
            if (cur == null) {
                cur = new File(segment);
            } else {
                cur = new File(cur, segment);
            }
        }
        return cur;
    }

    public File ensureDirExists(File dir) {
        // mkdirs also returns false if the directory appeared in the meantime, so existence is
        // checked again. Returns null only when the directory is still missing.
        if (!dir.exists() && !dir.mkdirs()) {
            // mkdirs would return false if the directory already exists, check that case
            if (!dir.exists()) {
                DpsLog.v(DpsLogCategory.UTILS, "Failed to ensure existence of directory: %s", dir);
                return null;
            }
        }
        return dir;
    }

    public String readFirstLine(File tarFile, Charset charset) throws IOException {
        return Files.readFirstLine(tarFile, charset);
    }

    public void write(byte[] hashBytes, File file) throws IOException {
        Files.write(hashBytes, file);
    }

    public void touch(File file) throws IOException {
        Files.touch(file);
    }
}
