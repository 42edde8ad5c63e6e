/*
 * Parses a .vte properties file into a VTEInfo: a null file is rejected, the properties are
 * loaded, then two filenames and five integer sizes are copied across. Every read failure, missing
 * key or unparsable number becomes an InvalidFileException that names the file; getNumber goes
 * through getValue, so both share the missing-key check and the trimming.
 */
package edu.dorvivio.belvilin.vte.core.loader;

import edu.dorvivio.belvilin.vte.core.datatypes.terrain.VTEInfo;
import edu.dorvivio.belvilin.vte.core.exceptions.FilenameNullException;
import edu.dorvivio.belvilin.vte.core.exceptions.InvalidFileException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Reads a .vte terrain description: a properties file naming the elevation and texture files
 * (relative to its own folder), the block size and the sizes of both.
 */
public class VTEFileLoader {

    public static VTEInfo read(File file) throws FilenameNullException, InvalidFileException {
        if (file == null) {
            throw new FilenameNullException("No terrain file given");
        }
        Properties properties = new Properties();
        // Try-with-resources closes the reader even when load fails; the IOException is wrapped so
        // callers handle one exception type.
        try (Reader reader = new FileReader(file)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new InvalidFileException("Cannot read " + file, e);
        }

        VTEInfo info = new VTEInfo();
        info.setFilename(file.getPath());
        info.setDemSourceFilename(getValue(properties, file, "demSourceFilename"));
        info.setTextureSourceFilename(getValue(properties, file, "textureSourceFilename"));
        // Keys are read in this order, so the first missing or bad key stops the read and is the
        // one reported.
        info.setBlockSize(getNumber(properties, file, "blockSize"));
        info.setDemWidth(getNumber(properties, file, "demWidth"));
        info.setDemHeight(getNumber(properties, file, "demHeight"));
        info.setTextureWidth(getNumber(properties, file, "textureWidth"));
        info.setTextureHeight(getNumber(properties, file, "textureHeight"));
        return info;
    }

    private static String getValue(Properties properties, File file, String key) throws InvalidFileException {
        String value = properties.getProperty(key);
        if (value == null) {
            throw new InvalidFileException(file + ": missing " + key);
        }
        // Properties keeps trailing spaces in a value, so "blockSize = 64 " would not parse
        // without the trim; with it the value is 64.
        return value.trim();
    }

    private static int getNumber(Properties properties, File file, String key) throws InvalidFileException {
        try {
            return Integer.parseInt(getValue(properties, file, key));
        } catch (NumberFormatException e) {
            throw new InvalidFileException(file + ": " + key + " is not a number", e);
        }
    }
}
