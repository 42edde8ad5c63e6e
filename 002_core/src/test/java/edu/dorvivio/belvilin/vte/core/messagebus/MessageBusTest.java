package edu.dorvivio.belvilin.vte.core.messagebus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class MessageBusTest {

    /** Records "name:type" of every message it hears. */
    static class Recorder implements MessageListener {
        final List<String> heard = new CopyOnWriteArrayList<String>();

        @Override
        public void processEvent(Message<?> m) {
            heard.add(m.getName() + ":" + m.getType());
        }
    }

    @Test
    void listenersHearOnlyTheirChannelsUntilRemoved() {
        Recorder recorder = new Recorder();
        MessageBus.addListener(recorder, "busA");
        MessageBus.sendMessage(new Message<Object>("busA", "one", null));
        MessageBus.sendMessage(new Message<Object>("busB", "two", null));
        MessageBus.removeListener(recorder);
        MessageBus.sendMessage(new Message<Object>("busA", "three", null));
        assertEquals(List.of("one:instant"), recorder.heard);
    }

    @Test
    void fixRateMessageIsSentCountTimes() throws InterruptedException {
        Recorder recorder = new Recorder();
        MessageBus.addListener(recorder, "busRate");
        MessageBus.sendFixRateMessage(new Message<Object>("busRate", "tick", null), 10, 3);
        Thread.sleep(300);
        assertEquals(List.of("tick:instant", "tick:instant", "tick:instant"), recorder.heard);
    }

    @Test
    void timeSequenceStartsNowAndStopsOnceLater() throws InterruptedException {
        Recorder recorder = new Recorder();
        MessageBus.addListener(recorder, "busSeq");
        MessageBus.sendTimeSequenceMessage(new Message<Object>("busSeq", "moveUp", null), 100);
        assertEquals(List.of("moveUp:start"), recorder.heard);
        Thread.sleep(400);
        assertEquals(List.of("moveUp:start", "moveUp:stop"), recorder.heard);
    }
}
