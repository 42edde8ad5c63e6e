package edu.dorvivio.belvilin.vte.core;

import javax.media.opengl.GL;

/**
 * Contract for modules that draw into an OpenGL context; init runs once before render calls on the
 * thread that owns the context.
 */
public interface Drawable extends Module
{
    /**
     * Renders this Drawable
     * @param gl The current GL object
     * @return The error code for this module execution.
     */
    int render(GL gl);
    
    /**
     * This method should be implemented by any Drawable objects that run on the main thread
     * because support for an OpenGL context must be initialized on the calling thread.
     * @param gl The GL context for the caller.
     */
    void init(GL gl);
}
