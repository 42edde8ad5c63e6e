package edu.dorvivio.belvilin.vte.core.messagebus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static publish/subscribe hub; two maps link each listener to its channels and each channel to
 * its listeners.
 */
public class MessageBus {

	private static Map<MessageListener, List<String>> listenerRegistry = new HashMap<MessageListener, List<String>>();
	private static Map<String, List<MessageListener>> channelRegistry = new HashMap<String, List<MessageListener>>();

	/**
	 * Registering the same listener twice on a channel adds it twice, so it receives each message
	 * twice.
	 */
	public synchronized static void addListener(MessageListener listener, String channel) {
		registerChannelToListner(channel, listener);
		registerListenerToChannel(listener, channel);
	}

	public synchronized static void removeListener(MessageListener listener) {
		// Throws NullPointerException if the listener was never added.
		for (String channel : listenerRegistry.get(listener)) {
			channelRegistry.get(channel).remove(listener);
		}
		listenerRegistry.remove(listener);
	}

	public synchronized static void sendMessage(Message<?> m) {
		String channel = m.getChannel();
		if (channelRegistry.containsKey(channel)) {
			for (MessageListener l : channelRegistry.get(channel)) {
				// Iterates a snapshot, so a listener may add or remove listeners as it is called.
				// Delivery happens synchronously on the caller's thread while holding the class
				// lock, so a listener that blocks stalls every other bus call.
				l.processEvent(m);
			}
		} else {
			return;
		}
	}

	private final static void registerListenerToChannel(MessageListener listener, String channel) {
		List<MessageListener> list = null;
		if (channelRegistry.containsKey(channel)) {
			list = channelRegistry.get(channel);
		} else {
			list = new CopyOnWriteArrayList<MessageListener>();
			channelRegistry.put(channel, list);
		}
		list.add(listener);
	}

	private final static void registerChannelToListner(String channel, MessageListener listener) {
		List<String> list = null;
		if (listenerRegistry.containsKey(listener)) {
			list = listenerRegistry.get(listener);
		} else {
			list = new Vector<String>();
			listenerRegistry.put(listener, list);
		}
		list.add(channel);
	}

	/**
	 * Sends m count times, every delay milliseconds, starting immediately; each call creates its
	 * own Timer thread, which ends after the last send.
	 */
	public static void sendFixRateMessage(final Message<?> m, int delay, final int count) {

		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			int sent = 0;

			public void run() {
				if (sent < count) {
					MessageBus.sendMessage(m);
					sent++;
				} else {
					timer.cancel();
				}
			}
		};

		if (task != null) {
			timer.scheduleAtFixedRate(task, 0, delay);
		}
	}
 
	public static void sendTimeSequenceMessage(final Message<?> m, int delay) {
		
		// Only an instant message yields start and stop messages; for any other type these are
		// null, and sendMessage then throws.
		Message<?> startMsg = m.getStartMsg();
		final Message<?> stopMsg = m.getStopMsg();
		MessageBus.sendMessage(startMsg);

		final Timer timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
					MessageBus.sendMessage(stopMsg);
					timer.cancel();
			}
		};

		if (task != null) {
			// Sends the stop message once, delay milliseconds after the start; the timer's thread
			// then ends.
			timer.schedule(task, delay);
		}
	}
}
