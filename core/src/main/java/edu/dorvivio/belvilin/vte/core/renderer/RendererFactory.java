package edu.dorvivio.belvilin.vte.core.renderer;

/**
 * Makes renderers by their ID.
 */
public class RendererFactory {

    /**
     * A new renderer whose ID is name, or null for an unknown name.
     */
    public static Renderer getRendererByName(String name) {
        // Names match exactly and case-sensitively; a null name matches nothing and returns null.
        // Each call builds a new renderer.
        if (GeoMipMapRenderer.ID.equals(name)) {
            return new GeoMipMapRenderer();
        } else if (VBORenderer.ID.equals(name)) {
            return new VBORenderer();
        } else if (VertexArrayRenderer.ID.equals(name)) {
            return new VertexArrayRenderer();
        }
        return null;
    }
}
