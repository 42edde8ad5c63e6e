package edu.dorvivio.belvilin.vte.core.util;

import java.nio.ByteBuffer;

/**
 * Buffers that GL can read directly.
 */
public class BufferUtils {

    /**
     * A direct buffer of the given size in bytes.
     */
    public static ByteBuffer tryAllocateDirect(int bytes) {
        // The buffer starts zeroed, in big-endian order until the caller sets order().
        return ByteBuffer.allocateDirect(bytes);
    }
}
