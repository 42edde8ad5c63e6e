package edu.dorvivio.belvilin.vte.core;

/**
 * Describes a module class; subclasses fill the fields in setInfo(), which the constructor runs,
 * and may override isSupported() to ask the current hardware.
 */
public abstract class ModuleInfo<E> {
    protected String name;
    protected String description;
    protected Class<E> moduleClass;
    protected boolean supported;

    public ModuleInfo() {
        // This runs before a subclass's own field initializers, so setInfo() can rely only on the
        // fields declared in this class.
        setInfo();
    }

    /**
     * Sets name, description, moduleClass and supported.
     */
    protected abstract void setInfo();

    public boolean isSupported() {
        return supported;
    }

    public Class<E> getModuleClass() {
        return moduleClass;
    }
}
