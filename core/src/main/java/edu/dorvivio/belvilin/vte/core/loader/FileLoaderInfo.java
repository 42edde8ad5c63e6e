/*
 * Module description for a file loader that adds a list of file extensions, which subclasses fill
 * in. The static getLoader picks a module by the file's extension and builds a new loader through
 * reflection.
 */
package edu.dorvivio.belvilin.vte.core.loader;

import edu.dorvivio.belvilin.vte.core.ModuleInfo;

import java.util.Arrays;

public abstract class FileLoaderInfo<E extends FileLoader> extends ModuleInfo<E> {
    protected String[] extensionList;

    public FileLoaderInfo() {
    }

    public String[] getExtensionList() {
        return extensionList;
    }

    /**
     * A new loader of the first module whose extension list holds the file's extension, or null.
     */
    @SafeVarargs
    public static <L extends FileLoader> L getLoader(String filename, FileLoaderInfo<? extends L>... modules) {
        // Takes the text after the last dot and lower-cases it, so "Map.BT" gives "bt"; a name
        // with no dot is used whole.
        String extension = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
        for (FileLoaderInfo<? extends L> module : modules) {
            if (Arrays.asList(module.getExtensionList()).contains(extension)) {
                try {
                    return module.getModuleClass().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }
}
