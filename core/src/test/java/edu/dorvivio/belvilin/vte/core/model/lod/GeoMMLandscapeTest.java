/*
 * Builds GeoMMLandscape over seeded random terrains and draws it offscreen through a subclass of
 * GeoMipMapRenderer that records every fan. The tests check that a far eye gets fewer triangles
 * than a near one, and that neighbouring blocks drawn at different levels meet without a crack.
 * Each draw updates the landscape for the eye and renders it inside the same GL context.
 */
package edu.dorvivio.belvilin.vte.core.model.lod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.dorvivio.belvilin.vte.core.OffscreenGL;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.ElevationData;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.VTEInfo;
import edu.dorvivio.belvilin.vte.core.renderer.GeoMipMapRenderer;
import edu.dorvivio.belvilin.vte.core.renderer.Renderer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import javax.media.opengl.GL;
import org.junit.jupiter.api.Test;

/**
 * Draws small random terrains through a real GeoMipMapRenderer in an offscreen GL context.
 */
class GeoMMLandscapeTest {

    /**
     * Block size in cells: 33 samples give 4 blocks a side, and 17 × 9 gives two blocks side by
     * side.
     */
    private static final int BLOCK = 8;

    /** A GeoMipMapRenderer that also keeps the fans it draws, each a list of {x, y, z}. */
    private static class RecordingRenderer extends GeoMipMapRenderer {
        /**
         * One list per render call; fan collects the vertices added since the last call.
         */
        final List<List<float[]>> fans = new ArrayList<>();
        private List<float[]> fan = new ArrayList<>();

        @Override
        public void render_frame_begin(GL gl) {
            // Cleared at each frame, so fans holds only the last frame.
            fans.clear();
            super.render_frame_begin(gl);
        }

        @Override
        public int addVertex(int idx, float x, float y, float z) {
            fan.add(new float[] {x, y, z});
            return super.addVertex(idx, x, y, z);
        }

        @Override
        public int render(GL gl, int mode, int numElements) {
            // Every vertex added since the previous call must be drawn by this one.
            assertEquals(fan.size(), numElements);
            fans.add(fan);
            fan = new ArrayList<>();
            return super.render(gl, mode, numElements);
        }
    }

    /** Random heights from 0 to 4 on a width x height grid of spacing 1. */
    private static ElevationData terrain(int width, int height) {
        VTEInfo info = new VTEInfo();
        info.setDemWidth(width);
        info.setDemHeight(height);
        info.setBlockSize(BLOCK);
        ElevationData data = new ElevationData(info);
        // Seed 1 gives the same heights on every run.
        Random random = new Random(1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Band 0 gets heights in [0, 4).
                data.putSample(x, y, 0, random.nextFloat() * 4);
            }
        }
        return data;
    }

    /** Updates land for eye, then renders it offscreen; returns the pixels. */
    private static ByteBuffer draw(LODLandscape land, float[] eye) {
        return OffscreenGL.render(gl -> {
            land.update(90, eye, 0);
            land.render(gl);
        });
    }

    @Test
    void farEyeDrawsFewerTrianglesThanNearOne() {
        Renderer renderer = new RecordingRenderer();
        // The 64 is the windowRes that the crack test varies.
        LODLandscape land = new GeoMMLandscape(renderer, terrain(33, 33), BLOCK, 1, 1, 1, 1, 64, 1);
        draw(land, new float[] {16, 5, 16});
        int near = land.numTrianglesRendered();
        draw(land, new float[] {16, 5000, 16});
        int far = land.numTrianglesRendered();
        // 4 × 4 blocks with one cell of two triangles each gives 32.
        assertEquals(16 * 2, far);          // every block one cell of two triangles
        assertTrue(near > far, near + " triangles near, " + far + " far");
    }

    /**
     * Two blocks side by side, the eye moving along them: whenever they are drawn at different
     * levels, each vertex the finer one puts on the shared edge must lie on the coarser one's edge.
     */
    @Test
    void blocksAtDifferentLevelsLeaveNoCrack() {
        // 17 × 9 samples: two 8-cell blocks that share the column x = 8.
        ElevationData data = terrain(2 * BLOCK + 1, BLOCK + 1);
        int checked = 0;
        // Several window resolutions, so that different pairs of levels occur along the sweep.
        for (int windowRes : new int[] {4, 16, 64}) {
            RecordingRenderer renderer = new RecordingRenderer();
            LODLandscape land = new GeoMMLandscape(renderer, data, BLOCK, 1, 1, 1, 1, windowRes, 1);
            // The eye moves along the two blocks, from x = -40 to 56 in steps of 4.
            for (int x = -40; x <= 56; x += 4) {
                draw(land, new float[] {x, 2, 4});
                TreeMap<Float, Float> left = new TreeMap<>();
                TreeMap<Float, Float> right = new TreeMap<>();
                int leftVertices = 0;
                int rightVertices = 0;
                for (List<float[]> fan : renderer.fans) {
                    // A left fan stays within x 0–8, so its first and last x add up to less than
                    // 16 unless both lie on the shared edge; a right fan lies within 8–16.
                    boolean isLeft = fan.get(0)[0] + fan.get(fan.size() - 1)[0] < 2 * BLOCK;
                    for (float[] v : fan) {
                        // Only vertices on the shared column are kept, mapping each y to its
                        // height.
                        if (v[0] == BLOCK) (isLeft ? left : right).put(v[1], v[2]);
                    }
                    leftVertices += isLeft ? fan.size() : 0;
                    rightVertices += isLeft ? 0 : fan.size();
                }
                // Equal vertex counts are taken as the same level and skipped.
                if (leftVertices == rightVertices) continue;   // same level
                // The block that sends fewer vertices is the coarser one.
                TreeMap<Float, Float> coarse = leftVertices < rightVertices ? left : right;
                TreeMap<Float, Float> fine = coarse == left ? right : left;
                // Every vertex the coarse block puts on the edge must also be in the fine block's
                // edge, with the same height.
                assertTrue(fine.entrySet().containsAll(coarse.entrySet()));
                for (float y : fine.keySet()) {
                    float y0 = coarse.floorKey(y);
                    float y1 = coarse.ceilingKey(y);
                    // A fine vertex between two coarse ones must lie on the line joining them:
                    // with heights 1 at y = 0 and 3 at y = 8, the fine vertex at y = 4 must have
                    // height 2.
                    float z = y0 == y1 ? coarse.get(y)
                            : coarse.get(y0) + (coarse.get(y1) - coarse.get(y0)) * (y - y0) / (y1 - y0);
                    assertEquals(z, fine.get(y), 1e-4, "crack at y = " + y);
                }
                checked++;
            }
        }
        // Without at least one frame at mixed levels, the loop would have proved nothing.
        assertTrue(checked > 0);
    }
}
