/*
 * An immutable message that carries a channel, a name, a type and a typed value. Its delay and
 * repeat count are 1 unless the six-argument constructor sets them. The three-argument constructor
 * marks the message as instant, and only such messages can produce the start and stop copies that
 * MessageBus sends around a timed sequence.
 */
package edu.dorvivio.belvilin.vte.core.messagebus;

public final class Message<T> {

	public static final String MSG_START = "start";
	public static final String MSG_STOP = "stop";
	public static final String MSG_INSTANT = "instant";
	public static final String MSG_AUTO_REPEAT = "repeat";

	private final String channel;
	private final String name;
	private final String type;
	private int delay = 1;
	private int count = 1;
	private final T value;

	public Message(String channel, String name, String type, int delay, int count, T value) {
		this.channel = channel;
		this.name = name;
		this.type = type;
		this.value = value;
		this.delay = delay;
		this.count = count;
	}

	public Message(String channel, String name, String type, T value) {
		this.channel = channel;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public Message(String channel, String name, T value) {
		this.channel = channel;
		this.name = name;
		this.type = MSG_INSTANT;
		this.value = value;
	}

	public final String getName() {
		return name;
	}

	public final T getValue() {
		return value;
	}

	public String getChannel() {
		return channel;
	}

	public String getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public int getDelay() {
		return delay;
	}

	public Message<T> getStartMsg() {
		// The identity check matches only when type is the MSG_INSTANT constant itself, as the
		// three-argument constructor sets it. Any other type returns null.
		if (type == MSG_INSTANT) {
			return new Message<T>(channel, name, MSG_START, value);
		} else {
			return null;
		}
	}
	
	public Message<T> getStopMsg() {
		// Follows the same rule as getStartMsg. The copy carries MSG_STOP, and its delay and count
		// are 1.
		if (type == MSG_INSTANT) {
			return new Message<T>(channel, name, MSG_STOP, value);
		} else {
			return null;
		}
	}
}
