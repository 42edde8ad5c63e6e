package edu.dorvivio.belvilin.vte.core.model;

import edu.dorvivio.belvilin.vte.core.Drawable;
import edu.dorvivio.belvilin.vte.core.Module;
import edu.dorvivio.belvilin.vte.core.exceptions.FilenameNullException;
import edu.dorvivio.belvilin.vte.core.exceptions.InvalidFileException;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageListener;

/**
 * Interface for a terrain render model. Implementations implement different
 * Level of Detail (LOD) algorithms.
 *
 * The current implementation uses a MessageBus as the common access point: all
 * messages of known message names and types are handled by this implementation,
 * and no specific "action" methods are provided. To change the terrain model,
 * a class should implement this interface and maintain consistency with the
 * listener pattern used. Additionally, a different algorithm will likely
 * require additional messages to facilitate maximally efficient rendering of
 * its data. Therefore message names and types should be carefully selected and
 * agreed upon in order not to conflict with ones already in use by the model.
 *
 * By adopting the Module interface, a TerrainModel also gains a standard init()
 * method so other parts of the project, or other projects that may wish to use
 * this module can implement a uniform startup workflow.
 */
public interface TerrainModel extends Module,
                                      Drawable,
                                      MessageListener {

    /**
     * Human-readable, consistent name across the entire project to uniquely
     * identify this Drawable type.
     */
    static final String ID = TerrainModel.class.getSimpleName();

    /**
     * Messages that modify the position, angle, and height of the terrain model, but not
     * the camera.
     */
	static final String ROTATE_AROUND_X = "rotateAroundX";
	/**
	 * Declared alongside the others, but the terrain model above does not handle the Y and Z
	 * variants.
	 */
	static final String ROTATE_AROUND_Y = "rotateAroundY";
	static final String ROTATE_AROUND_Z = "rotateAroundZ";
    static final String ROTATE_X_PLUS   = "rotatePlusX";
    static final String ROTATE_X_MINUS  = "rotateMinusX";
    static final String ROTATE_Y_PLUS   = "rotatePlusY";
    static final String ROTATE_Y_MINUS  = "rotateMinusY";
    static final String ROTATE_Z_PLUS   = "rotatePlusZ";
    static final String ROTATE_Z_MINUS  = "rotateMinusZ";
    static final String MOVE_X_PLUS     = "movePlusX";
    static final String MOVE_X_MINUS    = "moveMinusX";
    static final String MOVE_Y_PLUS     = "movePlusY";
    static final String MOVE_Y_MINUS    = "moveMinusY";
    static final String MOVE_Z_PLUS     = "movePlusZ";
    static final String MOVE_Z_MINUS    = "moveMinusZ";
    static final String SET_PITCH       = "setPitch";
    
	/**
	 * Carries an Integer height; a nonzero value is needed before the level-of-detail data is
	 * built.
	 */
	static final String WINDOW_HEIGHT   = "windowHeight";
	/**
	 * Requests that render data and the texture be prepared again on the next frame.
	 */
	static final String LOAD            = "load";

    /**
     * Initialize the terrain model with the name of a metadata file (terrain
     * config) file. The metadata file should specify a source DEM (terrain) and
     * image (texture) file, as well as the block size into which the terrain
     * should be split.
     * <p/>
     * To begin rendering the model, init() must be called, followed by init(gl),
     * which is derived from the {@link Drawable} interface.
     *
     * @throws FilenameNullException if metadata filename is null
     * @throws InvalidFileException if metadata is in an unknown or invalid type
     */
    void init(String filename) throws FilenameNullException, InvalidFileException;
}
