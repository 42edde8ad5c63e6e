/*
 * Converts a DEM elevation file into a little-endian binary terrain file made of a 256-byte header
 * and 4-byte integer elevations. The constructor reads everything up front. initHeaderBT fills the
 * header fields from the DEM's dimensions, units, zone and corner coordinates, and initDataBT
 * copies the elevation grid into ElevationData. CreateBT then writes those fields at fixed offsets
 * and appends the grid. getDIMS reads the column and row counts back from a written file. Each
 * read reopens the input by file name through a new Dem or DemTable object.
 */
package edu.dorvivio.belvilin.vte.core.loader.terrain;

import com.c5corp.c5dem.Dem;
import com.c5corp.c5dem.DemTable;
import com.c5corp.c5dem.PreciseUTMcoordPair;
import com.c5corp.c5dem.UtmCoordinatePairElev;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class DEMHandeler {

    /**
     * Number of zero bytes written after the 66-byte header (10 version bytes plus 56 field
     * bytes), so header plus padding is 256 bytes and the elevations start at offset 256.
     */
    private static int Padding 	= 190;
    private String InputFilename;

    /**
     * Written as the first 10 bytes of the output, which is why the next field starts at offset
     * 10.
     */
    private static String BTVersion = "binterr1.3";		// Binterr 1.3 formatted data

    private int    Columns;
    private int    Rows;
    private short  Datasize;
    private short  FloatingPointFlag;
    private short  HorizontalUnits;
    private short  UTMZone;
    private short  Datum;
    private double LeftExtent;
    private double RightExtent;
    public int getRows() {
		return Rows;
	}

	public int getColumns() {
		return Columns;
	}

	public short getDatasize() {
		return Datasize;
	}

	public short getFloatingPointFlag() {
		return FloatingPointFlag;
	}

	public short getHorizontalUnits() {
		return HorizontalUnits;
	}

	public short getUTMZone() {
		return UTMZone;
	}

	public short getDatum() {
		return Datum;
	}

	public double getLeftExtent() {
		return LeftExtent;
	}

	public double getRightExtent() {
		return RightExtent;
	}

	public double getBottomExtent() {
		return BottomExtent;
	}

	public double getTopExtent() {
		return TopExtent;
	}

	public float getExternalProjection() {
		return ExternalProjection;
	}

	public float getScale() {
		return Scale;
	}

	public int[][] getElevationData() {
		return ElevationData;
	}

	private double BottomExtent;
    private double TopExtent;
    private short  ExternalProjection;
    private float  Scale;

    /**
     * Filled by initDataBT with the same indexing as the DEM table; cells that the table leaves
     * null hold 0.
     */
    private int[][] ElevationData;
    /**
     *
     * @param InputFile, Input filename
     * Constructor that creates DEMhandeler object based on input file name
     */
    public DEMHandeler(String InputFile) {
        InputFilename = InputFile;
        // Parsing happens here, so a new object already holds the header and the grid. The file
        // name must be stored first because every reader opens the file by it.
        initBT();
    }

    /**
     * Initialize the BT header and elevation matrix
     */
    public void initBT() 
    {
        // Header first, then data. The two steps read the same file independently, and CreateBT
        // needs both of them filled.
        initHeaderBT();
        initDataBT();
    }

    /**
     *
     * @return the North extent
     */
    private double MostNorth() {
        // Takes the larger northing of the two northern corners. For example, NE 4500120.5 and NW
        // 4500130.2 give 4500130.2. The table is rebuilt from the file on each call.
        DemTable dem = new DemTable(InputFilename);
        PreciseUTMcoordPair NE = dem.getNEcorner();
        PreciseUTMcoordPair NW = dem.getNWcorner();

        double NED= NE.getNorthing();
        double NWD = NW.getNorthing();

        if(NWD>NED)
        {
            return NWD;
        }
        return NED;
    }

    /**
     *
     * @return the South extent
     */
    private double MostSouth() {
        // Takes the smaller northing of the two southern corners, so the south edge covers both
        // corners.
        DemTable dem = new DemTable(InputFilename);
        PreciseUTMcoordPair SE = dem.getSEcorner();
        PreciseUTMcoordPair SW = dem.getSWcorner();

        double SED = SE.getNorthing();
        double SWD = SW.getNorthing();

        if(SWD<SED)
        {
            return SWD;
        }
        return SED;
    }

    /**
     *
     * @return the East extent
     */
    private double MostEast() {
        // Takes the larger easting of the two eastern corners.
        DemTable dem = new DemTable(InputFilename);
        PreciseUTMcoordPair NE= dem.getNEcorner();
        PreciseUTMcoordPair SE = dem.getSEcorner();

        double NED = NE.getEasting();
        double SED = SE.getEasting();


        if(SED>NED)
        {
            return SED;
        }
        return NED;
    }

    /**
     *
     * @return the West extent
     */
    private double MostWest() {
        // Takes the smaller easting of the two western corners. Together with the other three
        // methods, this gives the bounding box of all four corners.
        DemTable dem = new DemTable(InputFilename);
        PreciseUTMcoordPair NW= dem.getNWcorner();
        PreciseUTMcoordPair SW = dem.getSWcorner();

        double NWD = NW.getEasting();
        double SWD = SW.getEasting();


        if(NWD<SWD)
        {
            return NWD;
        }
        return SWD;
    }

    /**
     * Extracts the elevation values into the array of the elevations
     */
    private void initDataBT() {
        DemTable dem = new DemTable(InputFilename);
        UtmCoordinatePairElev[][] table = dem.getTable();
        
        // The grid is sized from the table's row count and the length of its first row, so no row
        // may be longer than the first. Null cells are skipped and keep the default 0.
        ElevationData = new int[table.length][table[0].length];
        for(int i =0;i< table.length;i++)
        {
            for(int j=0;j< table[i].length;j++)
            {
                if(table[i][j]!=null)
                    ElevationData[i][j] = table[i][j].getElevation();
            }
        }
    }


    /**
     * Reads all the header meta data from the file
     */
    public void initHeaderBT() {
        Dem image = new Dem(InputFilename);
        short[] Dims = image.get_rows_and_columns();
        // Columns comes from the second entry of the Dem's dimension pair. Rows, below, comes from
        // the length of the first table row.
        Columns =Dims[1];

        DemTable dem = new DemTable(InputFilename);
        UtmCoordinatePairElev[][] table = dem.getTable();
        Rows = table[0].length;

        // A size of 4 with flag 0 matches CreateBT, which writes each elevation as a 32-bit int.
        Datasize          = 4;
        FloatingPointFlag = 0;
        short unit = image.get_planimetric_unit();
        // Maps the DEM planimetric unit code to a horizontal unit code; an unlisted code leaves
        // the previous value, which is 0 for a new object. Arc-seconds (3) become degrees (0).
        switch (unit) {
            case 0:  HorizontalUnits = 0;
                break;
            case 1:  HorizontalUnits = 3;
                break;
            case 2:  HorizontalUnits = 1;
                break;
            case 3:  HorizontalUnits = 0;
                break;
        }
        UTMZone           = image.get_planimetric_zone();
        Datum             = 6326;
        // The extents are truncated toward zero to whole units before they are stored as doubles;
        // arc-seconds are then divided by 3600 into degrees.
        double extentDivisor = (unit == 3) ? 3600.0 : 1;
        LeftExtent        = (int)MostWest() / extentDivisor;
        RightExtent       = (int)MostEast() / extentDivisor;
        BottomExtent      = (int)MostSouth() / extentDivisor;
        TopExtent         = (int)MostNorth() / extentDivisor;
        ExternalProjection = 0;
        unit = image.get_elevation_unit();
        // Elevation unit 1 (feet) gets a scale of 0.3048 metres per unit; every other unit gets 1.
        if(unit==1)
            Scale	  = 0.3048f;
        else
            Scale	  = 1;
    }

    /**
     * Constructs and writes .bt file to disk
     * @param outFile - the name of the resultant .bt file
     * @return - true, or false if the file could not be written
     */
    public boolean CreateBT(String outFile) {

        byte pad;
        FileChannel outC = null;

        // try-with-resources closes the stream even when a write throws. Any IOException is
        // printed and reported as false.
        try (FileOutputStream file = new FileOutputStream(outFile)) {
            outC = file.getChannel();

            // Each field gets its own little-endian buffer sized to its type: 4 bytes for ints and
            // floats, 2 for shorts and 8 for doubles. The version buffer has room for 20 bytes,
            // but only the 10 string bytes are written.
            ByteBuffer VBuffer  = ByteBuffer.allocate(20);
            VBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer ColBuffer  = ByteBuffer.allocate(4);
            ColBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer RowBuffer  = ByteBuffer.allocate(4);
            RowBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer DSBuffer   = ByteBuffer.allocate(2);
            DSBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer FPBuffer   = ByteBuffer.allocate(2);
            FPBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer HUBuffer   = ByteBuffer.allocate(2);
            HUBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer UTMBuffer  = ByteBuffer.allocate(2);
            UTMBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer DatumBuffer= ByteBuffer.allocate(2);
            DatumBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer LeftBuffer = ByteBuffer.allocate(8);
            LeftBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer RightBuffer= ByteBuffer.allocate(8);
            RightBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer BottomBuffer = ByteBuffer.allocate(8);
            BottomBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer TopBuffer = ByteBuffer.allocate(8);
            TopBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer EPBuffer = ByteBuffer.allocate(2);
            EPBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer ScaleBuffer= ByteBuffer.allocate(4);
            ScaleBuffer.order(ByteOrder.LITTLE_ENDIAN);

            ByteBuffer PadBuffer= ByteBuffer.allocate(Padding);
            PadBuffer.order(ByteOrder.LITTLE_ENDIAN);

            // One 4-byte buffer per cell, Columns by Rows, each filled and written once in the
            // loop at the end.
            ByteBuffer ElevBuffer[][] = new ByteBuffer[Columns][Rows];
            for (int i = 0; i<Columns; i++)
                for (int j = 0; j<Rows; j++)
                {
                    ElevBuffer[i][j] = ByteBuffer.allocate(4);
                    ElevBuffer[i][j].order(ByteOrder.LITTLE_ENDIAN);
                }

            // flip sets the limit to the bytes just put, so only those bytes are written. Each
            // later position call moves to the next field's offset, which is where the previous
            // write ended.
            VBuffer.put(BTVersion.getBytes());
            VBuffer.flip();
            outC.write(VBuffer);
            outC.position(10);

            ColBuffer.putInt(Columns);
            ColBuffer.flip();
            outC.write(ColBuffer);
            outC.position(14);

            RowBuffer.putInt(Rows);
            RowBuffer.flip();
            outC.write(RowBuffer);
            outC.position(18);

            DSBuffer.putShort(Datasize);
            DSBuffer.flip();
            outC.write(DSBuffer);
            outC.position(20);

            FPBuffer.putShort(FloatingPointFlag);
            FPBuffer.flip();
            outC.write(FPBuffer);
            outC.position(22);

            HUBuffer.putShort(HorizontalUnits);
            HUBuffer.flip();
            outC.write(HUBuffer);
            outC.position(24);

            UTMBuffer.putShort(UTMZone);
            UTMBuffer.flip();
            outC.write(UTMBuffer);
            outC.position(26);

            DatumBuffer.putShort(Datum);
            DatumBuffer.flip();
            outC.write(DatumBuffer);
            outC.position(28);

            // Offsets 28 to 59 hold the four extents as 8-byte doubles, in west, east, south,
            // north order.
            LeftBuffer.putDouble(LeftExtent);
            LeftBuffer.flip();
            outC.write(LeftBuffer);
            outC.position(36);

            RightBuffer.putDouble(RightExtent);
            RightBuffer.flip();
            outC.write(RightBuffer);
            outC.position(44);

            BottomBuffer.putDouble(BottomExtent);
            BottomBuffer.flip();
            outC.write(BottomBuffer);
            outC.position(52);

            TopBuffer.putDouble(TopExtent);
            TopBuffer.flip();
            outC.write(TopBuffer);
            outC.position(60);

            EPBuffer.putShort(ExternalProjection);
            EPBuffer.flip();
            outC.write(EPBuffer);
            outC.position(62);

            // Scale fills offsets 62 to 65, so the header ends at 66 bytes.
            ScaleBuffer.putFloat(Scale);
            ScaleBuffer.flip();
            outC.write(ScaleBuffer);

            pad = 0;
            for (int i = 0; i < Padding; i++)
            {
                PadBuffer.put(pad);
            }
            // rewind is enough here because the buffer is full: position 0 and limit 190 write
            // every padding byte.
            PadBuffer.rewind();
            outC.write(PadBuffer);

            // Elevations start at offset 256. The outer loop runs over Columns and the inner over
            // Rows, and each value is written as a little-endian int from ElevationData[i][j].
            for(int i=0; i<Columns; i++)
                for (int j = 0; j<Rows; j++)
                {
                    ElevBuffer[i][j].putInt(ElevationData[i][j]);
                    ElevBuffer[i][j].flip();
                    outC.write(ElevBuffer[i][j]);
                }

            outC.close();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    
    /**
     * Reads back the two ints that CreateBT wrote at offsets 10 and 14, columns then rows, through
     * a read-only memory map. If the file cannot be opened or read, the stack trace is printed and
     * {1, 1} is returned.
     */
    public int[] getDIMS(String outFile) {
        
        int size[] = new int[2];
        size[0] = 1;
        size[1] = 1;
        try (FileInputStream file = new FileInputStream(outFile)) {
            FileChannel fileChannel = file.getChannel();
            
            ByteBuffer fileBuffer = null;
            
            fileBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
            fileBuffer.order(ByteOrder.LITTLE_ENDIAN);
            fileBuffer.position(10);
            size[0] = fileBuffer.getInt();
            fileBuffer.position(14);
            size[1] = fileBuffer.getInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }
}
