package edu.dorvivio.belvilin.vte.core;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

import javax.media.opengl.GL;

import jogl.bridge.GLBridge;

/**
 * Test helper: runs GL code for real in an offscreen GL2 drawable, through the JOGL 1 bridge.
 */
public final class OffscreenGL implements AutoCloseable {

    public static final int SIZE = 64;

    private final GLAutoDrawable drawable;
    /**
     * One buffer is reused, so each frame overwrites the pixels returned by the one before.
     */
    private final ByteBuffer pixels = ByteBuffer.allocateDirect(SIZE * SIZE * 4);
    private Consumer<GL> action;

    public OffscreenGL() {
        GLProfile profile = GLProfile.get(GLProfile.GL2);
        drawable = GLDrawableFactory.getFactory(profile)
                .createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, SIZE, SIZE);
        drawable.addGLEventListener(new GLEventListener() {
            public void init(GLAutoDrawable d) { }
            public void dispose(GLAutoDrawable d) { }
            public void reshape(GLAutoDrawable d, int x, int y, int w, int h) { }
            public void display(GLAutoDrawable d) {
                // The action gets the JOGL 1 GL interface, the same one the production code uses.
                GL gl = GLBridge.current(d.getGL().getGL2());
                gl.glClearColor(0, 0, 0, 0);
                gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
                action.accept(gl);
                // Rows come back bottom to top, 4 bytes (RGBA) per pixel, 64 * 64 * 4 bytes in
                // all.
                gl.glReadPixels(0, 0, SIZE, SIZE, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, pixels);
            }
        });
    }

    /**
     * Runs action on the GL thread, in this drawable's context, and returns the RGBA pixels of
     * the frame it drew.
     */
    public ByteBuffer frame(Consumer<GL> action) {
        // display() calls the listener, which reads the action from this field, so only one frame
        // can run at a time.
        this.action = action;
        drawable.display();
        return pixels;
    }

    @Override
    public void close() {
        drawable.destroy();
    }

    /**
     * One frame in a drawable of its own.
     */
    public static ByteBuffer render(Consumer<GL> action) {
        // The pixels belong to a plain Java buffer, so they stay readable after the drawable is
        // destroyed.
        try (OffscreenGL offscreen = new OffscreenGL()) {
            return offscreen.frame(action);
        }
    }

    /**
     * The number of pixels that are not black.
     */
    public static int drawnPixels(ByteBuffer pixels) {
        int drawn = 0;
        for (int i = 0; i < SIZE * SIZE * 4; i += 4) {
            // Alpha is ignored, and a pixel drawn pure black is not counted, since it matches the
            // cleared background.
            if (pixels.get(i) != 0 || pixels.get(i + 1) != 0 || pixels.get(i + 2) != 0) {
                drawn++;
            }
        }
        return drawn;
    }
}
