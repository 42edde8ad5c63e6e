package edu.dorvivio.belvilin.vte.core.renderer;

import edu.dorvivio.belvilin.vte.core.ModuleInfo;
import edu.dorvivio.belvilin.vte.core.messagebus.Message;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageBus;
import edu.dorvivio.belvilin.vte.core.util.BufferUtils;
import edu.dorvivio.belvilin.vte.core.util.StatCounter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**
 * This class is a Renderer for a GeoMipMapLandscape.
 *
 * It uses Vertex Arrays to display the polygons
 * representing a GeoMipMap.
 *
 */
public class GeoMipMapRenderer implements Renderer {

    public static final String ID = GeoMipMapRenderer.class.getSimpleName();
    public static final String TYPE = Renderer.ID;
    public static final ModuleInfo<GeoMipMapRenderer> MODULE_INFO = new ModuleInfo<GeoMipMapRenderer>() {

        @Override
        protected void setInfo() {
            name = GeoMipMapRenderer.ID;
            description = "GeoMipMap Vertex Array Renderer";
            moduleClass = GeoMipMapRenderer.class;
        }

        @Override
        public boolean isSupported() {
            GL gl = GLContext.getCurrent().getGL();
            return gl.isFunctionAvailable("glDrawArrays");
        }
    };
    // GeoMipMap Terrain renderer
    private StatCounter counter = null;
    // GL_LINE or GL_FILL ( filled vs wire )
    private int polygonType = GL.GL_FILL;
    private boolean colorMode = true; // true if we are drawing with color
    // global variables
    private int gNumTrisRendered = 0; // number of triangles rendered
    private FloatBuffer vertexArray;
    private int[] textureIds;
    private int nextTextureIdIndex = 0;

    public GeoMipMapRenderer() {
        MessageBus.addListener(this, Renderer.ID);
        counter = StatCounter.getInstance();
    }

    /**
     * Generates textures for the texture_ids.
     *
     */
    public void genTexturesIds(GL gl, int numTextures) {
        // generate an OpenGL texture ID for the image
        this.textureIds = new int[numTextures];
        gl.glGenTextures(numTextures, textureIds, 0);
    }

    
        
    /**
     * Returns a texture id from the textureIds array
     * 
     * @return the texture id
     */
    @Override
    public int getNextTextureId(){
        // Wraps around once every id genTexturesIds allocated has been handed out, so a terrain
        // opened later reuses the texture of the one before.
        return textureIds[nextTextureIdIndex++ % textureIds.length];
    }
    
    /**
     * Method that  prepares the buffers
     * to hold vertex data.
     *
     */
    @Override
    public void setupBuffers(int numVertices) {
        // the size, in bytes, of each vertex in the vertex array
        vertexArray = setupBuffer(BufferUtils.tryAllocateDirect(numVertices * 3 * 4));
    }

    /**
     * Method that initializes the Renderer.
     *
     * Specifies different OpenGL parameters
     * for rendering the polygons.
     * @param gl GL context object
     */
    @Override
    public void init(GL gl) {
        genTexturesIds(gl, 1);

        gl.glClearDepth(1.0);									// Enables Clearing Of The Depth Buffer
        gl.glDepthFunc(GL.GL_LESS);								// The Type Of Depth Test To Do
        gl.glEnable(GL.GL_DEPTH_TEST);							// Enables Depth Testing
        gl.glCullFace(GL.GL_BACK);								// The Type Of Face To Cull
        gl.glEnable(GL.GL_CULL_FACE);							// Enables Cull Face
        gl.glFrontFace(GL.GL_CCW);								// Front Face Are Defined By GL_CCW
        gl.glShadeModel(GL.GL_FLAT);							// Select The Type Of Shading ( flat )
        System.out.println(ID + " Initialization: completed");
    }

    /**
     * Does nothing for this renderer; drawing is done through
     * render(GL, int, int).
     *
     * @param gl the GL context object
     * @return always 0
     */
    @Override
    public int render(GL gl) {
        return 0;
    }

    /**
     * Method that calls the glDrawArrays
     * opengl function indicating the mode to be used,
     * and the number of vertex elements in the array.
     *
     * @param gl the GL context object
     * @param mode the mode used by opengl
     * @param numElements the number of vertex array elements
     * @return the total number of triangles drawn
     */
    @Override
    public int render(GL gl, int mode, int numElements) {
        gl.glDrawArrays(mode, 0, numElements);
        // Counts a strip of n vertices as n - 2 triangles, so 10 elements add 8. This is only
        // exact for strip or fan modes.
        this.gNumTrisRendered += numElements - 2;
        return this.gNumTrisRendered;
    }

