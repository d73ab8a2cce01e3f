/*
 * Builds buffered file streams, ZIP readers and MD5 digests on demand, and can wrap an input
 * stream in a counter of bytes read. Each method returns a new object, so the singleton keeps no
 * state. The monitored variant puts the counter above a buffered file stream, so it counts bytes
 * handed to the caller, not the buffer-sized chunks fetched from the file.
 */
package com.prilano.marketing.utils.factories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {

    @Inject
    public StreamFactory() {

    }

    public InputStream createFileInputStream(File file) throws FileNotFoundException {
        // Uses BufferedInputStream's default buffer size; the overload below takes an explicit
        // size.
        return new BufferedInputStream(new FileInputStream(file));
    }

    public InputStream createFileInputStream(File file, int bufferSize) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(file), bufferSize);
    }

    public MonitoredInputStream createMonitoredFileInputStream(File file, int bufferSize) throws FileNotFoundException {
        // The file is opened here, so a missing file throws FileNotFoundException before any
        // wrapper is built.
        return new MonitoredInputStream(createFileInputStream(file, bufferSize));
    }

    public OutputStream createFileOutputStream(File file, boolean shouldAppend) throws FileNotFoundException {
        // With shouldAppend true, writes go after existing content; with false, the file is
        // truncated when opened.
        return new BufferedOutputStream(new FileOutputStream(file, shouldAppend));
    }

    public OutputStream createFileOutputStream(File file, boolean shouldAppend, int bufferSize) throws FileNotFoundException {
        return new BufferedOutputStream(new FileOutputStream(file, shouldAppend), bufferSize);
    }

    public ZipInputStream createZipInputStream(InputStream in) {
        return new ZipInputStream(in);
    }

    public MessageDigest getMD5Digest() throws NoSuchAlgorithmException {
        // Each call returns a separate digest with its own state; it throws
        // NoSuchAlgorithmException if no provider offers MD5.
        return MessageDigest.getInstance("MD5");
    }

    /**
     * Only the read methods and close are delegated; the default skip reads through read(byte[],
     * int, int), so skipped bytes are counted too.
     */
    public static class MonitoredInputStream extends InputStream {

        private int _bytesRead = 0;
        private final InputStream _inputStream;

        public MonitoredInputStream(InputStream inputStream) throws FileNotFoundException {
            _inputStream = inputStream;
        }

        @Override
        public int read() throws IOException {
            final int i = _inputStream.read();
            // read() returns -1 at end of stream, so only real bytes raise the count.
            if (i != -1) {
                _bytesRead++;
            }
            return i;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            final int bytesRead = _inputStream.read(buffer);
            // A -1 result marks end of stream and is left out; a zero-byte read adds nothing.
            if (bytesRead != -1) {
                _bytesRead += bytesRead;
            }
            return bytesRead;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            final int bytesRead = _inputStream.read(buffer, offset, length);
            // Adds only what the wrapped stream actually filled, which can be less than length:
            // asking for 8192 at offset 0 and getting 300 adds 300.
            if (bytesRead != -1) {
                _bytesRead += bytesRead;
            }
            return bytesRead;
        }

        @Override
        public void close() throws IOException {
            // Closing the wrapped buffered stream also closes the file stream beneath it;
            // InputStream's own close does nothing.
            _inputStream.close();
            super.close();
        }

    }

}
