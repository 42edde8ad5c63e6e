package edu.dorvivio.belvilin.vte.core.loader.terrain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.dorvivio.belvilin.vte.core.datatypes.terrain.ElevationData;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.VTEInfo;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Converts a tiny USGS DEM (3 profiles of 4 points, the last starting one row further north) to BT
 * and reads it back.
 */
class DEMHandelerTest {

    /**
     * Each profile is one column of the grid and holds ROWS points.
     */
    private static final int COLS = 3;
    private static final int ROWS = 4;
    /** Rows of the whole grid: the last profile starts one row higher. */
    private static final int GRID_ROWS = ROWS + 1;

    /** Writes {@code s} into the record at the 1-based byte position {@code pos}. */
    private static void put(StringBuilder record, int pos, String s) {
        // The record starts as spaces, so replace overwrites exactly s.length() characters and
        // nothing after them moves.
        record.replace(pos - 1, pos - 1 + s.length(), s);
    }

    private static String d24(double v) {
        // DEM reals are 24-character Fortran fields with a D exponent: 500000.75 becomes "
        // 5.000007500000000D+05".
        return String.format("%24.15E", v).replace('E', 'D');
    }

    /** Stored value of point j of profile i; the elevation is value * 0.5 + datum (100 * (i + 1)). */
    private static int stored(int i, int j) {
        // Always even (20i + 2j + 4), so stored / 2 in integer arithmetic equals value * 0.5
        // exactly. For example, stored(2, 0) = 44 gives 22 + 300 = 322.
        return 20 * i + 2 * j + 4;
    }

    /** Writes the DEM with both its ground and elevation units set to units, and converts it to dir/tiny.bt. */
    private static DEMHandeler convert(Path dir, int units) throws Exception {
        // Header record of 1024 spaces; fields are written at their byte positions and every other
        // byte stays blank.
        StringBuilder file = new StringBuilder(" ".repeat(1024));
        put(file, 157, String.format("%6d%6d", 1, 17));                   // UTM, zone 17
        put(file, 529, String.format("%6d%6d%6d", units, units, 4));      // ground, elevation units, 4 sides
        // The corners sit off whole numbers by fractions, yet the test expects extents of exactly
        // 500000.0 and 4000090.0.
        double[] corners = {500000.75, 4000000.25, 500000.75, 4000090.5,
                            500060.5, 4000090.5, 500060.5, 4000000.25};   // SW, NW, NE, SE
        for (int k = 0; k < corners.length; k++) {
            put(file, 547 + 24 * k, d24(corners[k]));
        }
        // Spacing of 30 in x and y; 0.5 is the factor that turns stored values into elevations.
        put(file, 817, String.format("%12.6E%12.6E%12.6E", 30.0, 30.0, 0.5));
        // One row of COLS profiles.
        put(file, 853, String.format("%6d%6d", 1, COLS));
        for (int i = 0; i < COLS; i++) {
            // Row 1, column i + 1, ROWS points, then start x, start y, datum, min and max. Only
            // the last profile starts at y + 30.
            StringBuilder b = new StringBuilder(String.format("%6d%6d%6d%6d", 1, i + 1, ROWS, 1)
                    + d24(500000 + 30 * i) + d24(4000000 + (i == COLS - 1 ? 30 : 0)) + d24(100 * (i + 1))
                    + d24(0) + d24(0));
            for (int j = 0; j < ROWS; j++) {
                b.append(String.format("%6d", stored(i, j)));
            }
            // Each profile fills its own 1024-character record, left-justified and space-padded.
            file.append(String.format("%-1024s", b));
        }
        String dem = dir.resolve("tiny.dem").toString();
        Files.writeString(Path.of(dem), file, StandardCharsets.US_ASCII);

        DEMHandeler handler = new DEMHandeler(dem);
        handler.CreateBT(dir.resolve("tiny.bt").toString());
        return handler;
    }

    private static ElevationData read(String bt) {
        VTEInfo info = new VTEInfo();
        info.setDemWidth(COLS);
        // The extra row comes from the last profile starting one row higher.
        info.setDemHeight(GRID_ROWS);
        info.setBlockSize(2);
        ElevationData data = new ElevationData(info);
        new BTFileLoader().read(data, info, new File(bt));
        return data;
    }

    @Test
    void convertsDemToBtAndReadsItBack(@TempDir Path dir) throws Exception {
        // Unit code 2 is metres in the USGS DEM header; the handler reports it as horizontal unit
        // 1.
        DEMHandeler handler = convert(dir, 2);
        String bt = dir.resolve("tiny.bt").toString();

        assertArrayEquals(new int[] {COLS, GRID_ROWS}, handler.getDIMS(bt));
        assertEquals(COLS, handler.getColumns());
        assertEquals(GRID_ROWS, handler.getRows());
        assertEquals(1, handler.getHorizontalUnits());
        assertEquals(500000.0, handler.getLeftExtent());
        assertEquals(4000090.0, handler.getTopExtent());
        // A 256-byte header plus one 4-byte float per sample: 256 + 4 * 3 * 5 = 316.
        assertEquals(256 + 4 * COLS * GRID_ROWS, new File(bt).length());

        ElevationData data = read(bt);
        // Column x holds profile x, point j at its own row; the loader fills each column from
        // y = GRID_ROWS - 1 down to 0, and a row with no point reads 0.
        for (int x = 0; x < COLS; x++) {
            int first = x == COLS - 1 ? 1 : 0;
            for (int j = 0; j < ROWS; j++) {
                // Profile 0 point 0 lands at y = 4. The last profile starts one row up, so its
                // point 0 lands at y = 3.
                assertEquals((float) (stored(x, j) / 2 + 100 * (x + 1)), data.getSample(x, GRID_ROWS - 1 - first - j),
                        "profile " + x + " point " + j);
            }
        }
        // Profile 0 covers y = 1..4, so y = 0 is empty. The last profile covers y = 0..3, so y = 4
        // is empty.
        assertEquals(0f, data.getSample(0, 0));
        assertEquals(0f, data.getSample(COLS - 1, GRID_ROWS - 1));
    }

    @Test
    void feetAndArcSecondsAreReadBackInMetres(@TempDir Path dir) throws Exception {
        DEMHandeler handler = convert(dir, 1);
        assertEquals(3, handler.getHorizontalUnits());
        assertEquals(0.3048f, handler.getScale());
        ElevationData data = read(dir.resolve("tiny.bt").toString());
        // stored(2, 0) = 44, so the elevation is 44 / 2 + 300 = 322.
        float elevation = stored(2, 0) / 2 + 300;
        // Heights take the vertical scale alone; the survey-foot factor goes to the grid spacing.
        assertEquals(elevation * 0.3048f, data.getSample(2, ROWS - 1), 1e-3f);
        // 60 feet over 3 columns is 20 feet, times 1200 / 3937 metres per survey foot, giving
        // about 6.096.
        assertEquals(60f / COLS * (1200f / 3937f), data.getGridSpacingX(), 1e-4f);

        // Unit code 3 is arc-seconds; here the heights come back unscaled.
        handler = convert(dir, 3);
        assertEquals(0, handler.getHorizontalUnits());
        assertEquals(500000 / 3600.0, handler.getLeftExtent());
        data = read(dir.resolve("tiny.bt").toString());
        assertEquals(elevation, data.getSample(2, ROWS - 1), 1e-3f);
        // 60 arc-seconds is 1/60 degree; over 3 columns at 111200 m per degree, that is about
        // 370.7.
        assertEquals(60f / 3600 / COLS * 111200, data.getGridSpacingX(), 1e-2f);
    }
}
