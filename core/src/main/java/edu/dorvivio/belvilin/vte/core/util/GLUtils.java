package edu.dorvivio.belvilin.vte.core.util;

/**
 * Angle helpers shared by the datatypes and the models.
 */
public class GLUtils {

    /**
     * Wraps an angle in degrees into [0, 360): 360 gives 0 and -1 gives 359.
     */
    public static float range360(float angle) {
        // Java's % keeps the sign of angle: -370 % 360 is -10, which becomes 350.
        float wrapped = angle % 360.0f;
        if (wrapped < 0.0f) {
            wrapped += 360.0f;
        }
        // A tiny negative angle rounds up to 360 when added.
        return wrapped >= 360.0f ? 0.0f : wrapped;
    }
}
