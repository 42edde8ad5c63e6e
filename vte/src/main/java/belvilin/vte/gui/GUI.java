/*
 * Builds the viewer window: a GL2 canvas whose callbacks set the projection and, on each frame,
 * draw the camera, its light and the terrain model through the JOGL 1 GL that GLBridge exposes.
 * Keys, menu items and the command-line path act on the camera, model and renderers only by
 * sending MessageBus messages, and the keyboard looks them up in the static KEYS table. The
 * Animator drives repaints from the end of construction until the window closes. A DEM import
 * converts the file to .bt beside it but does not load it.
 */
package belvilin.vte.gui;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.util.Animator;

import edu.dorvivio.belvilin.vte.core.Module;
import edu.dorvivio.belvilin.vte.core.camera.Camera;
import edu.dorvivio.belvilin.vte.core.camera.CameraFactory;
import edu.dorvivio.belvilin.vte.core.loader.terrain.DEMHandeler;
import edu.dorvivio.belvilin.vte.core.messagebus.Message;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageBus;
import edu.dorvivio.belvilin.vte.core.model.GeoMipMapTerrainModel;
import edu.dorvivio.belvilin.vte.core.model.TerrainModel;
import edu.dorvivio.belvilin.vte.core.renderer.Renderer;
import edu.dorvivio.belvilin.vte.core.util.StatCounter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.media.opengl.GL;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileNameExtensionFilter;

import jogl.bridge.GLBridge;

/**
 * The viewer window: a GLCanvas driven by an Animator that draws the camera, its light and a
 * GeoMipMap terrain model, with File and View menus and keyboard control over the message bus.
 */
public class GUI {

    /** Near clipping plane, as the model assumes; with a 90 degree horizontal fov, right = near. */
    private static final double NEAR = 1.0;
    /** Far clipping plane, beyond any terrain. */
    private static final double FAR = 1.0e6;

    /**
     * Key code to {channel, message name, type}: held keys send start on press and stop on
     * release, the others an instant a press.
     */
    private static final Map<Integer, String[]> KEYS = new HashMap<Integer, String[]>();

    static {
        // Camera moves and turns last only while their key is down, as do the model's Y-axis
        // turns; the remaining model keys act once per press.
        key(Camera.ID, Message.MSG_START, KeyEvent.VK_W, Camera.MOVE_FORWARD, KeyEvent.VK_S, Camera.MOVE_BACKWARD,
            KeyEvent.VK_A, Camera.MOVE_LEFT, KeyEvent.VK_D, Camera.MOVE_RIGHT,
            KeyEvent.VK_R, Camera.MOVE_UP, KeyEvent.VK_F, Camera.MOVE_DOWN,
            KeyEvent.VK_UP, Camera.ROTATE_UP, KeyEvent.VK_DOWN, Camera.ROTATE_DOWN,
            KeyEvent.VK_LEFT, Camera.ROTATE_LEFT, KeyEvent.VK_RIGHT, Camera.ROTATE_RIGHT,
            KeyEvent.VK_Q, Camera.ROLL_LEFT, KeyEvent.VK_E, Camera.ROLL_RIGHT);
        key(TerrainModel.ID, Message.MSG_START,
            KeyEvent.VK_J, TerrainModel.ROTATE_Y_PLUS, KeyEvent.VK_L, TerrainModel.ROTATE_Y_MINUS);
        key(TerrainModel.ID, Message.MSG_INSTANT,
            KeyEvent.VK_I, TerrainModel.ROTATE_X_PLUS, KeyEvent.VK_K, TerrainModel.ROTATE_X_MINUS,
            KeyEvent.VK_U, TerrainModel.ROTATE_Z_PLUS, KeyEvent.VK_O, TerrainModel.ROTATE_Z_MINUS,
            KeyEvent.VK_NUMPAD4, TerrainModel.MOVE_X_MINUS, KeyEvent.VK_NUMPAD6, TerrainModel.MOVE_X_PLUS,
            KeyEvent.VK_NUMPAD8, TerrainModel.MOVE_Y_PLUS, KeyEvent.VK_NUMPAD2, TerrainModel.MOVE_Y_MINUS,
            KeyEvent.VK_NUMPAD9, TerrainModel.MOVE_Z_PLUS, KeyEvent.VK_NUMPAD3, TerrainModel.MOVE_Z_MINUS);
    }

    /** Adds pairs of (key code, message name) on one channel, sent as type, to the key table. */
    private static void key(String channel, String type, Object... pairs) {
        // pairs alternates key code and message name, so it needs an even length. A later entry
        // for the same key code replaces an earlier one.
        for (int i = 0; i < pairs.length; i += 2) {
            KEYS.put((Integer) pairs[i], new String[] {channel, (String) pairs[i + 1], type});
        }
    }

    private final Camera camera = CameraFactory.getCurrentCamera();
    private final TerrainModel model = new GeoMipMapTerrainModel();
    private final JFrame frame = new JFrame("VTE");
    /** Held keys currently down, so auto-repeated presses do not restart the movement. */
    private final Set<Integer> held = new HashSet<Integer>();

