/*
 * File loader type for images: read fills a TextureData from a file, using the layout held in
 * VTEInfo; ID is the interface's simple name.
 */
package edu.dorvivio.belvilin.vte.core.loader.image;

import edu.dorvivio.belvilin.vte.core.datatypes.terrain.TextureData;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.VTEInfo;
import edu.dorvivio.belvilin.vte.core.loader.FileLoader;

import java.io.File;

public interface ImageFileLoader extends FileLoader {

    public void read(TextureData data, VTEInfo info, File f);

    public static final String ID = ImageFileLoader.class.getSimpleName();
}
