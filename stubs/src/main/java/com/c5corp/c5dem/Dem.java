// Stand-in for the c5dem USGS DEM reader, with only the members the project calls.
package com.c5corp.c5dem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Header (A record) of a USGS DEM file: the first 1024-character block, or the first line if a
 * line break comes before that.
 */
public class Dem {

    /** Whole file text; the A record is {@code a}, the B records follow at {@code bStart}. */
    final String text;
    final String a;
    final int bStart;

    /**
     * @param filename the DEM file to read
     * @throws UncheckedIOException if the file cannot be read
     */
    public Dem(String filename) {
        try {
            text = Files.readString(Path.of(filename), StandardCharsets.ISO_8859_1).stripTrailing();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        int nl = text.indexOf('\n');
        bStart = (nl >= 0 && nl < 1024) ? nl + 1 : Math.min(1024, text.length());
        a = String.format("%-1024s", text.substring(0, bStart).replaceAll("[\r\n]", ""));
    }

    /** @return {rows, columns} of the DEM (A record, bytes 853-864); columns is the profile count */
    public short[] get_rows_and_columns() {
        return new short[] {(short) real(a, 852, 6), (short) real(a, 858, 6)};
    }

    /** @return ground planimetric unit code (bytes 529-534): 0 radians, 1 feet, 2 metres, 3 arc-seconds */
    public short get_planimetric_unit() {
        return (short) real(a, 528, 6);
    }

    /** @return planimetric zone code (bytes 163-168) */
    public short get_planimetric_zone() {
        return (short) real(a, 162, 6);
    }

    /** @return elevation unit code (bytes 535-540): 1 feet, 2 metres */
    public short get_elevation_unit() {
        return (short) real(a, 534, 6);
    }

    /** Real field (Fortran D, E or F format) of the given width at a 0-based position. */
    static double real(String s, int pos, int width) {
        return number(s.substring(pos, Math.min(pos + width, s.length())));
    }

    /** Parses a Fortran number, D exponents included; blank reads as 0. */
    static double number(String field) {
        String t = field.trim().replace('D', 'E').replace('d', 'E');
        return t.isEmpty() ? 0 : Double.parseDouble(t);
    }
}
