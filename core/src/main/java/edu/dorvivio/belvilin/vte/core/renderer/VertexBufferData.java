package edu.dorvivio.belvilin.vte.core.renderer;

import edu.dorvivio.belvilin.vte.core.datatypes.terrain.ElevationData;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.TerrainData;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.TextureData;
import edu.dorvivio.belvilin.vte.core.util.BufferUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * The full-resolution mesh of a terrain, one vertex per elevation sample, in the buffers that
 * VBORenderer and VertexArrayRenderer hand to GL.
 *
 * Every buffer is direct, in native byte order and positioned at its start. Sample (x, y) sits at
 * GL position (x * gridSpacingX, elevation, y * gridSpacingY), so Y is up. Each cell is split into
 * two GL_TRIANGLES wound clockwise as seen from above (+Y), the front face for both renderers.
 */
public class VertexBufferData {

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer colorBuffer;
    private final FloatBuffer normalBuffer;
    private final IntBuffer indexBuffer;
    /** Room for the four buffer ids (vertex, color, normal, index) that VBORenderer generates. */
    private final IntBuffer idBuffer = BufferUtils.tryAllocateDirect(4 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    private final int primitiveType;
    private final int numIndices;

    /**
     * Builds the buffers.
     *
     * @param terrainData the elevations, an ElevationData.
     * @param imageData the image draped over the terrain, a TextureData, or null for no colours.
     * @param primitiveType the GL primitive the renderer draws; the indices are laid out as
     *        GL_TRIANGLES.
     */
    public VertexBufferData(TerrainData terrainData, TerrainData imageData, int primitiveType) {
        // Other TerrainData types throw ClassCastException; a null imageData gives no color
        // buffer.
        ElevationData dem = (ElevationData) terrainData;
        TextureData image = (TextureData) imageData;
        int w = dem.getWidth();
        int h = dem.getHeight();
        float gsx = dem.getGridSpacingX();
        float gsy = dem.getGridSpacingY();
        this.primitiveType = primitiveType;

        // Four floats per vertex (x, y, z, w = 1) to match glVertexPointer size 4; normals take 3
        // and colors RGBA 4.
        vertexBuffer = floats(w * h * 4);
        normalBuffer = floats(w * h * 3);
        colorBuffer = (image == null) ? null : floats(w * h * 4);
        ByteBuffer texels = (image == null) ? null : image.getByteBuffer();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                vertexBuffer.put(x * gsx).put(dem.getSample(x, y)).put(y * gsy).put(1.0f);
                // Central differences of the heights, one-sided at the edges.
                int x0 = Math.max(x - 1, 0), x1 = Math.min(x + 1, w - 1);
                int y0 = Math.max(y - 1, 0), y1 = Math.min(y + 1, h - 1);
                // Heights 10 and 14 on either side with gsx 2 give dx = 4 / (2 * 2) = 1; with dz 0
                // the normal is (-0.707, 0.707, 0).
                float dx = (x1 == x0) ? 0 : (dem.getSample(x1, y) - dem.getSample(x0, y)) / ((x1 - x0) * gsx);
                float dz = (y1 == y0) ? 0 : (dem.getSample(x, y1) - dem.getSample(x, y0)) / ((y1 - y0) * gsy);
                float len = (float) Math.sqrt(dx * dx + 1 + dz * dz);
                normalBuffer.put(-dx / len).put(1 / len).put(-dz / len);
                if (colorBuffer != null) {
                    // Nearest texel, worked in long so x * width cannot overflow; x 256 of w 257
                    // on a 512-wide image gives tx 510.
                    int tx = (int) ((long) x * image.getWidth() / w);
                    int ty = (int) ((long) y * image.getHeight() / h);
                    // Texels are read as 4 bytes each, row by row, with absolute gets, so the
                    // image buffer's position is not moved.
                    int at = (ty * image.getWidth() + tx) * 4;
                    for (int b = 0; b < 4; b++) {
                        colorBuffer.put((texels.get(at + b) & 0xFF) / 255.0f);
                    }
                }
            }
        }

        // Two triangles a cell; from above (X right, Z down the screen) both run clockwise.
        numIndices = Math.max(w - 1, 0) * Math.max(h - 1, 0) * 6;
        // For a 3 x 3 grid this is 2 * 2 * 6 = 24 indices; a width or height of 0 or 1 gives none.
        indexBuffer = BufferUtils.tryAllocateDirect(numIndices * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        for (int y = 0; y < h - 1; y++) {
            for (int x = 0; x < w - 1; x++) {
                // y * w + x is the order the vertices were put above, so indices and vertices line
                // up.
                int i = y * w + x;
                indexBuffer.put(i).put(i + 1).put(i + w);
                indexBuffer.put(i + 1).put(i + w + 1).put(i + w);
            }
        }

        // The puts left every position at the end; GL pointers and remaining() read from the
        // position, so each buffer goes back to its start.
        vertexBuffer.rewind();
        normalBuffer.rewind();
        indexBuffer.rewind();
        if (colorBuffer != null) {
            colorBuffer.rewind();
        }
    }

    private static FloatBuffer floats(int count) {
        return BufferUtils.tryAllocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    /** RGBA in 0..1 per vertex, or null when there is no image. */
    public FloatBuffer getColorBuffer() {
        return colorBuffer;
    }

    public FloatBuffer getNormalBuffer() {
        return normalBuffer;
    }

    public IntBuffer getIndexBuffer() {
        return indexBuffer;
    }

    public IntBuffer getIdBuffer() {
        return idBuffer;
    }

    public int getPrimitiveType() {
        return primitiveType;
    }

    public int getNumIndices() {
        return numIndices;
    }
}
