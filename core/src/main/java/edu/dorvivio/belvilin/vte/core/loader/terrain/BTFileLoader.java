/*
 * Reads a binary terrain file into an ElevationData. It opens the file through FileUtils, reads
 * header fields at fixed offsets, prints them, and sets the grid spacing and file on the data. It
 * then reads every sample after the 256-byte header and stores each one scaled. MODULE_INFO
 * registers the loader under the extension "bt" so FileLoaderInfo.getLoader can create it. Errors
 * while reading are printed and leave the samples read so far in place.
 */
package edu.dorvivio.belvilin.vte.core.loader.terrain;

import edu.dorvivio.belvilin.vte.core.datatypes.terrain.ElevationData;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.VTEInfo;
import edu.dorvivio.belvilin.vte.core.loader.FileLoaderInfo;
import edu.dorvivio.belvilin.vte.core.util.FileUtils;
import edu.dorvivio.belvilin.vte.core.util.file.FileReaderUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Class: BTFileLoader
 * Description: Loads BT-formated terrain files.
 * <br/>
 */
public class BTFileLoader implements TerrainFileLoader {
    /**
     * Kept in lower case because FileLoaderInfo.getLoader lower-cases the file's extension before
     * matching, so both "x.bt" and "x.BT" pick this loader.
     */
    protected static String[] extensionList = {"bt"};
    public static final String ID = BTFileLoader.class.getSimpleName();
    public static final String TYPE = TerrainFileLoader.ID;

    /**
     * Anonymous FileLoaderInfo for this loader: moduleClass is what getLoader instantiates through
     * its no-argument constructor, and extensionList holds the extensions it matches.
     */
    public static final FileLoaderInfo<BTFileLoader> MODULE_INFO = new FileLoaderInfo<BTFileLoader>() {

        @Override
        protected void setInfo() {
            name = BTFileLoader.ID;
            description = "Binary terrain file";
            moduleClass = BTFileLoader.class;
            extensionList = BTFileLoader.extensionList;
            supported = true;
        }

    };

