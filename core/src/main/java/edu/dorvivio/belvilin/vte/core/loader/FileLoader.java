/*
 * Module type shared by file loaders; ID is the interface's simple name.
 */
package edu.dorvivio.belvilin.vte.core.loader;

import edu.dorvivio.belvilin.vte.core.Module;

public interface FileLoader extends Module {

    public static final String ID = FileLoader.class.getSimpleName();
}
