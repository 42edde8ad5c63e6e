package edu.dorvivio.belvilin.vte.core.loader.image;

import edu.dorvivio.belvilin.vte.core.loader.FileLoaderInfo;

/**
 * Picks the image loader for a file by its extension.
 */
public class ImageFileLoaderFactory {

    public static ImageFileLoader getLoader(String filename) {
        // Only the ImageIO module is offered, so any other extension gives null.
        return FileLoaderInfo.getLoader(filename, ImageIOFileLoader.MODULE_INFO);
    }
}
