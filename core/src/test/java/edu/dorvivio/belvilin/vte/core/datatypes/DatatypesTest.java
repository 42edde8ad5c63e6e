/*
 * Checks that angles wrap into one turn, that Vector.rotate turns by degrees, and that a
 * Position's forward and right vectors follow its yaw.
 */
package edu.dorvivio.belvilin.vte.core.datatypes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DatatypesTest {

    @Test
    void anglesWrapIntoOneTurn() {
        // 360 wraps to 0 and -1 to 359; the tiny negative roll must come out as exactly 0, not as
        // a value just under 360.
        Angle angle = new Angle(360f, -1f, -1e-6f);
        assertEquals(0f, angle.getYaw());
        assertEquals(359f, angle.getPitch());
        assertEquals(0f, angle.getRoll());
        // Increments wrap too: 0 minus 90 gives 270.
        angle.incrementYaw(-90f);
        assertEquals(270f, angle.getYaw());
    }

    @Test
    void rotateTurnsByDegrees() {
        // Turning the X axis 90 degrees about Z (0, 0, 1) gives the Y axis; the fourth component
        // stays 0.
        float[] turned = Vector.rotate(new float[] {1f, 0f, 0f, 0f}, 90f, 0f, 0f, 1f);
        assertArrayEquals(new float[] {0f, 1f, 0f, 0f}, turned, 1e-6f);
    }

    @Test
    void positionVectorsFollowTheAngle() {
        Position position = new Position();
        // A yaw of 90 turns forward from its start to +X and right to -Z.
        position.rotateAroundAxisY(90f);
        assertArrayEquals(new float[] {1f, 0f, 0f, 0f}, position.getForward().getAsArray(), 1e-6f);
        assertArrayEquals(new float[] {0f, 0f, -1f, 0f}, position.getRight().getAsArray(), 1e-6f);
        Vertex point = new Vertex(1f, 2f, 3f);
        // (1, 2, 3) plus 2 × forward (1, 0, 0) is (3, 2, 3); its dot product with (1, 1, 1, 0) is
        // 8.
        point.multiplyAndAdd(position.getForward(), 2f);
        assertEquals(8f, Vertex.dotProduct(point.getAsArray(), new float[] {1f, 1f, 1f, 0f}), 1e-6f);
    }
}
