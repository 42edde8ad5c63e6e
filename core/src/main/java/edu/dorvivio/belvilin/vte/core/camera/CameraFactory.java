package edu.dorvivio.belvilin.vte.core.camera;

/**
 * Hands out the program's one camera.
 */
public class CameraFactory
{
    private static Camera currentCamera;

    /**
     * The camera is made on the first call.
     */
    public static synchronized Camera getCurrentCamera()
    {
        // Synchronized, so two first callers cannot each build and register a camera.
        if (currentCamera == null)
            currentCamera = new Fully3DCamera();
        return currentCamera;
    }
}
