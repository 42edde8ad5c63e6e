/*
 * Starts the program through VTE.main on the sample terrain file, waits for a nonzero triangle
 * rate on standard output, then feeds key events to the canvas and checks which TerrainModel
 * messages reach the message bus. Standard output is swapped for a stream that copies every byte
 * to the console and to a buffer, and the finally block restores it, stops the canvas animator and
 * disposes the window. canvas() locates the window by title and runs on the event thread.
 */
package belvilin.vte.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import belvilin.vte.VTE;
import com.jogamp.opengl.awt.GLCanvas;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageBus;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageListener;
import edu.dorvivio.belvilin.vte.core.model.TerrainModel;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * Starts the program the way VTE.main does, on the sample .vte (run under xvfb-run), reads the
 * triangle rate that the StatCounter prints for the frames the terrain model draws, and presses keys.
 */
class GUITest {

    /**
     * The rate is captured as any non-space text, so it is checked for a nonzero digit rather than
     * parsed.
     */
    private static final Pattern RATE = Pattern.compile("Aggregate triangle rate (\\S+) triangles/sec");

    @Test
    void drawsTheSampleTerrainThroughVTE() throws Exception {
        // Without a display the test is skipped, not failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display: run under xvfb-run");
        File vte = new File("../data/sample.vte").getCanonicalFile();
        assertTrue(vte.isFile(), vte + " missing");
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                out.write(b);
                printed.write(b);
            }
        }, true));
        try {
            VTE.main(new String[] {vte.getPath()});
            Matcher m = RATE.matcher("");
            long end = System.currentTimeMillis() + 120_000;
            // Polls every 250 ms for up to 120 seconds, each time rescanning the whole buffer from
            // its start.
            while (!m.reset(printed.toString()).find() && System.currentTimeMillis() < end) {
                Thread.sleep(250);
            }
            // find(0) searches the last input again from the start, so group() is usable after the
            // loop ends with a match.
            assertTrue(m.find(0), "no triangle rate printed:\n" + printed);
            // "0.0" fails here, while "1520.3" passes.
            assertTrue(m.group(1).matches(".*[1-9].*"), "no triangles drawn: " + m.group(0));

            // J is held (its auto-repeat ignored) until released; I is a step a press.
            final List<String> sent = new ArrayList<>();
            MessageListener listener = message -> sent.add(message.getName() + " " + message.getType());
            MessageBus.addListener(listener, TerrainModel.ID);
            EventQueue.invokeAndWait(() -> {
                GLCanvas c = canvas();
                // The repeated J press stands in for auto-repeat, so only one start message is
                // expected for it.
                for (int[] key : new int[][] {{KeyEvent.KEY_PRESSED, KeyEvent.VK_J}, {KeyEvent.KEY_PRESSED, KeyEvent.VK_J},
                                              {KeyEvent.KEY_RELEASED, KeyEvent.VK_J}, {KeyEvent.KEY_PRESSED, KeyEvent.VK_I}}) {
                    KeyEvent e = new KeyEvent(c, key[0], 0, 0, key[1], KeyEvent.CHAR_UNDEFINED);
                    // Calls the first key listener directly, so keyboard focus does not matter.
                    if (key[0] == KeyEvent.KEY_PRESSED) c.getKeyListeners()[0].keyPressed(e);
                    else c.getKeyListeners()[0].keyReleased(e);
                }
            });
            MessageBus.removeListener(listener);
            assertEquals(List.of(TerrainModel.ROTATE_Y_PLUS + " start", TerrainModel.ROTATE_Y_PLUS + " stop",
                                 TerrainModel.ROTATE_X_PLUS + " instant"), sent);
        } finally {
            System.setOut(out);
            EventQueue.invokeAndWait(() -> {
                GLCanvas c = canvas();
                // The canvas is null when no window opened, for example after an early failure.
                if (c != null) {
                    c.getAnimator().stop();
                    SwingUtilities.getWindowAncestor(c).dispose();
                }
            });
        }
    }

    /** The drawing of the window that VTE opened. */
    private static GLCanvas canvas() {
        for (Frame f : Frame.getFrames()) {
            // isDisplayable skips VTE frames that have already been disposed.
            if ("VTE".equals(f.getTitle()) && f.isDisplayable()) {
                // Relies on the canvas being the first component of the content pane.
                return (GLCanvas) ((JFrame) f).getContentPane().getComponent(0);
            }
        }
        return null;
    }
}
