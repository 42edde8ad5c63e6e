package belvilin.vte.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import belvilin.vte.VTE;
import com.jogamp.opengl.awt.GLCanvas;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/**
 * Starts the program the way VTE.main does, on the sample .vte (run under xvfb-run), and reads the
 * triangle rate that the StatCounter prints for the frames the terrain model draws.
 */
class GUITest {

    private static final Pattern RATE = Pattern.compile("Aggregate triangle rate (\\S+) triangles/sec");

    @Test
    void drawsTheSampleTerrainThroughVTE() throws Exception {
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
            while (!m.reset(printed.toString()).find() && System.currentTimeMillis() < end) {
                Thread.sleep(250);
            }
            assertTrue(m.find(0), "no triangle rate printed:\n" + printed);
            assertTrue(m.group(1).matches(".*[1-9].*"), "no triangles drawn: " + m.group(0));
        } finally {
            System.setOut(out);
            EventQueue.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames()) {
                    if ("VTE".equals(f.getTitle())) {
                        GLCanvas c = (GLCanvas) ((javax.swing.JFrame) f).getContentPane().getComponent(0);
                        c.getAnimator().stop();
                        f.dispose();
                    }
                }
            });
        }
    }
}
