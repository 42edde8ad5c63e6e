/*
 * Declares a level-of-detail terrain contract: a settable draw mode and detail level, a per-view
 * update from camera values, rendering into a GL context, and a triangle count.
 */
package edu.dorvivio.belvilin.vte.core.model.lod;

import javax.media.opengl.GL;

public interface LODLandscape {

    public void setDrawMode(int drawMode);
    public int getDrawMode();

    public int getLevelOfDetail();
    public void setLevelOfDetail(int val);

    public int numTrianglesRendered();
    public void update(float fov, float[] eye, float clipAngle);
    public void render(GL gl);
}
