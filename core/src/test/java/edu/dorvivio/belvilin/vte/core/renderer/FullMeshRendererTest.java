/*
 * Builds a 4 × 4 height grid and an 8 × 8 all-blue texture, then draws them offscreen through the
 * VBO and vertex-array renderers that RendererFactory returns. The first test checks the index
 * count, that enough of the frame is covered, and that every pixel is either black or pure blue.
 * The second test calls init twice on one VBO renderer and then counts the GL buffer names that
 * are still live.
 */
package edu.dorvivio.belvilin.vte.core.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.dorvivio.belvilin.vte.core.OffscreenGL;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.ElevationData;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.TextureData;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.VTEInfo;
import edu.dorvivio.belvilin.vte.core.messagebus.Message;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageBus;
import java.nio.ByteBuffer;
import javax.media.opengl.GL;
import org.junit.jupiter.api.Test;

/**
 * Draws a 4 by 4 sample terrain with a pure blue image through both full-resolution renderers,
 * seen from above with back faces culled, so nothing shows unless the upper side is front.
 */
class FullMeshRendererTest {

    private static final int N = 4;

    private final ElevationData dem;
    private final TextureData image;

    FullMeshRendererTest() {
        VTEInfo info = new VTEInfo();
        info.setDemWidth(N);
        info.setDemHeight(N);
        info.setTextureWidth(2 * N);
        info.setTextureHeight(2 * N);
        // One block covering the whole grid.
        info.setBlockSize(N);
        dem = new ElevationData(info);
        image = new TextureData(info);
        // One loop over the 8 × 8 texture; heights are written only in the 4 × 4 corner, as 0.1 ×
        // x × y, so (3, 3) gets 0.9.
        for (int y = 0; y < 2 * N; y++) {
            for (int x = 0; x < 2 * N; x++) {
                if (x < N && y < N) {
                    dem.putSample(x, y, 0, 0.1f * x * y);
                }
                // Red 0, green 0 and blue 255 for every texel.
                image.putSample(x, y, 0, (byte) 0);
                image.putSample(x, y, 1, (byte) 0);
                image.putSample(x, y, 2, (byte) 0xFF);
            }
        }
    }

    @Test
    void drawsTheUpperSideInTheImageColour() {
        // 3 × 3 cells, two triangles each, three indices per triangle: 54.
        assertEquals(6 * (N - 1) * (N - 1), new VertexBufferData(dem, image, GL.GL_TRIANGLES).getNumIndices());

        for (String id : new String[] {VBORenderer.ID, VertexArrayRenderer.ID}) {
            Renderer renderer = RendererFactory.getRendererByName(id);
            MessageBus.sendMessage(new Message<Float>(Renderer.ID, "colorMode", 1f));
            ByteBuffer pixels = OffscreenGL.render(gl -> {
                // init is not called through Renderer, so each renderer is cast to its own class.
                if (renderer instanceof VBORenderer) {
                    ((VBORenderer) renderer).init(gl, dem, image);
                } else {
                    ((VertexArrayRenderer) renderer).init(gl, dem, image);
                }
                // Looking down on the terrain: +Y towards the viewer, rows (+Z) down the screen.
                gl.glMatrixMode(GL.GL_MODELVIEW);
                gl.glLoadIdentity();
                // A 90 degree turn about X brings +Y towards the viewer.
                gl.glRotatef(90, 1, 0, 0);
                gl.glScalef(0.5f, 0.5f, 0.5f);
                // The translation applies first: x and z in 0..3 move to -1.5..1.5, and the scale
                // then shrinks them to -0.75..0.75.
                gl.glTranslatef(-(N - 1) / 2f, 0, -(N - 1) / 2f);
                renderer.render(gl);
            });
            int drawn = OffscreenGL.drawnPixels(pixels);
            // The terrain must cover more than a quarter of the frame.
            assertTrue(drawn > OffscreenGL.SIZE * OffscreenGL.SIZE / 4, id + " drew " + drawn + " pixels");
            for (int i = 0; i < OffscreenGL.SIZE * OffscreenGL.SIZE * 4; i += 4) {
                int r = pixels.get(i) & 0xFF, g = pixels.get(i + 1) & 0xFF, b = pixels.get(i + 2) & 0xFF;
                // Any red or green in a drawn pixel fails, whatever the lighting does to the blue.
                assertTrue(r + g + b == 0 || (b > 0 && r == 0 && g == 0), id + " pixel " + r + "," + g + "," + b);
            }
        }
    }

    @Test
    void vboInitAgainFreesTheBuffersBefore() {
        VBORenderer renderer = (VBORenderer) RendererFactory.getRendererByName(VBORenderer.ID);
        int[] buffers = new int[1];
        OffscreenGL.render(gl -> {
            renderer.init(gl, dem, image);
            // A second init on the same renderer with the same data.
            renderer.init(gl, dem, image);
            // Counts the live buffer names among 1 to 64; the expected 4 fails if the count grows
            // with each init.
            for (int id = 1; id <= 64; id++) {
                buffers[0] += gl.glIsBuffer(id) ? 1 : 0;
            }
        });
        assertEquals(4, buffers[0]);
    }
}
