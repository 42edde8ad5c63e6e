/*
 * Loads an image file through ImageIO into a TextureData as four byte bands per pixel: red, green,
 * blue and alpha. MODULE_INFO registers the loader under its class name with its extension list,
 * which the factories match filenames against. Only the overlap of image and texture is copied, so
 * a larger image is cropped and a smaller one leaves the rest of the texture as it was.
 */
package edu.dorvivio.belvilin.vte.core.loader.image;

import edu.dorvivio.belvilin.vte.core.datatypes.terrain.TextureData;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.VTEInfo;
import edu.dorvivio.belvilin.vte.core.loader.FileLoaderInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Loads png, jpg, bmp and gif textures through javax.imageio as RGBA bytes; an image larger than
 * the texture is cropped.
 */
public class ImageIOFileLoader implements ImageFileLoader {
    protected static String[] extensionList = {"png", "jpg", "bmp", "gif"};
    public static final String ID = ImageIOFileLoader.class.getSimpleName();
    public static final String TYPE = ImageFileLoader.ID;

    public static final FileLoaderInfo<ImageIOFileLoader> MODULE_INFO = new FileLoaderInfo<ImageIOFileLoader>() {

        @Override
        protected void setInfo() {
            name = ImageIOFileLoader.ID;
            description = "Image file";
            moduleClass = ImageIOFileLoader.class;
            extensionList = ImageIOFileLoader.extensionList;
            supported = true;
        }

    };

    @Override
    public void read(TextureData data, VTEInfo info, File f) {
        System.out.printf("Reading texture file...");
        BufferedImage image;
        try {
            image = ImageIO.read(f);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        int width = Math.min(image.getWidth(), data.getWidth());
        int height = Math.min(image.getHeight(), data.getHeight());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // getRGB returns packed ARGB whatever the file's own layout; for 0x80FF2010 the
                // bands get 0xFF, 0x20, 0x10 and 0x80.
                int argb = image.getRGB(x, y);
                data.putSample(x, y, 0, (byte) (argb >> 16));
                data.putSample(x, y, 1, (byte) (argb >> 8));
                data.putSample(x, y, 2, (byte) argb);
                data.putSample(x, y, 3, (byte) (argb >>> 24));
            }
        }
        System.out.println("done");
    }
}
