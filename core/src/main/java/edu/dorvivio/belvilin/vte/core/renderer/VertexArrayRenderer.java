package edu.dorvivio.belvilin.vte.core.renderer;

import edu.dorvivio.belvilin.vte.core.ModuleInfo;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.TerrainData;
import edu.dorvivio.belvilin.vte.core.messagebus.Message;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageBus;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**
 * This class is a Renderer for a geomipmapLandscape.
 *
 * It uses Vertex Arrays to display the polygons
 * representing a GeoomipmapLandscape.
 *
 */
public class VertexArrayRenderer implements Renderer {

    public static final String ID = VertexArrayRenderer.class.getSimpleName();
    public static final String TYPE = Renderer.ID;
    public static final ModuleInfo<VertexArrayRenderer> MODULE_INFO = new ModuleInfo<VertexArrayRenderer>() {

        /**
         * Sets the module information
         */
        @Override
        protected void setInfo() {
            name = VertexArrayRenderer.ID;
            description = "Vertex Array Renderer";
            moduleClass = VertexArrayRenderer.class;
        }

        /**
         * Method that determines if the module can be used with the
         * current hardware.
         *  
         * @return true if supported, false otherwise
         */
        @Override
        public boolean isSupported() {
            GL gl = GLContext.getCurrent().getGL();
            return gl.isFunctionAvailable("glDrawElements");
        }
    };
    private VertexBufferData vboData;
    private boolean[] enabledArray = new boolean[4];
    private int primitiveType = GL.GL_TRIANGLES;
    private int polygonType = GL.GL_FILL;
    private boolean reinit = false;
    boolean colorMode = false;

    /**
     * Default Constructor for VertexArrayRenderer.
     *
     * Adds the new Renderer object as a listener
     * to the message bus for renderers.
     */
    protected VertexArrayRenderer() {
        MessageBus.addListener(this, Renderer.ID);
    }

