package edu.dorvivio.belvilin.vte.core.renderer;

import edu.dorvivio.belvilin.vte.core.Drawable;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageListener;

import java.nio.FloatBuffer;

import javax.media.opengl.GL;

/**
 * Interface used to define how a Map is to
 * be rendered within an OpenGL Context (jogl).
 *
 */
public interface Renderer extends Drawable, MessageListener {

    /**
     * Used as the message-bus channel that every renderer listens on.
     */
    public static final String ID = Renderer.class.getSimpleName();
    public static final String SET_POLYGON_TYPE = "setPolygonType";
    public static final String SET_COLOR = "setColor";
    /**
     * Messages must use this exact spelling as the action name.
     */
    public static final String SET_TEXTURE = "setTexure";

    /**
     * Method to initialize the renderer.
     * 
     * @param gl the GL context object.
     */
    @Override
    public void init(GL gl);

    /**
     * Method that allocates the necessary amount
     * of memory for the vertex array.
     *
     * @param numVertices the number of vertices to hold
     */
    public void setupBuffers(int numVertices);

    /**
     * Method to render the terrain.
     * 
     * @param gl the GL context object.
     */
    @Override
    public int render(GL gl);

    /**
     * Method that draws numElements vertices with the given mode.
     */
    public int render(GL gl, int mode, int numElements);
   

    /**
     * Method that prepares the opengl context
     * for the rendering of the geomipmap.
     *
     * @param gl the GL context object.
     */
    public void render_frame_begin(GL gl);

    /**
     * Method to perform cleanup operations after the rendering of the
     * terrain.
     *
     * @param gl the GL context object.
     */
     
    public void render_frame_end(GL gl);

    /**
     * Method that adds the a vertex to the
     * renderer's vertex array
     * 
     * @param idx index of the vertex array.
     * @param xPos x position of the point.
     * @param yPos y position of the point.
     * @param zPos z position of the point.
     * @return the updated index of the vertex array
     */
    public int addVertex(int idx, float xPos, float yPos, float zPos);
    /**
     * Both overloads return the index just past the 3 floats they store.
     */
    public int addVertex(int idx, FloatBuffer vertex);
    public int addVertex(int idx, float vertex[]);
    
    
    /**
     * Method that retuns a free texture id
     * 
     * @return the texture id.
     */
    public int getNextTextureId();
    
    /**
     * Method that returns the number of triangles
     * rendered.
     * 
     * @return number of triangles rendered.
     */
    public int numTrianglesRendered();
    
}
