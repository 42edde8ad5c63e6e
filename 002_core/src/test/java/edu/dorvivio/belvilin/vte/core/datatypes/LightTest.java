package edu.dorvivio.belvilin.vte.core.datatypes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.dorvivio.belvilin.vte.core.OffscreenGL;
import edu.dorvivio.belvilin.vte.core.camera.CameraFactory;

import javax.media.opengl.GL;

import org.junit.jupiter.api.Test;

class LightTest {

    @Test
    void cameraLightIsSetIntoGL() {
        float[] ambient = new float[4];
        boolean[] enabled = new boolean[1];
        OffscreenGL.render((GL gl) -> {
            Light light = CameraFactory.getCurrentCamera().getLight();
            light.init(gl);
            light.render(gl);
            gl.glGetLightfv(light.getId(), GL.GL_AMBIENT, ambient, 0);
            enabled[0] = gl.glIsEnabled(light.getId());
        });
        assertArrayEquals(new float[] {1f, 0f, 0f, 1f}, ambient);
        assertTrue(enabled[0]);
    }
}