    /**
     * Method that initializes the Renderer.
     * 
     * @param gl GL context object
     */
    @Override
    public void init(GL gl) {
        System.out.printf("GL Driver: Vendor[ %s ] Renderer [ %s]", gl.glGetString(GL.GL_VENDOR), gl.glGetString(GL.GL_RENDERER));

        gl.setSwapInterval(1);

        gl.glEnable(GL.GL_CULL_FACE);
        gl.glCullFace(GL.GL_BACK);
        // Clockwise front faces, the same as VBORenderer.
        gl.glFrontFace(GL.GL_CW);
        
        gl.glEnable(GL.GL_LIGHTING);
        gl.glLightModeli(GL.GL_LIGHT_MODEL_LOCAL_VIEWER, GL.GL_TRUE);

        float globalAmbientLight[] = {0.4f, 0.4f, 0.4f, 1.0f};
        gl.glLightModelfv(GL.GL_LIGHT_MODEL_AMBIENT, globalAmbientLight, 0);

        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glClearDepth(1.0);

        gl.glDepthFunc(GL.GL_LEQUAL);
        gl.glEnable(GL.GL_DEPTH_TEST);

        gl.glShadeModel(GL.GL_SMOOTH);

        gl.glEnable(GL.GL_POLYGON_SMOOTH);
        gl.glEnable(GL.GL_COLOR_MATERIAL);

        gl.glColorMaterial(GL.GL_FRONT, GL.GL_AMBIENT);
        gl.glEnable(GL.GL_NORMALIZE);
        gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_FASTEST);
        gl.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_FASTEST);
        gl.glHint(GL.GL_POINT_SMOOTH_HINT, GL.GL_FASTEST);
        gl.glHint(GL.GL_POLYGON_SMOOTH_HINT, GL.GL_FASTEST);

        gl.glPolygonMode(GL.GL_FRONT, GL.GL_FILL);

        System.out.println(ID + " Initialization: completed");
    }

    /**
     * Method that crates a new VBOData Object
     *
     * Binds and Enables the necessary buffers.
     *
     * @param gl  GL context object.
     * @param terrainData the terrain data to store.
     * @param imageData the image data to store.
     */
    public void init(GL gl, TerrainData terrainData, TerrainData imageData) {
        // initiialize the renderer --
        init(gl);

        // Data is built only on the first call or after a "reInit" message.
        if (this.vboData == null || this.reinit) {
            this.vboData = new VertexBufferData(terrainData, imageData, primitiveType);
            this.reinit = false;
        }
        FloatBuffer vertexBuffer = this.vboData.getVertexBuffer();
        FloatBuffer colorBuffer = this.vboData.getColorBuffer();
        FloatBuffer normalBuffer = this.vboData.getNormalBuffer();
        
        // array slots: 0 = vertex, 1 = color, 2 = normal
        if (vertexBuffer != null) {
            gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
            // Client-side pointers take each buffer's current position; the buffers must stay
            // reachable and unmoved while drawing.
            gl.glVertexPointer(4, GL.GL_FLOAT, 0, vertexBuffer);
            this.enabledArray[0] = true;
        }

        if (colorBuffer != null) {
            if(colorMode)
                gl.glEnableClientState(GL.GL_COLOR_ARRAY);
            gl.glColorPointer(4, GL.GL_FLOAT, 0, colorBuffer);
            this.enabledArray[1] = true;
        }
        
        if (normalBuffer != null) {
            gl.glEnableClientState(GL.GL_NORMAL_ARRAY);
            gl.glNormalPointer(GL.GL_FLOAT, 0, normalBuffer);
            this.enabledArray[2] = true;
        }

        System.out.println(ID + " Initialization: finished");
    }

    /**
     * Method to render the terrain with the corresponding
     * vertex and color data from the client-side arrays.
     *
     * The method calls the opengl command to draw elements
     * using the global render system, while passing to it,
     * the prefered type of primitive, the number of indices,
     * and the data type.
     * 
     * @param gl gl object.
     * @return always 0
     */
    @Override
    public int render(GL gl) {

        gl.glPushMatrix();

        // set the polygon mode (filled or wire frame)
        gl.glPolygonMode(GL.GL_FRONT_AND_BACK, polygonType);

        if (vboData != null) {
            // The index count is taken from remaining(), so the index buffer's position must stay
            // at its start between frames.
            IntBuffer indexBuffer = vboData.getIndexBuffer();

            if (this.enabledArray[1] && colorMode) {
                gl.glEnableClientState(GL.GL_COLOR_ARRAY);
            } else {
                gl.glDisableClientState(GL.GL_COLOR_ARRAY);
                gl.glColor3f(0.42f, 0.34f, 0.26f);
            }
            
            // Indices are read from client memory; no element array buffer may be bound at this
            // point, or the buffer is treated as an offset.
            gl.glDrawElements(vboData.getPrimitiveType(), indexBuffer.remaining(), GL.GL_UNSIGNED_INT, indexBuffer);
        }
        gl.glPopMatrix();

        return 0;
    }

    /**
     * Method to process a message from the 
     * message bus.
     * 
     * Processes the request for changing the type
     * of polygon rendered (i.e. lines or fills), or the
     * color of the polygons rendered.
     * 
     * @param e the message bus message
     */
    @Override
    public void processEvent(Message<?> e) {
        String action = e.getName();
        Object value = e.getValue();

        if (action.equals("colorMode")) {
            colorMode = (Float) value != 0.0f;
        } else if (action.equals("polygonType")) {
            // The float is truncated to the GL polygon-mode constant.
            polygonType = ((Float) value).intValue();
        } else if (action.equals("reInit")) {
            this.reinit = true;
        }
    }

    @Override
    public int render(GL gl, int mode, int numElements) {
        return 0;
    }

    @Override
    public void render_frame_begin(GL gl) {
    }

    @Override
    public void render_frame_end(GL gl) {
    }

    @Override
    public void setupBuffers(int numVertices) {
    }

    @Override
    public int addVertex(int idx, float xPos, float yPos, float zPos) {
        return 0;
    }

    @Override
    public int addVertex(int idx, FloatBuffer vertex) {
        return 0;
    }

    @Override
    public int addVertex(int idx, float[] vertex) {
        return 0;
    }

    @Override
    public int numTrianglesRendered() {
        return 0;
    }

    @Override
    public int getNextTextureId() {
        return 0;
    }
}
