/*
 * Wraps a read-only memory map of a whole file in a FileReaderUtil whose multi-byte reads are
 * little-endian. Relative reads advance the buffer's position and absolute reads at an offset
 * leave it alone; close closes the RandomAccessFile. The anonymous reader captures the file and
 * the buffer, so both stay reachable for as long as the reader is.
 */
package edu.dorvivio.belvilin.vte.core.util;

import edu.dorvivio.belvilin.vte.core.util.file.FileReaderUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * File access helpers.
 */
public class FileUtils {

    /**
     * A little-endian reader over the whole file: reads at an offset are absolute, reads without
     * one go on from position().
     */
    public static FileReaderUtil getFileReaderUtil(File file) throws FileNotFoundException {
        final RandomAccessFile raf = new RandomAccessFile(file, "r");
        final MappedByteBuffer buffer;
        try {
            // The map spans offset 0 to the file's length at this moment.
            buffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raf.length());
        } catch (IOException e) {
            // initCause returns Throwable, hence the cast; keeping the cause lets the method
            // declare only FileNotFoundException.
            throw (FileNotFoundException) new FileNotFoundException(file.getPath()).initCause(e);
        }
        // A new buffer is big-endian, so the order is set before any read; getShort, getInt,
        // getFloat and getDouble all follow it.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        return new FileReaderUtil() {
            public void close() throws IOException { raf.close(); }
            // Bytes from the position to the end; after one readInt on a 10-byte file this gives
            // 6.
            public long remaining() { return buffer.remaining(); }
            public long position() { return buffer.position(); }
            public void position(int position) { buffer.position(position); }
            public byte readByte() { return buffer.get(); }
            public byte readByte(int offset) { return buffer.get(offset); }
            public short readShort() { return buffer.getShort(); }
            public short readShort(int offset) { return buffer.getShort(offset); }
            public int readInt() { return buffer.getInt(); }
            public int readInt(int offset) { return buffer.getInt(offset); }
            public float readFloat() { return buffer.getFloat(); }
            public float readFloat(int offset) { return buffer.getFloat(offset); }
            public double readDouble() { return buffer.getDouble(); }
            public double readDouble(int offset) { return buffer.getDouble(offset); }
        };
    }
}
