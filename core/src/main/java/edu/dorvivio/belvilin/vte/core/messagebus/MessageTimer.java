package edu.dorvivio.belvilin.vte.core.messagebus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one Action repeatedly, from startEvent until stopEvent, on a daemon timer thread.
 */
public class MessageTimer {

	/**
	 * Work repeated by the timer; made as an inner instance of the timer that runs it.
	 */
	public abstract class Action {
		public abstract void exec();
	}

	/**
	 * All actions of one MessageTimer share this thread, so a slow exec delays the next run.
	 */
	private final Timer timer = new Timer(true);
	private TimerTask task = null;

	/**
	 * Runs action now and then every delay milliseconds; a running action is stopped first.
	 */
	public synchronized void startEvent(final Action action, int delay) {
		stopEvent();
		task = new TimerTask() {
			@Override
			public void run() {
				action.exec();
			}
		};
		timer.scheduleAtFixedRate(task, 0, delay);
	}

	public synchronized void stopEvent() {
		if (task != null) {
			// A run already in progress finishes; only later runs are cancelled.
			task.cancel();
			task = null;
		}
	}

	public synchronized boolean isTimerStarted() {
		return task != null;
	}
}
