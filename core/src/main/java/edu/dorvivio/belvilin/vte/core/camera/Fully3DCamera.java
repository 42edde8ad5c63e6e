/*
 * Implements a free-flying camera whose view is driven by bus messages and applied to OpenGL on
 * each render. The constructor registers the instance under Camera.ID and builds one timer action
 * per motion, each of which calls into the current Position. processEvent maps a start message to
 * a repeating action on messageTimer and a stop message to stopping it. An instant message runs a
 * single step or changes a setting, but only while no timed event is running. render then rebuilds
 * the view matrix from the Position and multiplies it onto the current GL matrix.
 */
package edu.dorvivio.belvilin.vte.core.camera;

import edu.dorvivio.belvilin.vte.core.ModuleInfo;
import edu.dorvivio.belvilin.vte.core.datatypes.Light;
import edu.dorvivio.belvilin.vte.core.datatypes.Position;
import edu.dorvivio.belvilin.vte.core.datatypes.Vertex;
import edu.dorvivio.belvilin.vte.core.messagebus.Message;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageBus;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageTimer;

import java.awt.Color;

import javax.media.opengl.GL;

public class Fully3DCamera implements Camera
{
    //<editor-fold defaultstate="collapsed" desc=" Constants ">
    /**
     * The ID of this Module
     */
    public static final String ID = Fully3DCamera.class.getSimpleName();
    /**
     * The type of this module
     */
    public static final String TYPE = Camera.ID;

    /**
     * The MODULE_INFO object associated with this module class.
     */
    public static final ModuleInfo<Fully3DCamera> MODULE_INFO = new ModuleInfo<Fully3DCamera>()
    {
        @Override
        protected void setInfo()
        {
            this.name = ID;
            this.description = "A Generic Camera Implementation.";
            this.moduleClass = Fully3DCamera.class;
            this.supported = true;
        }
    };
    //</editor-fold>

    private Position position;
    private Light light;
    /**
     * Static, so a SET_ANGLE_DELTA message received by any instance changes the rotation step of
     * every Fully3DCamera; each rotate or roll action adds or subtracts this angle once per run.
     */
    private static float deltaAngle = 1.0f;
    /**
     * Step size for left, right, up and down moves only; it is also static and shared, and
     * SET_MOVEMENT_OFFSET replaces it.
     */
    private static float movementOffset = 100.0f;
    /**
     * Passed to startEvent for the six move actions, while rotationDelay below is passed for the
     * six rotate and roll actions.
     */
    private int movementDelay = 50;
    private int rotationDelay = 10;
    /**
     * Step size for forward and backward moves, used in place of movementOffset; no message
     * changes it.
     */
    private static float zoomFactor = 1000.f;
    /**
     * Column-major 4x4 matrix in the layout glMultMatrixf expects, overwritten in full by
     * updateCameraMatrix before each use.
     */
    private float[] cameraMatrix = new float[16];
    private MessageTimer messageTimer;
    private MessageTimer.Action actionMoveForward;
    private MessageTimer.Action actionRollRight;
    private MessageTimer.Action actionRollLeft;
    private MessageTimer.Action actionRotateRight;
    private MessageTimer.Action actionRotateLeft;
    private MessageTimer.Action actionRotateDown;
    private MessageTimer.Action actionRotateUp;
    private MessageTimer.Action actionMoveDown;
    private MessageTimer.Action actionMoveUp;
    private MessageTimer.Action actionMoveRight;
    private MessageTimer.Action actionMoveLeft;
    private MessageTimer.Action actionMoveBackward;

    public Fully3DCamera()
    {
        position = new Position();
        // Uses GL_LIGHT1 with a red ambient colour; nothing in this class enables or places the
        // light, it is only held for getLight.
        light = new Light(GL.GL_LIGHT1);
        light.setAmbient(Color.RED);

        // Subscribes under the interface ID Camera.ID rather than this class's ID, so it hears
        // messages sent to cameras in general.
        MessageBus.addListener(this, Camera.ID);

        messageTimer = new MessageTimer();
        
        // Must run before any message is handled, since processEvent starts or executes these
        // action fields directly.
        initEventActions();
    }

