package edu.dorvivio.belvilin.vte.core.datatypes.terrain;

import java.io.File;

/**
 * Sampled surface of width by height positions addressed by x, y and a band number; the DATA_TYPE
 * constants are the values getDataType reports.
 */
public interface TerrainData {

    public static final int DATA_TYPE_BYTE = 0;
    public static final int DATA_TYPE_INT = 1;
    public static final int DATA_TYPE_FLOAT = 2;

    public File getFile();

    public void setFile(File f);

    /**
     * Height and width are sample counts, not world distances; grid spacing gives the distance
     * between neighbouring samples.
     */
    public int getHeight();

    public int getWidth();

    public int getDataType();

    /**
     * Puts a value into a position of the surface.
     *
     * @param x     the x coordinate
     * @param y     the y coordinate
     * @param band  the band number
     * @param value the value
     */
    public void putSample(int x, int y, int band, float value);

    /**
     * Puts a value into a position of the surface.
     *
     * @param x     the x coordinate
     * @param y     the y coordinate
     * @param band  the band number
     * @param value the value
     */
    public void putSample(int x, int y, int band, byte value);

    /**
     * Spacing is world units per sample along each axis.
     */
    public float getGridSpacingY();

    public float getGridSpacingX();

    public void setGridSpacingX(float gridSpacing);

    public void setGridSpacingY(float gridSpacing);

}
