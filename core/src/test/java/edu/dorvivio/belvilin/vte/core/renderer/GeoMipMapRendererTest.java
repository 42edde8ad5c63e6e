/*
 * Draws one triangle through GeoMipMapRenderer into an offscreen GL image and checks that it
 * covers enough pixels, so vertices added as float buffers must be read from the first slot.
 */
package edu.dorvivio.belvilin.vte.core.renderer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.dorvivio.belvilin.vte.core.OffscreenGL;
import edu.dorvivio.belvilin.vte.core.messagebus.Message;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageBus;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.media.opengl.GL;

import org.junit.jupiter.api.Test;

class GeoMipMapRendererTest {

    @Test
    void verticesGivenAsBuffersAreDrawnFromTheStart() {
        GeoMipMapRenderer renderer = new GeoMipMapRenderer();
        // Texturing is switched off through the renderer's message handler, so the triangle can
        // draw without any texture set up.
        renderer.processEvent(new Message<Object>(Renderer.ID, Renderer.SET_TEXTURE, false));
        ByteBuffer pixels = OffscreenGL.render((GL gl) -> {
            renderer.init(gl);
            renderer.setupBuffers(6);
            // Each addVertex call returns the slot after the one it filled, so passing it on puts
            // the vertices in slots 0, 1 and 2.
            int idx = renderer.addVertex(0, FloatBuffer.wrap(new float[] {-1, -1, 0}));
            idx = renderer.addVertex(idx, FloatBuffer.wrap(new float[] {1, -1, 0}));
            renderer.addVertex(idx, FloatBuffer.wrap(new float[] {0, 1, 0}));
            renderer.render_frame_begin(gl);
            renderer.render(gl, GL.GL_TRIANGLES, 3);
            renderer.render_frame_end(gl);
        });
        MessageBus.removeListener(renderer);
        // If the coordinates are drawn as given, the triangle covers half of the [-1, 1] square,
        // well above this quarter.
        assertTrue(OffscreenGL.drawnPixels(pixels) > OffscreenGL.SIZE * OffscreenGL.SIZE / 4);
    }
}
