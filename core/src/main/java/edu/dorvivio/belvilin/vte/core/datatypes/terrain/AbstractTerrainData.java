/*
 * Shared state of a terrain data set whose samples live in a subclass: the grid size, block size,
 * sample type, source file and the spacing between columns and rows. ElevationData builds on it,
 * sets its own type and sizes its sample array from width and height.
 */
package edu.dorvivio.belvilin.vte.core.datatypes.terrain;

import java.io.File;

/**
 * The part of a TerrainData that every kind of sample shares: size, source file, grid spacing and
 * data type. Subclasses store the samples.
 */
public abstract class AbstractTerrainData implements TerrainData {

    protected int width;
    protected int height;
    protected int blockSize;
    /**
     * Byte unless a subclass assigns its own type after the super constructor returns, as
     * ElevationData does with DATA_TYPE_FLOAT.
     */
    protected int dataType = DATA_TYPE_BYTE;
    protected File file;
    /**
     * With a spacing of 1, positions equal column and row indices until a setter changes them.
     */
    protected float gridSpacingX = 1.0f;
    protected float gridSpacingY = 1.0f;

    public AbstractTerrainData(int width, int height, int blockSize) {
        this.width = width;
        this.height = height;
        this.blockSize = blockSize;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public void setFile(File f) {
        this.file = f;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    @Override
    public float getGridSpacingY() {
        return gridSpacingY;
    }

    @Override
    public float getGridSpacingX() {
        return gridSpacingX;
    }

    @Override
    public void setGridSpacingX(float gridSpacing) {
        this.gridSpacingX = gridSpacing;
    }

    @Override
    public void setGridSpacingY(float gridSpacing) {
        this.gridSpacingY = gridSpacing;
    }
}
