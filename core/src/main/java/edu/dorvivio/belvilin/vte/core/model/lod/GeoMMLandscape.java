package edu.dorvivio.belvilin.vte.core.model.lod;

import edu.dorvivio.belvilin.vte.core.datatypes.terrain.ElevationData;
import edu.dorvivio.belvilin.vte.core.renderer.Renderer;

import javax.media.opengl.GL;

/**
 * GeoMipMapping {@link LODLandscape}: the sample grid is cut into square blocks of blockSize cells,
 * and each block is drawn at the coarsest level whose geometric error, seen from the eye, stays
 * under the pixel threshold. Level l uses every 2^l-th sample.
 *
 * A level is drawn as one triangle fan per group of 2x2 cells (a single cell where two do not fit
 * in the block), centred in the group and going round its border vertices. Along an edge facing a
 * coarser block, the vertices between the coarser block's edge vertices are left out (the
 * midpoints of the fans) or, where they are fan corners, lowered onto the coarser block's edge,
 * so that no crack opens. Fans wind counter-clockwise seen from above (from higher elevation),
 * which in (column, row) is from +column towards -row.
 */
public class GeoMMLandscape implements LODLandscape {

    /** Vertices of the largest fan: its centre, 8 border vertices and the first one again. */
    private static final int FAN_SIZE = 10;
    /** Fan of a 2x2 group: centre, then border, in steps from the group's corner. */
    private static final int[][] FAN_2X2 = {{1, 1},
        {2, 2}, {2, 1}, {2, 0}, {1, 0}, {0, 0}, {0, 1}, {0, 2}, {1, 2}, {2, 2}};
    /** Fan of a single cell, centred on its corner. */
    private static final int[][] FAN_1X1 = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};

    private final Renderer renderer;
    private final ElevationData terrainData;
    private final int blockSize;
    private final float gridSpacingX;
    private final float gridSpacingY;
    private final float nearClip;
    private final float nearTop;
    private final int windowRes;
    private final int blocksX;
    private final int blocksY;
    private final int numLevels;
    /** Geometric error of each block, row by row, at each level. */
    private final float[][] errors;
    /** Eye distance beyond which each block may use each level. */
    private final float[][] minDistances;
    /** Level of each block, chosen by the last update. */
    private final int[] levels;
    private int threshold;
    private int drawMode = GL.GL_TRIANGLE_FAN;

    /**
     * @param renderer    the renderer that draws the fans
     * @param terrainData the elevation samples
     * @param blockSize   cells along a block's side, best a power of two
     * @param gridSpacingX distance between columns
     * @param gridSpacingY distance between rows
     * @param nearClip    distance to the near clipping plane
     * @param nearTop     half the near plane's extent
     * @param windowRes   the window's resolution, in pixels
     * @param threshold   the largest error allowed on screen, in pixels
     */
    public GeoMMLandscape(Renderer renderer, ElevationData terrainData, int blockSize,
                          float gridSpacingX, float gridSpacingY, float nearClip, float nearTop,
                          int windowRes, int threshold) {
        this.renderer = renderer;
        this.terrainData = terrainData;
        this.blockSize = blockSize;
        this.gridSpacingX = gridSpacingX;
        this.gridSpacingY = gridSpacingY;
        this.nearClip = nearClip;
        this.nearTop = nearTop;
        this.windowRes = windowRes;
        // Only whole blocks are drawn: 300 samples at blockSize 64 give 4 blocks, leaving 43 cells
        // uncovered.
        blocksX = (terrainData.getWidth() - 1) / blockSize;
        blocksY = (terrainData.getHeight() - 1) / blockSize;
        int count = 1;
        while (blockSize % (1 << count) == 0) count++;
        numLevels = count;
        errors = new float[blocksX * blocksY][numLevels];
        minDistances = new float[blocksX * blocksY][numLevels];
        levels = new int[blocksX * blocksY];
        for (int b = 0; b < levels.length; b++) {
            // Level 0 keeps an error of 0, so its distance is 0 and it is always allowed.
            for (int level = 1; level < numLevels; level++) {
                errors[b][level] = computeError(b % blocksX * blockSize, b / blocksX * blockSize,
                                                1 << level);
            }
        }
        // Needs errors filled first, since the distances are derived from them.
        setLevelOfDetail(threshold);
        // Sized for the largest fan, the 10 vertices of FAN_2X2.
        renderer.setupBuffers(FAN_SIZE);
    }

    /** The largest height difference between the samples a step leaves out and what it draws. */
    private float computeError(int x0, int y0, int step) {
        int span = groupCells(step) * step;
        float error = 0;
        for (int y = 0; y <= blockSize; y++) {
            for (int x = 0; x <= blockSize; x++) {
                if (x % step == 0 && y % step == 0) continue;
                // The min puts x == blockSize in the last group, not in a group beyond the block.
                int gx = x0 + Math.min(x / span, blockSize / span - 1) * span;
                int gy = y0 + Math.min(y / span, blockSize / span - 1) * span;
                // A single-cell fan is centred on its corner, and a 2x2 fan one step in.
                int centre = span == step ? 0 : step;
                float drawn = surface(x0 + x, y0 + y, gx + centre, gy + centre, step);
                error = Math.max(error, Math.abs(terrainData.getSample(x0 + x, y0 + y) - drawn));
            }
        }
        return error;
    }

    /** Height at (x, y), within a step of the fan centre (cx, cy), of the fan's triangles. */
    private float surface(int x, int y, int cx, int cy, int step) {
        // a and b are offsets from the centre in steps, 0 to 1; a = 0.5 with b = 0 gives the
        // midpoint of the centre and its edge neighbour.
        float a = Math.abs((float) (x - cx) / step);
        float b = Math.abs((float) (y - cy) / step);
        int sx = x < cx ? -step : step;
        int sy = y < cy ? -step : step;
        float centre = terrainData.getSample(cx, cy);
        float corner = terrainData.getSample(cx + sx, cy + sy);
        if (a >= b) {
            return (1 - a) * centre + (a - b) * terrainData.getSample(cx + sx, cy) + b * corner;
        }
        return (1 - b) * centre + (b - a) * terrainData.getSample(cx, cy + sy) + a * corner;
    }

    /** Cells along a fan's side at a step: 2 where they fit in a block, else 1. */
    private int groupCells(int step) {
        // With blockSize 64, step 32 gives 2 and step 64 gives 1.
        return blockSize % (2 * step) == 0 ? 2 : 1;
    }

    /** The eye is in the frame the renderer draws: column x gridSpacingX, elevation, row x gridSpacingY. */
    @Override
    public void update(float fov, float[] eye, float clipAngle) {
        for (int b = 0; b < levels.length; b++) {
            // Distance is taken to the block's middle sample.
            int x = b % blocksX * blockSize + blockSize / 2;
            int y = b / blocksX * blockSize + blockSize / 2;
            float dx = eye[0] - x * gridSpacingX;
            float dy = eye[2] - y * gridSpacingY;
            float dz = eye[1] - terrainData.getSample(x, y);
            float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            levels[b] = 0;
            for (int level = numLevels - 1; level > 0; level--) {
                // The coarsest level is tried first, and the test is strict, so at exactly
                // minDistance the finer level is kept.
                if (minDistances[b][level] < distance) {
                    levels[b] = level;
                    break;
                }
            }
        }
    }

    @Override
    public void render(GL gl) {
        renderer.render_frame_begin(gl);
        for (int b = 0; b < levels.length; b++) {
            int step = 1 << levels[b];
            int span = groupCells(step) * step;
            int[][] fan = span == step ? FAN_1X1 : FAN_2X2;
            for (int y = 0; y < blockSize; y += span) {
                for (int x = 0; x < blockSize; x += span) {
                    int idx = 0;
                    for (int[] v : fan) {
                        int vx = b % blocksX * blockSize + x + v[0] * step;
                        int vy = b / blocksX * blockSize + y + v[1] * step;
                        float z = height(vx, vy, b % blocksX, b / blocksX, step);
                        if (!Float.isNaN(z)) {
                            idx = renderer.addVertex(idx, vx * gridSpacingX, vy * gridSpacingY, z);
                        }
                    }
                    // Each fan is drawn with its own render call; left-out vertices make it
                    // shorter.
                    renderer.render(gl, drawMode, idx / 3);
                }
            }
        }
        renderer.render_frame_end(gl);
    }

    /** Elevation block (bx, by) drawn at step gives sample (x, y); NaN where it is left out. */
    private float height(int x, int y, int bx, int by, int step) {
        int lx = x - bx * blockSize;
        int ly = y - by * blockSize;
        // Corner vertices take the left or right neighbour's step, since this test comes first.
        if (lx == 0 || lx == blockSize) {
            int coarse = neighbourStep(lx == 0 ? bx - 1 : bx + 1, by, step);
            return edgeHeight(x, y, ly, 0, 1, coarse, step);
        }
        if (ly == 0 || ly == blockSize) {
            int coarse = neighbourStep(bx, ly == 0 ? by - 1 : by + 1, step);
            return edgeHeight(x, y, lx, 1, 0, coarse, step);
        }
        return terrainData.getSample(x, y);
    }

    /**
     * Elevation of the vertex at t along an edge running in (dx, dy), facing a block of step
     * coarse: the sample where the coarser block has a vertex, NaN at the midpoints of fans, and
     * otherwise the height of the coarser block's edge.
     */
    private float edgeHeight(int x, int y, int t, int dx, int dy, int coarse, int step) {
        // With step 1 and coarse 4, t = 1 gives NaN and t = 2 gives the height halfway between the
        // samples at t = 0 and t = 4.
        int r = t % coarse;
        if (r == 0) return terrainData.getSample(x, y);
        if (t % (2 * step) != 0) return Float.NaN;
        float from = terrainData.getSample(x - r * dx, y - r * dy);
        float to = terrainData.getSample(x + (coarse - r) * dx, y + (coarse - r) * dy);
        return from + (to - from) * r / coarse;
    }

    /** The step of block (bx, by) where it is coarser than step, else step. */
    private int neighbourStep(int bx, int by, int step) {
        // Outside the grid the edge is drawn at its own step, with no lowering.
        if (bx < 0 || by < 0 || bx >= blocksX || by >= blocksY) return step;
        // Reads the levels from the last update, so update must run before render.
        return Math.max(step, 1 << levels[by * blocksX + bx]);
    }

    @Override
    public int numTrianglesRendered() {
        return renderer.numTrianglesRendered();
    }

    @Override
    public int getDrawMode() {
        return drawMode;
    }

    @Override
    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    @Override
    public int getLevelOfDetail() {
        return threshold;
    }

    /**
     * Sets the pixel threshold, and the distances at which each block may use each level: its error
     * times (nearClip / nearTop) x (windowRes / (2 x threshold)).
     */
    @Override
    public void setLevelOfDetail(int val) {
        threshold = val;
        // nearClip 1, nearTop 1, windowRes 600 and threshold 1 give c = 300, so an error of 0.5
        // allows that level beyond a distance of 150.
        float c = (nearClip / nearTop) * (windowRes / (2f * threshold));
        for (int b = 0; b < levels.length; b++) {
            for (int level = 0; level < numLevels; level++) {
                minDistances[b][level] = errors[b][level] * c;
            }
        }
    }
}
