/*
 * Sets up and renders the camera's light and a second Light on GL_LIGHT2 in an offscreen GL
 * context, then reads the ambient colours and enabled flags back from GL. The lambda runs inside
 * the context and stores what it reads in arrays, which are asserted once render returns.
 */
package edu.dorvivio.belvilin.vte.core.datatypes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.dorvivio.belvilin.vte.core.OffscreenGL;
import edu.dorvivio.belvilin.vte.core.camera.CameraFactory;

import java.awt.Color;

import javax.media.opengl.GL;

import org.junit.jupiter.api.Test;

class LightTest {

    @Test
    void cameraLightIsSetIntoGL() {
        // Arrays, because the lambda cannot assign local variables; they are filled inside the
        // context and checked outside it.
        float[] ambient = new float[4];
        float[] otherAmbient = new float[4];
        boolean[] enabled = new boolean[2];
        OffscreenGL.render((GL gl) -> {
            Light light = CameraFactory.getCurrentCamera().getLight();
            // The handle given to the constructor is the GL light this object sets.
            Light other = new Light(GL.GL_LIGHT2);
            // Color.BLUE is read back below as {0, 0, 1, 1}: channels scaled to 0..1 with an alpha
            // of 1.
            other.setAmbient(Color.BLUE);
            light.init(gl);
            other.init(gl);
            light.render(gl);
            other.render(gl);
            // Each light keeps the handle it was made with: the camera's is GL_LIGHT1.
            gl.glGetLightfv(GL.GL_LIGHT1, GL.GL_AMBIENT, ambient, 0);
            gl.glGetLightfv(GL.GL_LIGHT2, GL.GL_AMBIENT, otherAmbient, 0);
            enabled[0] = gl.glIsEnabled(GL.GL_LIGHT1);
            enabled[1] = gl.glIsEnabled(GL.GL_LIGHT2);
        });
        // The camera's light is read back with a red ambient of {1, 0, 0, 1}.
        assertArrayEquals(new float[] {1f, 0f, 0f, 1f}, ambient);
        assertArrayEquals(new float[] {0f, 0f, 1f, 1f}, otherAmbient);
        // After init and render, both handles are enabled in GL.
        assertTrue(enabled[0] && enabled[1]);
    }
}
