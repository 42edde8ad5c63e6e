package belvilin.vte;

import java.awt.EventQueue;

import belvilin.vte.gui.GUI;

public class VTE {

	public VTE() {
		super();
	}

	/**
	 * Prints the native library path, creates GUI
	 * 
	 * @param args
	 *            arguments passed to program, handed on to the GUI
	 */

	public static void main(final String[] args) {
		System.out.println("Using java.library.path = " + System.getProperty("java.library.path"));
		// GUI construction is queued onto the AWT event dispatch thread, so Swing components are
		// created off the main thread.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new GUI(args);
			}
		});
	}

}
