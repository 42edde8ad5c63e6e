package edu.dorvivio.belvilin.vte.core.renderer;

import edu.dorvivio.belvilin.vte.core.ModuleInfo;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.TerrainData;
import edu.dorvivio.belvilin.vte.core.messagebus.Message;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageBus;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**
 * This class is a Renderer for a geomipmapLandscape.
 *
 * It uses Vertex Buffer Objects to display the polygons
 * representing a GeomipmapLandscape.
 *
 */
public class VBORenderer implements Renderer {

    public static final String ID = VBORenderer.class.getSimpleName();
    public static final String TYPE = Renderer.ID;
    public static final ModuleInfo<VBORenderer> MODULE_INFO = new ModuleInfo<VBORenderer>() {

        @Override
        protected void setInfo() {
            name = VBORenderer.ID;
            description = "Vertex Buffer Object Renderer";
            moduleClass = VBORenderer.class;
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
            return gl.isFunctionAvailable("glBindBuffer");
        }
    };
    private VertexBufferData vboData;
    /**
     * One flag per buffer slot: 0 vertex, 1 color, 2 normal, 3 index.
     */
    private boolean[] enabledArray = new boolean[4];
    private int primitiveType = GL.GL_TRIANGLES;
    private int polygonType = GL.GL_FILL;
    private boolean reinit = false;
    boolean colorMode = false;

    /**
     * Default Constructor for VBORenderer.
     *
     * Adds the new Renderer object as a listener
     * to the message bus for renderers.
     */
    protected VBORenderer() {
        MessageBus.addListener(this, Renderer.ID);
    }

    /**
     * Method that initializes the Renderer.
     *
     * Sets the type of polygon culling used by opengl,
     * and the type of lighting used by opengl.
     *
     * @param gl GL context object
     */
    @Override
    public void init(GL gl) {
        System.out.printf("GL Driver: Vendor[ %s ] Renderer [ %s]", gl.glGetString(GL.GL_VENDOR), gl.glGetString(GL.GL_RENDERER));

        // Swap interval 1 ties buffer swaps to the display refresh.
        gl.setSwapInterval(1);

        gl.glEnable(GL.GL_CULL_FACE);
        gl.glCullFace(GL.GL_BACK);
        // Front faces here are clockwise, the opposite of GeoMipMapRenderer, so the vertex winding
        // order decides which faces are culled.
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

        // Buffers are rebuilt only on the first call or after a "reInit" message; otherwise the
        // existing data is uploaded again. Either way the GPU buffers of the last call are freed.
        if (this.vboData != null) gl.glDeleteBuffers(this.enabledArray.length, this.vboData.getIdBuffer());
        if (this.vboData == null || this.reinit) {
            this.vboData = new VertexBufferData(terrainData, imageData, primitiveType);
            this.reinit = false;
        }
        FloatBuffer vertexBuffer = this.vboData.getVertexBuffer();
        FloatBuffer colorBuffer = this.vboData.getColorBuffer();
        FloatBuffer normalBuffer = this.vboData.getNormalBuffer();
        IntBuffer indexBuffer = this.vboData.getIndexBuffer();
        IntBuffer idBuffer = this.vboData.getIdBuffer();

        // Generates four ids, one per slot, on every call, in place of those deleted above.
        gl.glGenBuffers(this.enabledArray.length, idBuffer);

        // buffer slots: 0 = vertex, 1 = color, 2 = normal, 3 = index
        if (vertexBuffer != null) {
            this.bindVertexBufferObject(gl, GL.GL_ARRAY_BUFFER, 0, vertexBuffer.remaining(), idBuffer, vertexBuffer, "Vertex VBO");
            gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
            // Offset 0 refers to the bound VBO, not to client memory; each vertex has 4 floats.
            gl.glVertexPointer(4, GL.GL_FLOAT, 0, 0L);
        }

        if (colorBuffer != null) {
            bindVertexBufferObject(gl, GL.GL_ARRAY_BUFFER, 1, colorBuffer.remaining(), idBuffer, colorBuffer, "Color VBO");
            // The color pointer is always set, but the array is only enabled when colorMode is on;
            // render switches it each frame.
            if(colorMode)
                gl.glEnableClientState(GL.GL_COLOR_ARRAY);
            gl.glColorPointer(4, GL.GL_FLOAT, 0, 0L);
        }

        if (normalBuffer != null) {
            bindVertexBufferObject(gl, GL.GL_ARRAY_BUFFER, 2, normalBuffer.remaining(), idBuffer, normalBuffer, "Normals VBO");
            gl.glEnableClientState(GL.GL_NORMAL_ARRAY);
            gl.glNormalPointer(GL.GL_FLOAT, 0, 0L);
        }
        if (indexBuffer != null) {
            bindVertexBufferObject(gl, GL.GL_ELEMENT_ARRAY_BUFFER, 3, indexBuffer.remaining(), idBuffer, indexBuffer, "Index VBO");
        }
    }

