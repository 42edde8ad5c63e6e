// Stand-in for the c5dem USGS DEM reader, with only the members the project calls.
package com.c5corp.c5dem;

import java.util.Arrays;

/**
 * Corners and elevation profiles (B records) of a USGS DEM file. Fixed 1024-block files are read
 * by position; files with line breaks are read as whitespace-separated fields.
 */
public class DemTable {

    private final PreciseUTMcoordPair[] corners = new PreciseUTMcoordPair[4];
    private final UtmCoordinatePairElev[][] table;
    private final String text;
    private final boolean blocks;
    private int pos;

    /**
     * @param filename the DEM file to read
     * @throws java.io.UncheckedIOException if the file cannot be read
     */
    public DemTable(String filename) {
        Dem dem = new Dem(filename);
        text = dem.text;
        blocks = text.indexOf('\n') < 0 && text.indexOf('\r') < 0;
        pos = dem.bStart;
        for (int i = 0; i < 4; i++) {       // A record bytes 547-738: SW, NW, NE, SE
            corners[i] = new PreciseUTMcoordPair(Dem.real(dem.a, 546 + 48 * i, 24),
                                                 Dem.real(dem.a, 570 + 48 * i, 24));
        }
        double zRes = Dem.real(dem.a, 840, 12);     // third of the x, y, z resolutions
        if (zRes == 0) {
            zRes = 1;
        }
        double yRes = Dem.real(dem.a, 828, 12);     // second of the x, y, z resolutions
        int profiles = dem.get_rows_and_columns()[1];
        table = new UtmCoordinatePairElev[profiles][];
        double[] northings = new double[profiles];
        for (int p = 0; p < profiles; p++) {
            pos = blocks ? (pos + 1023) / 1024 * 1024 : pos;    // each B record starts a block
            String[] head = new String[9];      // ids, m, n, first x, y, datum, min, max
            for (int k = 0; k < head.length; k++) {
                head[k] = next(k < 4 ? 6 : 24);
            }
            northings[p] = Dem.number(head[5]);
            double datum = Dem.number(head[6]);
            table[p] = new UtmCoordinatePairElev[(int) (Dem.number(head[2]) * Dem.number(head[3]))];
            for (int i = 0; i < table[p].length; i++) {
                table[p][i] = new UtmCoordinatePairElev((int) Math.round(Dem.number(next(6)) * zRes + datum));
            }
        }
        // Each profile starts at the row of its first northing, counted from the lowest one.
        double lowest = Arrays.stream(northings).min().orElse(0);
        int[] starts = new int[profiles];
        int rows = 0;
        for (int p = 0; p < profiles; p++) {
            starts[p] = (int) Math.round((northings[p] - lowest) / yRes);
            rows = Math.max(rows, starts[p] + table[p].length);
        }
        for (int p = 0; p < profiles; p++) {
            UtmCoordinatePairElev[] column = new UtmCoordinatePairElev[rows];
            System.arraycopy(table[p], 0, column, starts[p], table[p].length);
            table[p] = column;
        }
    }

    /**
     * Next field: in block mode the next {@code width} characters, skipping the pad at a block's
     * end when the field does not fit; otherwise the next whitespace-separated token.
     */
    private String next(int width) {
        if (blocks) {
            if (pos % 1024 + width > 1024) {
                pos = (pos / 1024 + 1) * 1024;
            }
            int start = Math.min(pos, text.length());
            pos += width;
            return text.substring(start, Math.min(pos, text.length()));
        }
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        int start = pos;
        while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return text.substring(start, pos);
    }

    public PreciseUTMcoordPair getSWcorner() {
        return corners[0];
    }

    public PreciseUTMcoordPair getNWcorner() {
        return corners[1];
    }

    public PreciseUTMcoordPair getNEcorner() {
        return corners[2];
    }

    public PreciseUTMcoordPair getSEcorner() {
        return corners[3];
    }

    /** @return elevations indexed [profile][row], row 0 the southernmost; null where a profile has no point */
    public UtmCoordinatePairElev[][] getTable() {
        return table;
    }
}