    /**
     * Builds and shows the window, starts the animator and opens args[0] as a .vte file if given.
     */
    public GUI(String[] args) {
        // Loaded now so its bus listener hears the first "init" and measures from the start.
        StatCounter.getInstance();
        // The canvas asks for the GL2 profile because GLBridge wraps a GL2.
        final GLCanvas canvas = new GLCanvas(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
        canvas.addGLEventListener(new GLEventListener() {
            public void init(GLAutoDrawable d) {
                // GLBridge.current is called in every callback so that the bridged GL is the
                // current JOGL 1 GL on the thread running it. It is rebuilt if the drawable's GL2
                // object changes.
                GL gl = GLBridge.current(d.getGL().getGL2());
                camera.init(gl);
                camera.getLight().init(gl);
                model.init(gl);
            }

            public void reshape(GLAutoDrawable d, int x, int y, int width, int height) {
                GL gl = GLBridge.current(d.getGL().getGL2());
                gl.glViewport(0, 0, width, height);
                gl.glMatrixMode(GL.GL_PROJECTION);
                gl.glLoadIdentity();
                // right = 1.0 * tan(45°) = 1.0, which gives the 90-degree horizontal field. top
                // keeps the window's aspect ratio, so 800 x 600 gives top = 0.75. Math.max keeps a
                // zero width from dividing by zero.
                double right = NEAR * Math.tan(Math.toRadians(45.0));
                double top = right * height / Math.max(width, 1);
                gl.glFrustum(-right, right, -top, top, NEAR, FAR);
                // The matrix mode is left at MODELVIEW, which display relies on when its
                // glLoadIdentity resets the view every frame.
                gl.glMatrixMode(GL.GL_MODELVIEW);
                MessageBus.sendMessage(new Message<Integer>(TerrainModel.ID, TerrainModel.WINDOW_HEIGHT, height));
            }

            public void display(GLAutoDrawable d) {
                GL gl = GLBridge.current(d.getGL().getGL2());
                gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
                gl.glLoadIdentity();
                // The camera draws first, then its light, then the model, all starting from the
                // freshly reset modelview matrix.
                camera.render(gl);
                camera.getLight().render(gl);
                model.render(gl);
            }

            public void dispose(GLAutoDrawable d) {
            }
        });
        canvas.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                String[] k = KEYS.get(e.getKeyCode());
                if (k == null) return;
                // Instant keys send on every press, auto-repeat included. Held keys send start
                // only on the first press, because held.add answers false while the key is already
                // down.
                if (k[2].equals(Message.MSG_INSTANT)) {
                    MessageBus.sendMessage(new Message<Object>(k[0], k[1], Message.MSG_INSTANT, null));
                } else if (held.add(e.getKeyCode())) {
                    MessageBus.sendMessage(new Message<Object>(k[0], k[1], Message.MSG_START, null));
                }
            }

            public void keyReleased(KeyEvent e) {
                String[] k = KEYS.get(e.getKeyCode());
                // Only keys recorded in held send stop, so instant keys and releases with no
                // matching press send nothing.
                if (k != null && held.remove(e.getKeyCode())) {
                    MessageBus.sendMessage(new Message<Object>(k[0], k[1], Message.MSG_STOP, null));
                }
            }
        });
        final Animator animator = new Animator(canvas);

        JMenu file = new JMenu("File");
        file.add(new JMenuItem("Open...")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File f = choose("VTE terrain (*.vte)", "vte");
                if (f != null) open(f.getPath());
            }
        });
        file.add(new JMenuItem("Import DEM...")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File f = choose("USGS DEM (*.dem)", "dem");
                if (f != null) importDEM(f.getPath());
            }
        });
        file.add(new JMenuItem("Exit")).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Sending WINDOW_CLOSING runs the same path as the close button, so the animator
                // is stopped before EXIT_ON_CLOSE ends the program.
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        });
        JMenu view = new JMenu("View");
        final JCheckBoxMenuItem wireframe = new JCheckBoxMenuItem("Wireframe", false);
        wireframe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Checked selects GL_LINE polygons, unchecked selects GL_FILL.
                MessageBus.sendMessage(new Message<Integer>(Renderer.ID,
                        Renderer.SET_POLYGON_TYPE, wireframe.isSelected() ? GL.GL_LINE : GL.GL_FILL));
            }
        });
        // Starts checked, and each click sends the new state to the renderers.
        final JCheckBoxMenuItem texture = new JCheckBoxMenuItem("Texture", true);
        texture.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MessageBus.sendMessage(new Message<Boolean>(Renderer.ID, Renderer.SET_TEXTURE, texture.isSelected()));
            }
        });
        view.add(wireframe);
        view.add(texture);
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        bar.add(view);

        frame.setJMenuBar(bar);
        frame.getContentPane().add(canvas);
        frame.setSize(800, 600);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                animator.stop();
            }
        });
        frame.setVisible(true);
        // The key listener sits on the canvas, so the canvas needs focus to receive key events.
        canvas.requestFocusInWindow();
        // Started only after the frame is visible and the canvas has asked for focus.
        animator.start();
        // A path given on the command line is opened the same way as one chosen from the menu.
        if (args != null && args.length > 0) open(args[0]);
    }

    /** Asks for a file with the given extension; null if cancelled. */
    private File choose(String description, String extension) {
        // The chooser opens in the working directory.
        JFileChooser chooser = new JFileChooser(new File("."));
        chooser.setFileFilter(new FileNameExtensionFilter(description, extension));
        return chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /** Sends the .vte file to the terrain model (and the StatCounter) as an "init" message. */
    private void open(String path) {
        MessageBus.sendMessage(new Message<String>(TerrainModel.ID, Module.INIT, path));
    }

    /** Converts a USGS DEM into a .bt file beside it and prints the written dimensions, if it was written. */
    private void importDEM(String path) {
        // Only an extension after the last dot with no slash or backslash following it is
        // replaced: "data/hill.dem" becomes "data/hill.bt", and "dir.v1/hill" becomes
        // "dir.v1/hill.bt".
        String bt = path.replaceFirst("\\.[^.\\\\/]*$", "") + ".bt";
        DEMHandeler dem = new DEMHandeler(path);
        // A false answer means no .bt file was written, so nothing is printed.
        if (!dem.CreateBT(bt)) return;
        int[] dims = dem.getDIMS(bt);
        System.out.println("Imported " + bt + ": " + dims[0] + " x " + dims[1]);
    }
}
