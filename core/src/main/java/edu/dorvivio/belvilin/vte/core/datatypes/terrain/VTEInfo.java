package edu.dorvivio.belvilin.vte.core.datatypes.terrain;

import java.util.List;

/**
 * Layout of a terrain: block counts, sizes and block file names.
 */
public class VTEInfo {

    private String filename;

    private int xBlocks;
    private int yBlocks;
    private int demWidth;
    private int demHeight;
    private int textureWidth;
    private int textureHeight;
    private int blockSize;
    private List<String> demBlocks;
    private List<String> textureBlocks;

    private String demSourceFilename;
    private String textureSourceFilename;

    public VTEInfo() {
    }
    
    {
        xBlocks = 0;
        yBlocks = 0;
        demWidth = 0;
        demHeight = 0;
        textureWidth = 0;
        textureHeight = 0;
        blockSize = 0;
        demBlocks = null;
        textureBlocks = null;
        filename = null;
        demSourceFilename = null;
        textureSourceFilename = null;
    }

    /**
     * return the number of blocks in the x axis
     * 
     * @return
     */
    public int getXBlocks() {
        return xBlocks;
    }

    /**
     * set the number of blocks in the x axis
     * 
     * @param blocks
     */
    public void setXBlocks(int blocks) {
        this.xBlocks = blocks;
    }

    /**
     * return the number of blocks in the y axis
     * 
     * @return
     */
    public int getYBlocks() {
        return yBlocks;
    }

    /**
     * set the number of blocks in the y axis
     * 
     * @param blocks
     */
    public void setYBlocks(int blocks) {
        this.yBlocks = blocks;
    }

    /**
     * return the dem width
     * 
     * @return
     */
    public int getDemWidth() {
        return demWidth;
    }

    /**
     * set the dem width
     * 
     * @param demWidth
     */
    public void setDemWidth(int demWidth) {
        this.demWidth = demWidth;
    }

    /**
     * return the dem height
     * 
     * @return
     */
    public int getDemHeight() {
        return demHeight;
    }

    /**
     * set the dem height
     * 
     * @param demHeight
     */
    public void setDemHeight(int demHeight) {
        this.demHeight = demHeight;
    }

    /**
     * return the texture width
     * 
     * @return
     */
    public int getTextureWidth() {
        return textureWidth;
    }

    /**
     * set the texture width
     * 
     * @param textureWidth
     */
    public void setTextureWidth(int textureWidth) {
        this.textureWidth = textureWidth;
    }

    /**
     * return the texture height
     * 
     * @return
     */
    public int getTextureHeight() {
        return textureHeight;
    }

    /**
     * set the texture height
     * 
     * @param textureHeight
     */
    public void setTextureHeight(int textureHeight) {
        this.textureHeight = textureHeight;
    }

    /**
     * return the name of the dem files
     * 
     * @return
     */
    public List<String> getDemBlocks() {
        return demBlocks;
    }

    /**
     * set the name of the dem files
     * 
     * @param demBlocks
     */
    public void setDemBlocks(List<String> demBlocks) {
        this.demBlocks = demBlocks;
    }

    /**
     * return the name of the texture files
     * 
     * @return
     */
    public List<String> getTextureBlocks() {
        return textureBlocks;
    }

    /**
     * set the name to the texture files
     * 
     * @param textureBlocks
     */
    public void setTextureBlocks(List<String> textureBlocks) {
        this.textureBlocks = textureBlocks;
    }

    /**
     * return the block size
     * 
     * @return
     */
    public int getBlockSize() {
        return blockSize;
    }

    /**
     * set the block size
     * 
     * @param blockSize
     */
    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    /**
     * return the file name
     * 
     * @return
     */
    public String getFilename() {
        return filename;
    }

    /**
     * set the filename
     * 
     * @param filename
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getDemSourceFilename() {
        return demSourceFilename;
    }

    public String getTextureSourceFilename() {
        return textureSourceFilename;
    }

    public void setDemSourceFilename(String demSourceFilename) {
        this.demSourceFilename = demSourceFilename;
    }

    public void setTextureSourceFilename(String textureSourceFilename) {
        this.textureSourceFilename = textureSourceFilename;
    }

}