    /**
     * Helper method that binds a VBO and
     * puts the content of the buffer in it.
     *
     * @param gl GL context object.
     * @param GL_TARGET_ARRAY The target buffer type for the buffer data (i.e. GL_ARRAY_BUFFER or GL_ELEMENT_ARRAY_BUFFER).
     * @param id  The slot of the buffer in idBuffer.
     * @param  desiredSize The number of 4-byte elements to store in the buffer.
     * @param idBuffer the buffer holding the generated buffer ids.
     * @param buffer The source buffer containing the data to be loaded into the buffer.
     * @param  bufferDesc The helpful description of the buffer being added (use for debug messages).
     */
    private void bindVertexBufferObject(GL gl, int GL_TARGET_ARRAY, int id, int desiredSize, IntBuffer idBuffer, Buffer buffer, String bufferDesc) {
        int[] allocatedBufferSize = new int[1];
        int bufferSize = 0;
        int bufferID = 0;

        //Remember that we've enabled this particular buffer.
        this.enabledArray[id] = true;

        // 4 bytes per element, for float and int alike: 1000 elements give 4000 bytes.
        bufferSize = desiredSize * 4;

        bufferID = idBuffer.get(id); //Store the generated ID.

        //Now that the buffer has a valid ID, bind it as a Target Array Object
        gl.glBindBuffer(GL_TARGET_ARRAY, bufferID);

        // Tell the GPU how big of a memory space we need to store the buffer, and place
        // the data there for it.
        //
        // We still have the copy in client memory, too (in 'buffer').
        System.out.printf("Atempting to allocated " + bufferSize + " bytes for " + bufferDesc + "...");
        gl.glBufferData(GL_TARGET_ARRAY, bufferSize, buffer, GL.GL_STATIC_DRAW);
        //Did we allocate as much as we wanted? If not, something went wrong
        gl.glGetBufferParameteriv(GL_TARGET_ARRAY, GL.GL_BUFFER_SIZE, allocatedBufferSize, 0);
        // A size smaller or larger than requested is only logged; execution continues with that
        // buffer.
        if (allocatedBufferSize[0] <= 0) {
            System.err.println("Error: Failed to allocate memory!");
        } else if (allocatedBufferSize[0] != bufferSize) {
            System.err.println("Error: Unable to allocate requested memory size! Allocated: " + allocatedBufferSize[0]);
        } else {
            System.out.printf("done.\n");
        }
    }

    /**
     * Method to render the VBO with the corresponding
     * vertex and color data from the bound buffers.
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

        if (this.vboData != null) {

            IntBuffer indexBuffer = this.vboData.getIdBuffer();
            // Slot 3 holds the index VBO id, which must be bound before glDrawElements with offset
            // 0.
            int indexBufferID = indexBuffer.get(3);
            if (this.enabledArray[1] && colorMode) {
                gl.glEnableClientState(GL.GL_COLOR_ARRAY);
            } else {
                gl.glDisableClientState(GL.GL_COLOR_ARRAY);
                // Without a color array, every vertex takes this single fixed color.
                gl.glColor3f(0.42f, 0.34f, 0.26f);
            }
            gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, indexBufferID);
            gl.glDrawElements(vboData.getPrimitiveType(), vboData.getNumIndices(), GL.GL_UNSIGNED_INT, 0L);
        }
        gl.glPopMatrix();

        return 0;
    }

    /**
     * Method to process events contained within the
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
            // polygonType and colorMode arrive as Floats here, unlike GeoMipMapRenderer, which
            // expects Boolean/Integer; any other type throws ClassCastException.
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