    private void initEventActions() {

        // Each action is an inner instance of messageTimer's Action and reads the position field
        // when it runs, so after setPosition or a SET_POSITION message the actions work on the new
        // Position.
        actionMoveForward = messageTimer.new Action() {

            @Override
            public void exec() {
                // Forward passes the forward axis scaled by the negative of zoomFactor, the
                // opposite sign to the backward action; with zoomFactor 1000 the scale is -1000.
                position.getPosition().multiplyAndAdd(position.getForward(), -zoomFactor);

            }
        };

        actionMoveBackward = messageTimer.new Action() {

            @Override
            public void exec() {
                position.getPosition().multiplyAndAdd(position.getForward(), zoomFactor);
            }
        };

        actionMoveLeft = messageTimer.new Action() {

            @Override
            public void exec() {
                position.getPosition().multiplyAndAdd(position.getRight(), -movementOffset);
            }
        };

        actionMoveRight = messageTimer.new Action() {

            @Override
            public void exec() {
                position.getPosition().multiplyAndAdd(position.getRight(), movementOffset);
            }
        };

        actionMoveUp = messageTimer.new Action() {

            @Override
            public void exec() {
                position.getPosition().multiplyAndAdd(position.getUp(), movementOffset);
            }
        };

        actionMoveDown = messageTimer.new Action() {

            @Override
            public void exec() {
                position.getPosition().multiplyAndAdd(position.getUp(), -movementOffset);
            }
        };

        actionRotateUp = messageTimer.new Action() {

            @Override
            public void exec() {
                // Up and right turn by +deltaAngle about X and Y, while down and left use
                // -deltaAngle; roll uses the Z axis the same way.
                position.rotateAroundAxisX(deltaAngle);

            }
        };

        actionRotateDown = messageTimer.new Action() {

            @Override
            public void exec() {
                position.rotateAroundAxisX(-deltaAngle);
            }
        };

        actionRotateLeft = messageTimer.new Action() {

            @Override
            public void exec() {
                position.rotateAroundAxisY(-deltaAngle);
            }
        };

        actionRotateRight = messageTimer.new Action() {

            @Override
            public void exec() {
                position.rotateAroundAxisY(deltaAngle);
            }
        };

        actionRollLeft = messageTimer.new Action() {

            @Override
            public void exec() {
                position.rotateAroundAxisZ(-deltaAngle);
            }
        };

        actionRollRight = messageTimer.new Action() {

            @Override
            public void exec() {
                position.rotateAroundAxisZ(deltaAngle);
            }
        };
    }

    /**
     * This method should be implemented by any modules that run on the main thread
     * because support for an OpenGL context must be initialized on the calling thread.
     * 
     * @param gl The GL context for the caller.
     */
    @Override
    public void init(final GL gl)
    {
        
        // Print the initialization information.
        System.out.println(ID+" Initialization: completed");
    }

    /**
     * Renders this Drawable
     * @param gl The current GL object
     * @return The error code for this module execution.
     */
    @Override
    public int render(GL gl)
    {
        // Rebuilt every frame, so steps applied by the timer between frames show up on the next
        // render.
        updateCameraMatrix();
        // Multiplies onto whatever matrix is current instead of loading it, so the caller must
        // already have selected and reset the matrix it wants before calling render.
        gl.glMultMatrixf(cameraMatrix, 0);
        return 0;
    }

    /**
     * Builds a view matrix whose rows 0 to 2 hold the right, up and forward axes, and whose last
     * column holds minus each axis dotted with the eye. For an eye at (0,0,500) with axes along X,
     * Y and Z, the translation is (0,0,-500), which maps the eye to the origin.
     */
    private void updateCameraMatrix() {

        float[] forward = position.getForward().getAsArray();
        float[] right = position.getRight().getAsArray();
        float[] up = position.getUp().getAsArray();
        float[] pos = position.getPosition().getAsArray();

        // Index n holds column n/4 and row n%4, so indices 0, 4 and 8 fill row 0 across the first
        // three columns.
        cameraMatrix[0] = right[0];
        cameraMatrix[4] = right[1];
        cameraMatrix[8] = right[2];
        cameraMatrix[12] = -Vertex.dotProduct(pos, right);

        cameraMatrix[1] = up[0];
        cameraMatrix[5] = up[1];
        cameraMatrix[9] = up[2];
        cameraMatrix[13] = -Vertex.dotProduct(pos, up);

        cameraMatrix[2] = forward[0];
        cameraMatrix[6] = forward[1];
        cameraMatrix[10] = forward[2];
        cameraMatrix[14] = -Vertex.dotProduct(pos, forward);

        // The bottom row (0,0,0,1) keeps the transform affine.
        cameraMatrix[3] = 0.0f;
        cameraMatrix[7] = 0.0f;
        cameraMatrix[11] = 0.0f;
        cameraMatrix[15] = 1.0f;
        
    }
    
