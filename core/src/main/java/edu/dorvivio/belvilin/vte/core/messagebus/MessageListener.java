/*
 * A callback that receives each message sent on a channel it is registered for.
 */
package edu.dorvivio.belvilin.vte.core.messagebus;

public interface MessageListener {

	public void processEvent(Message<?> m);
}
