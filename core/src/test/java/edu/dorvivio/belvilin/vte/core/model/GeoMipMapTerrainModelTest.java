/*
 * Drives a GeoMipMapTerrainModel through bus messages to TerrainModel.ID, Renderer.ID and
 * Camera.ID and draws it into offscreen GL frames, checking triangle counts and the colours of the
 * pixels drawn. Each test writes its own terrain into a temporary directory: a 33 × 33 BT height
 * file, a 32 × 32 PNG texture and a .vte that names both. Tests send WINDOW_HEIGHT before INIT,
 * and frame() records the triangle count that model.render returns. After each test the model is
 * removed from the static bus and the offscreen context is closed.
 */
package edu.dorvivio.belvilin.vte.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.dorvivio.belvilin.vte.core.Module;
import edu.dorvivio.belvilin.vte.core.OffscreenGL;
import edu.dorvivio.belvilin.vte.core.camera.Camera;
import edu.dorvivio.belvilin.vte.core.camera.CameraFactory;
import edu.dorvivio.belvilin.vte.core.datatypes.Position;
import edu.dorvivio.belvilin.vte.core.exceptions.FilenameNullException;
import edu.dorvivio.belvilin.vte.core.exceptions.InvalidFileException;
import edu.dorvivio.belvilin.vte.core.loader.VTEFileLoader;
import edu.dorvivio.belvilin.vte.core.messagebus.Message;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageBus;
import edu.dorvivio.belvilin.vte.core.renderer.GeoMipMapRenderer;
import edu.dorvivio.belvilin.vte.core.renderer.Renderer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeoMipMapTerrainModelTest {

    /**
     * A fresh directory for each test, so terrain names such as "a" can be reused.
     */
    @TempDir
    File dir;

    private final GeoMipMapTerrainModel model = new GeoMipMapTerrainModel();
    private final OffscreenGL offscreen = new OffscreenGL();
    /**
     * Set by each frame() call from the return value of model.render.
     */
    private int triangles;

    @AfterEach
    void close() {
        // The model was listening on the static bus; left there, it would still react to messages
        // sent by later tests.
        MessageBus.removeListener(model);
        offscreen.close();
    }

    /** Writes a .vte with a 33 x 33 BT of gentle slopes and a texture whose halves are left and right. */
    private String terrain(String name, float spacing, Color left, Color right) throws IOException {
        // 33 = 4 × 8 + 1 samples, matching blockSize=8 in the .vte.
        int size = 33;
        // A 256-byte header, then size × size little-endian floats.
        ByteBuffer bt = ByteBuffer.allocate(256 + size * size * 4).order(ByteOrder.LITTLE_ENDIAN);
        // BT 1.3 header: columns and rows, 4-byte floating-point samples, extents from 0 to size ×
        // spacing on both axes (so spacing sets the ground size), and a vertical scale of 1;
        // position(256) skips the rest of the header.
        bt.put("binterr1.3".getBytes()).putInt(size).putInt(size).putShort((short) 4).putShort((short) 1)
          .putShort((short) 1).putShort((short) 13).putShort((short) 6326)
          .putDouble(0).putDouble(size * spacing).putDouble(0).putDouble(size * spacing)
          .putShort((short) 0).putFloat(1f).position(256);
        for (int i = 0; i < size * size; i++) {
            // Heights cycle 0, 1, …, 6, giving the gentle slopes.
            bt.putFloat(i % 7);
        }
        Files.write(new File(dir, name + ".bt").toPath(), bt.array());
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                // Columns 0–15 take the left colour and columns 16–31 the right.
                image.setRGB(x, y, (x < 16 ? left : right).getRGB());
            }
        }
        ImageIO.write(image, "png", new File(dir, name + ".png"));
        File vte = new File(dir, name + ".vte");
        // Only file names are given, since the .bt and .png sit beside the .vte.
        Files.writeString(vte.toPath(), "demSourceFilename=" + name + ".bt\ntextureSourceFilename=" + name
                + ".png\nblockSize=8\ndemWidth=33\ndemHeight=33\ntextureWidth=32\ntextureHeight=32\n");
        return vte.getPath();
    }

    private static void send(String channel, String name, Object value) {
        // Without a type, the message goes out as an instant one.
        MessageBus.sendMessage(new Message<Object>(channel, name, value));
    }

    /** One frame as the window draws it: a 90 degree perspective, the camera, then the model. */
    private ByteBuffer frame() {
        return offscreen.frame((GL gl) -> {
            gl.glMatrixMode(GL.GL_PROJECTION);
            gl.glLoadIdentity();
            // Near edges of ±1 at a distance of 1 give a 90 degree view both ways; the far plane
            // at 1e6 keeps the whole terrain inside the view.
            gl.glFrustum(-1, 1, -1, 1, 1, 1e6);
            gl.glMatrixMode(GL.GL_MODELVIEW);
            gl.glLoadIdentity();
            CameraFactory.getCurrentCamera().render(gl);
            triangles = model.render(gl);
        });
    }

    /** The share of drawn pixels in the given columns whose strongest channel is channel. */
    private static double share(ByteBuffer pixels, int fromX, int toX, int channel) {
        // Pixels with all three channels at 0 are background and are left out of both counts.
        int drawn = 0, matching = 0;
        for (int y = 0; y < OffscreenGL.SIZE; y++) {
            for (int x = fromX; x < toX; x++) {
                int[] rgb = new int[3];
                for (int c = 0; c < 3; c++) {
                    // Four bytes per pixel, row by row; & 0xFF reads each byte as 0..255.
                    rgb[c] = pixels.get((y * OffscreenGL.SIZE + x) * 4 + c) & 0xFF;
                }
                if (rgb[0] + rgb[1] + rgb[2] > 0) {
                    drawn++;
                    // The channel must be strictly stronger than both others; (channel + 1) % 3
                    // and (channel + 2) % 3 are the other two, for example 2 and 0 when channel is
                    // 1.
                    if (rgb[channel] > rgb[(channel + 1) % 3] && rgb[channel] > rgb[(channel + 2) % 3]) {
                        matching++;
                    }
                }
            }
        }
        // Returns 0 when nothing is drawn, instead of the NaN of 0 / 0.
        return drawn == 0 ? 0 : matching / (double) drawn;
    }

    @Test
    void opensTerrainAndDrawsItTexturedWireframeOrPlain() throws IOException {
        // OffscreenGL.SIZE is the frame's height in pixels, as the loops in share use it.
        send(TerrainModel.ID, TerrainModel.WINDOW_HEIGHT, OffscreenGL.SIZE);
        send(TerrainModel.ID, Module.INIT, terrain("a", 10f, Color.GREEN, Color.BLUE));
        ByteBuffer pixels = frame();
        assertTrue(triangles > 0);
        // The terrain must cover more than half of the frame.
        assertTrue(OffscreenGL.drawnPixels(pixels) > OffscreenGL.SIZE * OffscreenGL.SIZE / 2);
        // The texture spans the terrain once: green on the left, blue on the right.
        assertTrue(share(pixels, 4, 28, 1) > 0.9, "left green " + share(pixels, 4, 28, 1));
        assertTrue(share(pixels, 36, 60, 2) > 0.9, "right blue " + share(pixels, 36, 60, 2));
        // Kept so the wireframe frame can be compared with the filled one.
        int filled = OffscreenGL.drawnPixels(pixels);

        send(Renderer.ID, Renderer.SET_TEXTURE, false);
        // With texturing off, more than 99% of the drawn pixels must be mainly red.
        assertTrue(share(frame(), 0, OffscreenGL.SIZE, 0) > 0.99, "plain drawing is red");
        send(Renderer.ID, Renderer.SET_POLYGON_TYPE, GL.GL_LINE);
        // Outlines alone cover fewer pixels than filled triangles.
        assertTrue(OffscreenGL.drawnPixels(frame()) < filled);
        // Turns fill and texturing back on; these settings go to Renderer.ID, not to this model.
        send(Renderer.ID, Renderer.SET_POLYGON_TYPE, GL.GL_FILL);
        send(Renderer.ID, Renderer.SET_TEXTURE, true);
    }

    @Test
    void secondTerrainAndReloadShowTheNewTexture() throws IOException {
        send(TerrainModel.ID, TerrainModel.WINDOW_HEIGHT, OffscreenGL.SIZE);
        send(TerrainModel.ID, Module.INIT, terrain("a", 1f, Color.GREEN, Color.GREEN));
        assertTrue(share(frame(), 0, OffscreenGL.SIZE, 1) > 0.9);
        // A second INIT on the same model replaces the green terrain with the blue one, which also
        // has a different spacing.
        send(TerrainModel.ID, Module.INIT, terrain("b", 2f, Color.BLUE, Color.BLUE));
        assertTrue(share(frame(), 0, OffscreenGL.SIZE, 2) > 0.9);
        // A LOAD with no value reloads the current terrain: the frame stays blue, so that is "b",
        // the last one opened.
        send(TerrainModel.ID, TerrainModel.LOAD, null);
        assertTrue(share(frame(), 0, OffscreenGL.SIZE, 2) > 0.9);
        assertTrue(triangles > 0);
    }

    /** A GeoMipMapRenderer that counts the vertices drawn in the terrain's first block and in the opposite one. */
    private static class CountingRenderer extends GeoMipMapRenderer {
        int first;
        int opposite;

        @Override
        public void render_frame_begin(GL gl) {
            // Reset at the start of every frame, so the counts cover only the last frame.
            first = opposite = 0;
            super.render_frame_begin(gl);
        }

        @Override
        public int addVertex(int idx, float x, float y, float z) {
            first += x <= 80 && y <= 80 ? 1 : 0;
            opposite += x >= 240 && y >= 240 ? 1 : 0;
            return super.addVertex(idx, x, y, z);
        }
    }

    @Test
    void finestBlocksLieBelowTheCamera() throws IOException {
        CountingRenderer counting = new CountingRenderer();
        // The field is swapped before init, so the model draws through the counting renderer.
        model.renderer = counting;
        offscreen.frame(model::init);
        send(TerrainModel.ID, TerrainModel.WINDOW_HEIGHT, OffscreenGL.SIZE);
        send(TerrainModel.ID, Module.INIT, terrain("a", 10f, Color.GREEN, Color.BLUE));
        // Pitched 90 and centred, the model puts its first block's middle at (-125, 125).
        Position low = new Position();
        low.getPosition().setX(-125);
        low.getPosition().setY(125);
        // Placed low over the first block, so that block is the nearest.
        low.getPosition().setZ(20);
        send(Camera.ID, Camera.SET_POSITION, low);
        frame();
        // Nearer blocks get finer meshes: the block below must send more than twice as many
        // vertices as the far one.
        assertTrue(counting.first > 2 * counting.opposite, counting.first + " vertices below, " + counting.opposite);
        // Set directly on the model's angle, without going through the bus.
        model.position.getAngle().setYaw(180);      // turned half round, the opposite block is below
        frame();
        assertTrue(counting.opposite > 2 * counting.first, counting.opposite + " vertices below, " + counting.first);
    }

    @Test
    void badTerrainFileIsReportedAndDrawingGoesOn() throws IOException {
        // A null file fails before any reading with FilenameNullException.
        assertThrows(FilenameNullException.class, () -> VTEFileLoader.read(null));
        File bad = new File(dir, "bad.vte");
        // A .vte without its texture and size keys is invalid.
        Files.writeString(bad.toPath(), "demSourceFilename=a.bt\nblockSize=8\n");
        assertThrows(InvalidFileException.class, () -> VTEFileLoader.read(bad));
        // Every key is present, but demWidth is not a number.
        Files.writeString(bad.toPath(), "demSourceFilename=a.bt\ntextureSourceFilename=a.png\nblockSize=8\n"
                + "demWidth=x\ndemHeight=33\ntextureWidth=32\ntextureHeight=32\n");
        assertThrows(InvalidFileException.class, () -> VTEFileLoader.read(bad));

        send(TerrainModel.ID, TerrainModel.WINDOW_HEIGHT, OffscreenGL.SIZE);
        // The model is given a file that fails to load; the frame still draws, with 0 triangles.
        send(TerrainModel.ID, Module.INIT, bad.getPath());
        frame();
        assertEquals(0, triangles);

        // Files that the .vte names but that are missing are printed, and drawing goes on.
        Files.writeString(bad.toPath(), "demSourceFilename=none.bt\ntextureSourceFilename=none.png\nblockSize=8\n"
                + "demWidth=33\ndemHeight=33\ntextureWidth=32\ntextureHeight=32\n");
        // The .vte is valid, but the files it names do not exist; the test asserts only that
        // frame() returns.
        send(TerrainModel.ID, Module.INIT, bad.getPath());
        frame();
    }

    @Test
    void modelMovesTurnsAndTilts() throws InterruptedException {
        // One step each: X_PLUS moves X to -5 and Z_MINUS moves Z to +5, each by a step of 5.
        send(TerrainModel.ID, TerrainModel.MOVE_X_PLUS, null);
        send(TerrainModel.ID, TerrainModel.MOVE_Z_MINUS, null);
        assertEquals(-5f, model.position.getPosition().getX());
        assertEquals(5f, model.position.getPosition().getZ());
        send(TerrainModel.ID, TerrainModel.ROTATE_Y_PLUS, null);
        // One tap of ROTATE_Y_PLUS adds 0.7 degrees to the yaw.
        assertEquals(0.7f, model.position.getAngle().getYaw(), 1e-5f);
        // Holding the turn for 200 ms must pass 4 degrees, about six taps' worth; yaw wraps into
        // one turn, so a result under 180 shows that it turned upward from 0 rather than wrapping
        // below it.
        MessageBus.sendMessage(new Message<Object>(TerrainModel.ID, TerrainModel.ROTATE_Y_PLUS, Message.MSG_START, null));
        Thread.sleep(200);
        MessageBus.sendMessage(new Message<Object>(TerrainModel.ID, TerrainModel.ROTATE_Y_PLUS, Message.MSG_STOP, null));
        float yaw = model.position.getAngle().getYaw();
        assertTrue(yaw > 4f && yaw < 180f, "a held key turns the way its taps do: " + yaw);

        send(TerrainModel.ID, TerrainModel.SET_PITCH, 300f);
        assertEquals(300f, model.position.getAngle().getPitch());
        send(TerrainModel.ID, TerrainModel.ROTATE_AROUND_X, 40f);
        assertEquals(280f, model.position.getAngle().getPitch());
        // Each tap of ROTATE_X_PLUS takes 0.7 off the pitch: 280, then 279.3, then 278.6.
        send(TerrainModel.ID, TerrainModel.ROTATE_X_PLUS, null);
        send(TerrainModel.ID, TerrainModel.ROTATE_X_PLUS, null);
        assertEquals(278.6f, model.position.getAngle().getPitch(), 1e-4f);
        send(TerrainModel.ID, TerrainModel.SET_PITCH, 270.3f);
        // A tap from 270.3 would reach 269.6, but the pitch is held at 270.
        send(TerrainModel.ID, TerrainModel.ROTATE_X_PLUS, null);
        assertEquals(270f, model.position.getAngle().getPitch(), "pitch stays at or above 270");
    }
}