    /**
     * Method that sets up the rendering
     * method for the Geomipmap
     *
     * @param gl the GL context object
     */
    @Override
    public void render_frame_begin(GL gl) {

        // initialize the counter for the number of
        // triangles we have rendered
        this.gNumTrisRendered = 0;

        // if we are drawing in color (as opposed to wire line)
        if (colorMode) {

            // set the color to white so we don't color filter the textures
            gl.glColor3f(1.0f, 1.0f, 1.0f);
            gl.glEnable(GL.GL_TEXTURE_2D);
        } else {

            // i.e., in wire-line mode
            gl.glDisable(GL.GL_TEXTURE_2D);

            gl.glColor3f(1.0f, 0.0f, 0.0f);
        }

        gl.glPolygonMode(GL.GL_FRONT, polygonType);

        // Enable vertex arrays, and pass the pointers to the vertex data
        gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
        // The pointer is taken at the buffer's current position, which addVertex leaves at 0.
        gl.glVertexPointer(3, GL.GL_FLOAT, 0, vertexArray);
    }

    /**
     * Method that disables the vertex arrays and records
     * the number of triangles rendered in this frame.
     *
     * @param gl the GL context object.
     */
    @Override
    public void render_frame_end(GL gl) {

        // Disable vertex arrays
        gl.glDisableClientState(GL.GL_VERTEX_ARRAY);
        // Must follow every render_frame_begin, or the vertex array stays enabled for later GL
        // calls.
        this.counter.count(this.gNumTrisRendered, 1);
    }

    /**
     * Method to process events in the event bus.
     * Makes the necessary calls/changes to the opengl
     * context depending on the call
     *
     * @param e the message sent by the event bus.
     */
    @Override
    public void processEvent(Message<?> e) {
        String action = e.getName();
        Object value = e.getValue();

        if (action.equals(Renderer.SET_TEXTURE)) {
            // The cast throws ClassCastException if the value is not a Boolean, and unboxing a
            // null value throws NullPointerException.
            colorMode = (Boolean) value;
            return;
        }

        if (action.equals(INIT)) {
            return;
        }

        if (action.equals(Renderer.SET_POLYGON_TYPE)) {
            // The value is used directly as the glPolygonMode mode, so it must be GL_POINT,
            // GL_LINE or GL_FILL.
            polygonType = (Integer) value;
        }
    }

    /**
     * Method that adds a vertex to the vertex array,
     * storing it in x, z, y order.
     *
     * @param idx the index of the vertex array
     * @param xPos the x position of the vertex point
     * @param yPos the y position of the vertex point
     * @param zPos the z position of the vertex point
     * @return the updated index of the vertex array
     */
    @Override
    public int addVertex(int idx, float xPos, float yPos, float zPos) {
        // Stores z second and y third, so the caller's height (y) ends up as the third GL
        // coordinate.
        vertexArray.put(idx++, xPos);
        vertexArray.put(idx++, zPos);
        vertexArray.put(idx++, yPos);
        return idx;
    }

    /**
     * Method that adds a vertex to the vertex array
     * at its current position.
     *
     * @param idx the index of the vertex array
     * @param vertex the vertex
     * @return the updated index of the vertex array
     */
    @Override
    public int addVertex(int idx, FloatBuffer vertex) {
        // Writes at idx through a duplicate, so the array's own position, where drawing starts,
        // stays at 0.
        vertexArray.duplicate().position(idx).put(vertex);
        return idx + 3;
    }

    /**
     * Method that adds a vertex to the vertex array.
     *
     * @param idx the index of the vertex array
     * @param vertex the vertex
     * @return the updated index of the vertex array
     */
    @Override
    public int addVertex(int idx, float[] vertex) {
        // Unlike the x, y, z overload, this stores the array in the given order with no y/z swap.
        vertexArray.put(idx++, vertex[0]);
        vertexArray.put(idx++, vertex[1]);
        vertexArray.put(idx++, vertex[2]);
        return idx;
    }

    /**
     * Helper method that  configures
     * the buffer with the processor's Native Order.
     *
     * @param buf the buffer to be configured.
     * @return the configured buffer.
     */
    private static FloatBuffer setupBuffer(ByteBuffer buf) {
        // Native byte order is needed because GL reads the direct buffer as raw platform floats.
        buf.order(ByteOrder.nativeOrder());
        return buf.asFloatBuffer();
    }

    @Override
    public int numTrianglesRendered() {
        return this.gNumTrisRendered;
    }
}
