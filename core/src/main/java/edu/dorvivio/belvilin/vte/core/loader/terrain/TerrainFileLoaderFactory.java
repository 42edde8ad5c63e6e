package edu.dorvivio.belvilin.vte.core.loader.terrain;

import edu.dorvivio.belvilin.vte.core.loader.FileLoaderInfo;

/**
 * Picks the terrain loader for a file by its extension.
 */
public class TerrainFileLoaderFactory {

    /**
     * The choice is delegated to FileLoaderInfo, with BTFileLoader's module info passed along with
     * the filename.
     */
    public static TerrainFileLoader getLoader(String filename) {
        return FileLoaderInfo.getLoader(filename, BTFileLoader.MODULE_INFO);
    }
}
