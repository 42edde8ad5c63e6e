package edu.dorvivio.belvilin.vte.core.views;

import edu.dorvivio.belvilin.vte.core.Module;

/**
 * Es una vista. Cualquier interfaz implementada debe de ser una vista.
 */
public interface View extends Module {
	/** ID de la vista */
	public static final String ID = View.class.getSimpleName();
	
	/** Anuncio de eventos */
	public static final String NEW = "new";
	/**
	 * These message names announce the start and stop of a view.
	 */
	public static final String START = "start";
	public static final String STOP = "stop";
}
