package edu.dorvivio.belvilin.vte.core;

/**
 * Holds only string constants; subinterfaces hide ID and TYPE with their own, so each type's value
 * is its simple class name.
 */
public interface Module
{
    //<editor-fold defaultstate="collapsed" desc=" ID Info ">
    /**
     * The init method
     */
    static final String INIT = "init";

    /**
     * The destroy method
     */
    static final String DESTROY = "destroy";

    /**
     * The ID of this module
     */
    static final String ID = Module.class.getSimpleName();

    /**
     * The type of this module
     */
    static final String TYPE = Module.ID;
    //</editor-fold>

}