    @Override
    public Position getPosition()
    {
        return position;
    }

    /**
     * Replaces the reference that the actions and render read, so later moves act on the given
     * object.
     */
    @Override
    public void setPosition(Position position)
    {
        this.position = position;
    }

    @Override
    public Light getLight()
    {
        return light;
    }

    @Override
    public void setLight(Light light)
    {
        this.light = light;
    }
    
    /**
     * Dispatches first on message type and then on name; names not matched in a branch are
     * ignored.
     */
    @Override
    public void processEvent(Message<?> e) {
        final String name = e.getName();
        final String type = e.getType();
        final Object value = e.getValue();

        if(type.equals(Message.MSG_START))
        {   if(name.equals(MOVE_FORWARD))
                messageTimer.startEvent(actionMoveForward, movementDelay);
            else if (name.equals(MOVE_BACKWARD))
                messageTimer.startEvent(actionMoveBackward, movementDelay);
            else if (name.equals(MOVE_LEFT))
                messageTimer.startEvent(actionMoveLeft, movementDelay);
            else if (name.equals(MOVE_RIGHT))
                messageTimer.startEvent(actionMoveRight, movementDelay);
            else if (name.equals(MOVE_UP))
                messageTimer.startEvent(actionMoveUp, movementDelay);
            else if (name.equals(MOVE_DOWN))
                messageTimer.startEvent(actionMoveDown, movementDelay);
            else if (name.equals(ROTATE_UP))
                messageTimer.startEvent(actionRotateUp, rotationDelay);
            else if (name.equals(ROTATE_DOWN))
                messageTimer.startEvent(actionRotateDown, rotationDelay);
            else if (name.equals(ROTATE_LEFT))
                messageTimer.startEvent(actionRotateLeft, rotationDelay);
            else if (name.equals(ROTATE_RIGHT))
                messageTimer.startEvent(actionRotateRight, rotationDelay);
            else if (name.equals(ROLL_LEFT))
                messageTimer.startEvent(actionRollLeft, rotationDelay);
            else if (name.equals(ROLL_RIGHT))
                messageTimer.startEvent(actionRollRight, rotationDelay);
        }
        else if(type.equals(Message.MSG_STOP))
        {
            // Ignores the name, so any stop message ends whichever timed event is running.
            messageTimer.stopEvent();
        }
        else if(type.equals(Message.MSG_INSTANT))
        {
            // Instant messages, including the SET_ ones, are dropped while a timed event runs.
            // SET_MOVEMENT_OFFSET and SET_ANGLE_DELTA need a Float value and SET_POSITION a
            // Position, or the cast fails with ClassCastException; a null Float fails when
            // unboxed.
            if(!messageTimer.isTimerStarted())
            {
                if (name.equals(MOVE_FORWARD))
                    actionMoveForward.exec();
                else if (name.equals(MOVE_BACKWARD))
                    actionMoveBackward.exec();
                else if (name.equals(MOVE_LEFT))
                    actionMoveLeft.exec();
                else if (name.equals(MOVE_RIGHT))
                    actionMoveRight.exec();
                else if (name.equals(MOVE_UP))
                    actionMoveUp.exec();
                else if (name.equals(MOVE_DOWN))
                    actionMoveDown.exec();
                else if (name.equals(ROTATE_UP))
                    actionRotateUp.exec();
                else if (name.equals(ROTATE_DOWN))
                    actionRotateDown.exec();
                else if (name.equals(ROTATE_LEFT))
                    actionRotateLeft.exec();
                else if (name.equals(ROTATE_RIGHT))
                    actionRotateRight.exec();
                else if (name.equals(ROLL_LEFT))
                    actionRollLeft.exec();
                else if (name.equals(ROLL_RIGHT))
                    actionRollRight.exec();
                else if (name.equals(SET_MOVEMENT_OFFSET))
                    movementOffset = (Float) value;
                else if (name.equals(SET_ANGLE_DELTA))
                    deltaAngle = (Float) value;
                else if (name.equals(SET_POSITION))
                    position = (Position) value;
                else if (name.equals(SET_MAX_MODEL_ELEVATION))
                {}
            }
        }
    }
}
