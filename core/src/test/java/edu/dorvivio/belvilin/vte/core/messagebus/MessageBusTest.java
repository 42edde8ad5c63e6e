/*
 * Checks the static MessageBus: a listener hears only the channel it was added on, and stops
 * hearing after removal, even removal from inside its own processEvent. sendMessage delivers
 * before it returns, since the first two tests assert straight after sending. The timed senders
 * deliver on another thread, so those tests sleep and then check that this thread has ended. Every
 * test uses its own channel names because the bus is static and the last two tests never remove
 * their listeners.
 */
package edu.dorvivio.belvilin.vte.core.messagebus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class MessageBusTest {

    /** Records "name:type" of every message it hears, and the thread it hears it on. */
    static class Recorder implements MessageListener {
        /**
         * Copy-on-write lists, because timer threads add to them while the test thread reads them.
         */
        final List<String> heard = new CopyOnWriteArrayList<String>();
        final List<Thread> threads = new CopyOnWriteArrayList<Thread>();

        @Override
        public void processEvent(Message<?> m) {
            // A Message made without a type arrives as "instant", as every expected list shows.
            heard.add(m.getName() + ":" + m.getType());
            threads.add(Thread.currentThread());
        }
    }

    @Test
    void listenersHearOnlyTheirChannelsUntilRemoved() {
        Recorder recorder = new Recorder();
        MessageBus.addListener(recorder, "busA");
        // Heard, even though only busB sent "two" and "three" came after removal.
        MessageBus.sendMessage(new Message<Object>("busA", "one", null));
        MessageBus.sendMessage(new Message<Object>("busB", "two", null));
        MessageBus.removeListener(recorder);
        MessageBus.sendMessage(new Message<Object>("busA", "three", null));
        assertEquals(List.of("one:instant"), recorder.heard);
    }

    @Test
    void listenerMayRemoveItselfWhileHearing() {
        // Removes itself while the bus is still delivering "one"; the bus must allow this, and the
        // other listener must still hear both messages.
        Recorder leaving = new Recorder() {
            @Override
            public void processEvent(Message<?> m) {
                super.processEvent(m);
                MessageBus.removeListener(this);
            }
        };
        Recorder staying = new Recorder();
        MessageBus.addListener(leaving, "busLeave");
        MessageBus.addListener(staying, "busLeave");
        MessageBus.sendMessage(new Message<Object>("busLeave", "one", null));
        MessageBus.sendMessage(new Message<Object>("busLeave", "two", null));
        assertEquals(List.of("one:instant"), leaving.heard);
        assertEquals(List.of("one:instant", "two:instant"), staying.heard);
    }

    @Test
    void fixRateMessageIsSentCountTimesAndItsTimerEnds() throws InterruptedException {
        Recorder recorder = new Recorder();
        MessageBus.addListener(recorder, "busRate");
        // An interval of 10 and a count of 3: exactly three ticks are expected, all within the 300
        // ms sleep.
        MessageBus.sendFixRateMessage(new Message<Object>("busRate", "tick", null), 10, 3);
        Thread.sleep(300);
        assertEquals(List.of("tick:instant", "tick:instant", "tick:instant"), recorder.heard);
        // The thread that delivered the first tick must have ended, not just be waiting.
        assertFalse(recorder.threads.get(0).isAlive(), "the timer thread is still running");
    }

    @Test
    void timeSequenceStartsNowAndStopsOnceLaterThenItsTimerEnds() throws InterruptedException {
        Recorder recorder = new Recorder();
        MessageBus.addListener(recorder, "busSeq");
        // The start message is delivered at once with type "start"; a "stop" follows once, 100
        // later.
        MessageBus.sendTimeSequenceMessage(new Message<Object>("busSeq", "moveUp", null), 100);
        assertEquals(List.of("moveUp:start"), recorder.heard);
        Thread.sleep(400);
        assertEquals(List.of("moveUp:start", "moveUp:stop"), recorder.heard);
        // The thread that delivered the stop message must have ended.
        assertFalse(recorder.threads.get(1).isAlive(), "the timer thread is still running");
    }
}
