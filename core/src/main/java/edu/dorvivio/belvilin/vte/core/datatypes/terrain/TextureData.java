/*
 * Keeps a texture as one direct byte buffer with four interleaved bytes per pixel in row-major
 * order, sized from the texture width and height in VTEInfo and prefilled with mid grey at full
 * alpha. Both putSample overloads write one byte at an absolute index, and getByteBuffer returns
 * that same buffer.
 */
package edu.dorvivio.belvilin.vte.core.datatypes.terrain;

import edu.dorvivio.belvilin.vte.core.util.BufferUtils;

import java.nio.ByteBuffer;

/**
 * Interleaved texture samples with four bands per pixel.
 */
public class TextureData extends AbstractTerrainData {

    private int bands;

    private ByteBuffer buffer;

    public TextureData(VTEInfo info) {
        super(info.getTextureWidth(), info.getTextureHeight(), info.getBlockSize());
        this.bands = 4;
        buffer = BufferUtils.tryAllocateDirect(width * height * bands);
        // Fill with mid grey, fully opaque
        for (int x = 0; x < this.width; x++) {
            for (int y = 0; y < this.height; y++) {

                buffer.put(bands * width * y + x * bands + 0, (byte) 0x80);
                buffer.put(bands * width * y + x * bands + 1, (byte) 0x80);
                buffer.put(bands * width * y + x * bands + 2, (byte) 0x80);
                buffer.put(bands * width * y + x * bands + 3, (byte) 0xFF);
            }
        }
    }

    public int getNumBands() {
        return bands;
    }

    @Override
    public void putSample(int x, int y, int b, byte value) {
        // Row-major, band-interleaved index: for width 256, pixel (2,1) band 3 gives 4*256*1 + 2*4
        // + 3 = 1035.
        int index = bands * width * y + x * bands + b;
        buffer.put(index, value);
    }

    public ByteBuffer getByteBuffer() {
        return buffer;
    }

    @Override
    public void putSample(int x, int y, int band, float value) {
        int index = bands * width * y + x * bands + band;
        // The float is truncated to an int and then narrowed to its low eight bits, so 200.0f is
        // stored as 0xC8.
        buffer.put(index, (byte) value);
    }


}