    @Override
    public void read(ElevationData data, VTEInfo info, File f) {
        System.out.printf("Reading terrain file...");

        int width = 0, height = 0;
        FileReaderUtil reader = null;
        try {
            // The reader is opened before the main try block, so a missing file returns early and
            // the finally block never gets a null reader.
            reader = FileUtils.getFileReaderUtil(f);
        } catch (FileNotFoundException e1) {
            // A missing file is only printed, and data is left as it was.
            e1.printStackTrace();
            return;
        }

        int offset;
        byte[] version;
        boolean dataIsFloat = false;
        boolean dataIsInt = false;
        boolean dataIsShort = false;
        short bytesPerPoint = 0;
        short horizontalUnits;
        float scaleAdjustment = 0;
        short utmZone;
        short datum;
        double leftExtend;
        double rightExtend;
        double bottomExtend;
        double topExtend;
        float gridSpacingX;
        float gridSpacingY;
        boolean projectionRequired;
        float scale;

        try {

        	reader.position(0x00);
            // Header fields sit at fixed byte offsets; the first ten bytes are the version text.
            version = new byte[10];

            for (int i = 0; i < version.length; i++) {
                version[i] = reader.readByte();
            }

            // The file's own width and height drive the read loop; they can differ from the
            // ElevationData size, which only limits what is stored.
            width = reader.readInt(0x0A);
            height = reader.readInt(0x0E);

            bytesPerPoint = reader.readShort(0x12);

            dataIsFloat = (reader.readShort(0x14) == 1);
            // A float flag of 1 wins; otherwise 4 bytes per point means int samples and 2 means
            // short samples.
            dataIsInt = (!dataIsFloat && (bytesPerPoint == 4));
            dataIsShort = (!dataIsFloat && (bytesPerPoint == 2));

            horizontalUnits = reader.readShort(0x16);

            scaleAdjustment = 1.0f;
            // Metres per horizontal unit, for the grid spacing; unit code 0 (degrees) gives 111200
            // and unknown codes are read as metres.
            switch (horizontalUnits) {
            case 0:
                scaleAdjustment = 111200;
                break;
            case 1:
                scaleAdjustment = 1.0f;
                break;
            case 2:
                scaleAdjustment = 0.3048f;
                break;
            case 3:
                scaleAdjustment = 1200.0f / 3937.0f;
                break;
            }

            utmZone = reader.readShort(0x18);
            datum = reader.readShort(0x1A);

            leftExtend = reader.readDouble(0x1C);
            rightExtend = reader.readDouble(0x24);
            // The float cast applies only to the extent difference, and the division by the sample
            // count and the unit factor follow in float: left 10.0 and right 10.5 degrees with
            // width 500 give 0.5 / 500 * 111200 = 111.2 metres.
            gridSpacingX = (float) (rightExtend - leftExtend) / width * scaleAdjustment;

            bottomExtend = reader.readDouble(0x2C);
            topExtend = reader.readDouble(0x34);

            // Same rule on the vertical extent: bottom 0 and top 2000 metres over height 400 give
            // a spacing of 5 metres.
            gridSpacingY = (float) (topExtend - bottomExtend) / height * scaleAdjustment;

            projectionRequired = (reader.readShort(0x3C) != 0);
            scale = reader.readFloat(0x3E);

            // A zero scale is taken as 1 so that stored elevations are not all multiplied down to
            // zero.
            if (scale == 0.0) {
                scale = 1.0f;
            }

            // Elevation samples start after the 256-byte header
            offset = 0x100;
            reader.position(offset);

            System.out.println("BT Version: " + new String(version));
            System.out.println("Dimensions: " + width + " " + height);
            System.out.println("Bytes per point: " + bytesPerPoint);
            if (dataIsFloat) {
                System.out.println("Data type: float");
            } else if (dataIsInt) {
                System.out.println("Data type: int");
            } else {
                System.out.println("Data type: short");
            }

            switch (horizontalUnits) {
            case 0:
                System.out.println("Horizontal units: Degrees");
                break;
            case 1:
                System.out.println("Horizontal units: Meters");
                break;
            case 2:
                System.out.println("Horizontal units: Feet (International, 0.3048 meters)");
                break;
            case 3:
                System.out.println("Horizontal units: Feet (U.S. Survey, 1200/3937 meters)");
                break;
            }

            System.out.println("UTM zone: " + utmZone);
            System.out.println("Geodetic Datum Code: " + datum);

            System.out.println("Left Extend: " + leftExtend);
            System.out.println("Right Extend: " + rightExtend);
            System.out.println("Bottom Extend: " + bottomExtend);
            System.out.println("Top Extend: " + topExtend);

            System.out.println("Grid Spacing X: " + gridSpacingX);
            System.out.println("Grid Spacing Y: " + gridSpacingY);

            if (projectionRequired) {
                System.out.println("Require External projection: Yes");
            } else {
                System.out.println("Require External projection: No");
            }

            System.out.println("Scale (Vertical units in meters): " + scale);
            // Bytes left after the header; for 500 by 400 short samples, the samples alone take
            // 400000 bytes.
            System.out.println("Size of data:" + reader.remaining());

            data.setGridSpacingX(gridSpacingX);
            data.setGridSpacingY(gridSpacingY);
            data.setFile(f);

            float sampleElevation = 0;
            float maximumElevation = 0;
            float minimumElevation = Float.MAX_VALUE;

            int dataWidth = data.getWidth();
            int dataHeight = data.getHeight();

            // Samples are stored column by column, from the bottom row up
            for (int x = 0; x < width; x++) {
                // y counts down, so each column's first sample goes to row height-1 and its last
                // to row 0.
                for (int y = height - 1; y >= 0; y--) {

                    // The no-argument reads take consecutive values from position 0x100 on, so
                    // every sample is read even when it is not stored.
                    if (dataIsFloat) {
                        sampleElevation = reader.readFloat();
                    } else if (dataIsInt) {
                        sampleElevation = reader.readInt();
                    } else if (dataIsShort) {
                        sampleElevation = reader.readShort();
                    }

                    if (sampleElevation > maximumElevation) {
                        maximumElevation = sampleElevation;
                    } else if (sampleElevation < minimumElevation) {
                        minimumElevation = sampleElevation;
                    }
                    // Samples outside the data's own width or height are still read to keep the
                    // stream in step, but they are dropped.
                    if (x < dataWidth && y < dataHeight) {
                        // Stored value is raw sample times vertical scale.
                        data.putSample(x, y, 0, sampleElevation * scale);
                    }
                }
            }
        	
            
        } catch (IOException e) {
			// A read error is only printed; samples already stored stay in data, and the reader is
			// still closed.
			e.printStackTrace();
		}
        finally{
        	try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        System.out.println("done");
    }

}
