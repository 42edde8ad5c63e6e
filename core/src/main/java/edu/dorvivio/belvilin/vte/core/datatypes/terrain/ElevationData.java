package edu.dorvivio.belvilin.vte.core.datatypes.terrain;

import edu.dorvivio.belvilin.vte.core.datatypes.BoundingBox;
import edu.dorvivio.belvilin.vte.core.datatypes.Vertex;

/**
 * Elevation samples of a terrain, one float per position, demWidth by demHeight.
 */
public class ElevationData extends AbstractTerrainData {

    private float[] samples;

    public ElevationData(VTEInfo info) {
        super(info.getDemWidth(), info.getDemHeight(), info.getBlockSize());
        this.dataType = DATA_TYPE_FLOAT;
        // The samples are stored row by row at index y * width + x, so x = 2, y = 1 in a grid 4
        // wide is index 6.
        samples = new float[width * height];
    }

    public float getSample(int x, int y) {
        return samples[y * width + x];
    }

    /**
     * band is ignored, so every band overwrites the same single sample.
     */
    @Override
    public void putSample(int x, int y, int band, float value) {
        samples[y * width + x] = value;
    }

    @Override
    public void putSample(int x, int y, int band, byte value) {
        // The byte is widened as a signed value, so 0xFF is stored as -1.0.
        samples[y * width + x] = value;
    }

    /**
     * The highest sample.
     */
    public float getElevation() {
        // With no samples, the lowest finite float is returned.
        float max = -Float.MAX_VALUE;
        for (float sample : samples) {
            max = Math.max(max, sample);
        }
        return max;
    }

    /**
     * The box holding every sample: x along the columns, y along the rows, z the elevation.
     */
    public BoundingBox getBoundingBox() {
        float min = Float.MAX_VALUE;
        for (float sample : samples) {
            min = Math.min(min, sample);
        }
        // The upper x and y are the size times the spacing: 500 samples at 2.0 give 1000.
        return new BoundingBox(new Vertex(0.0f, 0.0f, min),
                               new Vertex(width * gridSpacingX, height * gridSpacingY, getElevation()));
    }
}
