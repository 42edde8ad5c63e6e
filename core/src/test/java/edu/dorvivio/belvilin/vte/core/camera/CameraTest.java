/*
 * Drives the camera only by messages sent on the bus to Camera.ID, then checks its position and
 * yaw. Both tests use the camera that CameraFactory returns as current and start by sending it a
 * fresh Position. The later asserts read the Vertex returned by placeAtOrigin, so they see
 * movement only if the camera changes that same object in place.
 */
package edu.dorvivio.belvilin.vte.core.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.dorvivio.belvilin.vte.core.datatypes.Position;
import edu.dorvivio.belvilin.vte.core.datatypes.Vertex;
import edu.dorvivio.belvilin.vte.core.messagebus.Message;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageBus;

import org.junit.jupiter.api.Test;

class CameraTest {

    /**
     * Settings sent to this camera are not undone between tests, hence the values sent at the end
     * of singleStepsAndSettings.
     */
    private final Camera camera = CameraFactory.getCurrentCamera();

    private static void send(String name, String type, Object value) {
        MessageBus.sendMessage(new Message<Object>(Camera.ID, name, type, value));
    }

    private Vertex placeAtOrigin() {
        // An instant SET_POSITION with a new Position puts the camera at the origin with zero
        // angles before each test.
        send(Camera.SET_POSITION, Message.MSG_INSTANT, new Position());
        return camera.getPosition().getPosition();
    }

    @Test
    void singleStepsAndSettings() {
        Vertex at = placeAtOrigin();
        send(Camera.MOVE_FORWARD, Message.MSG_INSTANT, null);
        // From the origin, one forward step lands on -Z, here 1000 units away.
        assertEquals(-1000f, at.getZ());
        send(Camera.SET_MOVEMENT_OFFSET, Message.MSG_INSTANT, 10f);
        send(Camera.MOVE_RIGHT, Message.MSG_INSTANT, null);
        // With the offset set to 10 and the yaw still 0, one step right adds 10 to X; the
        // tolerance absorbs float rounding.
        assertEquals(10f, at.getX(), 1e-5f);
        send(Camera.SET_ANGLE_DELTA, Message.MSG_INSTANT, 90f);
        send(Camera.ROTATE_RIGHT, Message.MSG_INSTANT, null);
        // Starting from yaw 0, one right turn with a delta of 90 gives a yaw of exactly 90.
        assertEquals(90f, camera.getPosition().getAngle().getYaw());
        // Leaves the offset at 100 and the delta at 1, in place of the 10 and 90 set above.
        send(Camera.SET_MOVEMENT_OFFSET, Message.MSG_INSTANT, 100f);
        send(Camera.SET_ANGLE_DELTA, Message.MSG_INSTANT, 1f);
    }

    @Test
    void heldMoveRepeatsUntilStopped() throws InterruptedException {
        Vertex at = placeAtOrigin();
        // MSG_START begins a move that repeats until the matching MSG_STOP arrives.
        send(Camera.MOVE_UP, Message.MSG_START, null);
        Thread.sleep(250);
        // Sent while the move is held; the last assert expects X to stay 0, so this move must
        // wait.
        send(Camera.MOVE_LEFT, Message.MSG_INSTANT, null);
        send(Camera.MOVE_UP, Message.MSG_STOP, null);
        // The short pause lets any step already under way finish before the height is sampled; 150
        // ms later it must be unchanged.
        Thread.sleep(30);
        float height = at.getY();
        Thread.sleep(150);
        // About 250 ms of holding must have climbed at least 300 units.
        assertTrue(height >= 300f, "moved " + height);
        assertEquals(height, at.getY());
        assertEquals(0f, at.getX(), "instant messages wait while a move is held");
    }
}
