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
		System.out.println(new StringBuilder().append("Using java.library.path = ").append(System.getProperty("java.library.path")).toString());
		// GUI construction is queued onto the AWT event dispatch thread, so Swing components are
		// created off the main thread.
		EventQueue.invokeLater(new Runnable() {
			// The anonymous class keeps its own reference to the startup arguments.
			String[] arguments = args;

			@Override
			public void run() {
				new GUI(arguments);
			}
		});
	}

}
