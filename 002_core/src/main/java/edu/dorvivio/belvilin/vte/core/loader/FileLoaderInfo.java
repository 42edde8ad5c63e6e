package edu.dorvivio.belvilin.vte.core.loader;

import edu.dorvivio.belvilin.vte.core.ModuleInfo;

/**
 * Describes one loader module; subclasses fill extensionList, which stays null otherwise.
 */
public abstract class FileLoaderInfo<E extends FileLoader> extends ModuleInfo<E> {
    protected String[] extensionList;

    public FileLoaderInfo() {
    }

    public String[] getExtensionList() {
        return extensionList;
    }
}
