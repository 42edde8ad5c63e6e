/*
 * Declares a camera that can be drawn, receives bus messages, and exposes a replaceable Position
 * and Light. Its string constants are the message names that camera implementations match in order
 * to move, rotate and roll the view or to change their settings.
 */
package edu.dorvivio.belvilin.vte.core.camera;

import edu.dorvivio.belvilin.vte.core.Drawable;
import edu.dorvivio.belvilin.vte.core.Module;
import edu.dorvivio.belvilin.vte.core.datatypes.Light;
import edu.dorvivio.belvilin.vte.core.datatypes.Position;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageListener;

public interface Camera extends Module, Drawable, MessageListener
{
    static final String ID = Camera.class.getSimpleName();
    /**
     * Movement names shift the camera along its own axes, and the rotate and roll names below turn
     * it. Fully3DCamera runs each of these either once or repeatedly, depending on the message
     * type.
     */
    static final String MOVE_FORWARD = "moveForward";
    static final String MOVE_BACKWARD = "moveBackward";
    static final String MOVE_UP = "moveUp";
    static final String MOVE_DOWN = "moveDown";
    static final String MOVE_LEFT = "moveLeft";
    static final String MOVE_RIGHT = "moveRight";
    static final String ROTATE_UP = "rotateUp";
    static final String ROTATE_DOWN = "rotateDown";
    static final String ROTATE_LEFT = "rotateLeft";
    static final String ROTATE_RIGHT = "rotateRight";
    static final String ROLL_LEFT = "rollLeft";
    static final String ROLL_RIGHT = "rollRight";
    
/***********************************************************************************
 ***********************************************************************************
 *  Camera configuration methods
 ***********************************************************************************
 ***********************************************************************************/
    static final String SET_MOVEMENT_OFFSET = "setMovementOffset";
    /**
     * Configuration names carry a value with the message rather than triggering motion.
     */
    static final String SET_ANGLE_DELTA = "setAngleDelta";
    static final String SET_POSITION = "setPosition";
    static final String SET_HEIGHT = "setHeight";
    static final String SET_MAX_MODEL_ELEVATION = "setMaxModelElevation";
    
    Position getPosition();
    
    Light getLight();
    
    void setLight(Light light);
    
    void setPosition(Position pos);


}
