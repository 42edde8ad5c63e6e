/*
 * A file loader for terrain that reads a file into the given elevation data and info objects; ID
 * holds the interface's simple name.
 */
package edu.dorvivio.belvilin.vte.core.loader.terrain;

import edu.dorvivio.belvilin.vte.core.datatypes.terrain.ElevationData;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.VTEInfo;
import edu.dorvivio.belvilin.vte.core.loader.FileLoader;

import java.io.File;

public interface TerrainFileLoader extends FileLoader {

	public static final String ID = TerrainFileLoader.class.getSimpleName();	
	
	public void read(ElevationData terrainData, VTEInfo info, File file);
}
