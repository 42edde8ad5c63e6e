// Stand-in for the c5dem USGS DEM reader, with only the members the project calls.
package com.c5corp.c5dem;

/**
 * One elevation point of a DEM profile.
 */
public class UtmCoordinatePairElev {

    private final int elevation;

    UtmCoordinatePairElev(int elevation) {
        this.elevation = elevation;
    }

    /** @return stored value times z resolution plus the profile's local datum elevation */
    public int getElevation() {
        return elevation;
    }
}
