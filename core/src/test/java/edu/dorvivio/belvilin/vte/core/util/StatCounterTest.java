/*
 * Feeds StatCounter five frame batches whose triangle totals together pass the int range. It
 * captures what the counter prints to standard output and checks that the aggregate triangle rate
 * stays within a factor of two of the average rate.
 */
package edu.dorvivio.belvilin.vte.core.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.dorvivio.belvilin.vte.core.messagebus.Message;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageBus;
import edu.dorvivio.belvilin.vte.core.model.TerrainModel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class StatCounterTest {

    /** The number printed after label. */
    private static double rate(String printed, String label) throws Exception {
        // Takes the token between the label and "triangles/sec". If the label is missing, the
        // assert fails and shows the whole printout.
        Matcher m = Pattern.compile(label + " (\\S+) triangles/sec").matcher(printed);
        assertTrue(m.find(), printed);
        // The default locale's number format reads grouping separators, so in an English locale
        // "1,234,567.5" parses to 1234567.5.
        return NumberFormat.getNumberInstance().parse(m.group(1)).doubleValue();
    }

    @Test
    void aggregateTriangleRateHoldsPastTwoBillionTriangles() throws Exception {
        StatCounter counter = new StatCounter();
        counter.processEvent(new Message<Object>(TerrainModel.ID, "init", "big"));
        counter.setWarmupTime(0);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so every line the counter prints reaches the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            counter.count(0, 1);            // starts the warm-up
            Thread.sleep(5);
            counter.count(0, 1);            // ends it
            Thread.sleep(1100);
            counter.count(0, 1);            // one calibration batch of over a second: 3 frames a sample
            for (int i = 0; i < 5; i++) {   // five samples of a billion triangles each
                Thread.sleep(20);
                // After the third batch the running total, 3,000,000,000, is already past
                // Integer.MAX_VALUE of 2,147,483,647.
                counter.count(1000000000, 3);
            }
        } finally {
            System.setOut(out);
            // Taken off the bus so that messages sent by later tests do not reach this counter.
            MessageBus.removeListener(counter);
        }
        double aggregate = rate(printed.toString(), "Aggregate triangle rate");
        double average = rate(printed.toString(), "Average triangle rate");
        // A factor of two either way leaves room for timing jitter, but still fails if the
        // aggregate strays far from the per-sample average.
        assertTrue(aggregate > average / 2 && aggregate < average * 2, aggregate + " against " + average);
    }
}
