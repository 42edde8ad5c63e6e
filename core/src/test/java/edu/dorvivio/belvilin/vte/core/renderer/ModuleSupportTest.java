/*
 * Asks each of the three renderer modules whether it is supported while an offscreen GL is
 * current, and expects every answer to be true.
 */
package edu.dorvivio.belvilin.vte.core.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.dorvivio.belvilin.vte.core.OffscreenGL;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;

import org.junit.jupiter.api.Test;

class ModuleSupportTest {

    @Test
    void renderersAskTheCurrentGL() {
        List<Boolean> supported = new ArrayList<Boolean>();
        OffscreenGL.render((GL gl) -> {
            // The checks run inside the render callback, so an offscreen GL is current when they
            // are made.
            supported.add(GeoMipMapRenderer.MODULE_INFO.isSupported());
            supported.add(VBORenderer.MODULE_INFO.isSupported());
            supported.add(VertexArrayRenderer.MODULE_INFO.isSupported());
        });
        assertEquals(List.of(true, true, true), supported);
    }
}
