// Stand-in for the c5dem USGS DEM reader, with only the members the project calls.
package com.c5corp.c5dem;

/**
 * Ground coordinate pair (easting, northing) of a DEM corner.
 */
public class PreciseUTMcoordPair {

    private final double easting;
    private final double northing;

    PreciseUTMcoordPair(double easting, double northing) {
        this.easting = easting;
        this.northing = northing;
    }

    public double getEasting() {
        return easting;
    }

    public double getNorthing() {
        return northing;
    }
}
