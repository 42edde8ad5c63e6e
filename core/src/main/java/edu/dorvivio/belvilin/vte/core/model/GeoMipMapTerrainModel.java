/*
 * Loads a terrain from a metadata file that names an elevation source and a texture source,
 * centres it on the origin, and tells the camera where to start over the message bus. The
 * GeoMipMap landscape and the texture upload are built later, inside render, because both need the
 * GL context and the window height. The doInit flag carries a build request from processEvent or
 * init to the next render call, which clears it. Bus messages change the model's own position and
 * angles. Held rotate keys run timed actions, and instant messages are ignored while that timer
 * runs.
 */
package edu.dorvivio.belvilin.vte.core.model;

import edu.dorvivio.belvilin.vte.core.ModuleInfo;
import edu.dorvivio.belvilin.vte.core.camera.Camera;
import edu.dorvivio.belvilin.vte.core.camera.CameraFactory;
import edu.dorvivio.belvilin.vte.core.datatypes.BoundingBox;
import edu.dorvivio.belvilin.vte.core.datatypes.Position;
import edu.dorvivio.belvilin.vte.core.datatypes.Vector;
import edu.dorvivio.belvilin.vte.core.datatypes.Vertex;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.ElevationData;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.TextureData;
import edu.dorvivio.belvilin.vte.core.datatypes.terrain.VTEInfo;
import edu.dorvivio.belvilin.vte.core.exceptions.FilenameNullException;
import edu.dorvivio.belvilin.vte.core.exceptions.InvalidFileException;
import edu.dorvivio.belvilin.vte.core.loader.VTEFileLoader;
import edu.dorvivio.belvilin.vte.core.loader.image.ImageFileLoader;
import edu.dorvivio.belvilin.vte.core.loader.image.ImageFileLoaderFactory;
import edu.dorvivio.belvilin.vte.core.loader.terrain.TerrainFileLoader;
import edu.dorvivio.belvilin.vte.core.loader.terrain.TerrainFileLoaderFactory;
import edu.dorvivio.belvilin.vte.core.messagebus.Message;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageBus;
import edu.dorvivio.belvilin.vte.core.messagebus.MessageTimer;
import edu.dorvivio.belvilin.vte.core.model.lod.GeoMMLandscape;
import edu.dorvivio.belvilin.vte.core.model.lod.LODLandscape;
import edu.dorvivio.belvilin.vte.core.renderer.GeoMipMapRenderer;
import edu.dorvivio.belvilin.vte.core.renderer.Renderer;
import edu.dorvivio.belvilin.vte.core.renderer.RendererFactory;
import edu.dorvivio.belvilin.vte.core.util.GLUtils;

import java.io.File;
import java.nio.ByteBuffer;

import javax.media.opengl.GL;

/**
 * Implementation of a texture-mapped GeoMipMap {@link TerrainModel}.
 */
public class GeoMipMapTerrainModel implements TerrainModel {
    public static final String ID = GeoMipMapTerrainModel.class.getSimpleName();
    /**
     * Registers this class as a supported module under its simple class name.
     */
    public static final ModuleInfo<GeoMipMapTerrainModel> MODULE_INFO = new ModuleInfo<GeoMipMapTerrainModel>() {
        @Override protected void setInfo() {
            name = ID;
            description = "A Level of Detail Terrain TerrainModel Implementation.";
            moduleClass = GeoMipMapTerrainModel.class;
            supported = true;
        }
    };

    private final float nearClip = 1.0f;
    private boolean loadTexture = true;
    private int blockSize = 64;
    private LODLandscape gLand;
    private float gFovX = 90.0f;
    /**
     * Set only when a terrain is loaded and the window height is known, or on LOAD; render
     * consumes it and initRenderData clears it.
     */
    private boolean doInit = false;

    private MessageTimer messageTimer;

    private MessageTimer.Action actionRotateRight;
    private MessageTimer.Action actionRotateLeft;

    /**
     * Static, so it is shared by every instance; each tick of a held rotate key turns the model
     * this many degrees about Y.
     */
    private static float deltaAngle = 2f;
    /**
     * Delay handed to the message timer when a held rotate key starts repeating.
     */
    private int movementDelay = 50;

    protected TerrainFileLoader terrainLoader;
    protected ImageFileLoader imageLoader;

    protected ElevationData terrainData = null;
    protected VTEInfo terrainInfo = null;
    protected TextureData imageData = null;

    protected BoundingBox box;
    protected float gridSpacingX = 1;
    protected float gridSpacingY = 1;
    protected String filename = null;
    protected Position position;
    protected Vertex center;
    protected int gTextureID = 1;
    protected Camera camera;

    protected Renderer renderer;
    /**
     * Zero until a WINDOW_HEIGHT message arrives; it is passed to the landscape when it is built.
     */
    protected int windowRes = 0;

    public GeoMipMapTerrainModel() {
        // Listens on both the terrain model and renderer channels, so processEvent receives
        // messages from either.
        MessageBus.addListener(this, TerrainModel.ID);
        // The camera is fetched once here; render reads its position every frame from this same
        // reference.
        camera = CameraFactory.getCurrentCamera();
        
        position = new Position();
        center = new Vertex();

        // The starting pitch is 90, which the ROTATE_X messages then move into the 270 to 360 band
        // or to 0.
        position.getAngle().setPitch(90);

        MessageBus.addListener(this, Renderer.ID);
        messageTimer = new MessageTimer();
        initEventActions();
    }

    @Override
    public void init(String filename)
            throws FilenameNullException, InvalidFileException {
        File file = new File(filename);
        terrainInfo = VTEFileLoader.read(file);
        // The block size comes from the metadata and replaces the default of 64 before any
        // landscape is built.
        blockSize = terrainInfo.getBlockSize();
        this.filename = filename;
        // A new terrain needs its texture uploaded again on the next build.
        loadTexture = true;

        // Both loaders resolve their source names through the terrainInfo field, so it must be set
        // before these calls.
        imageData = loadTextureData(terrainInfo);
        terrainData = loadElevationData(terrainInfo);

        // centerModel reads terrainData, so it has to run after the elevation data is loaded.
        centerModel();

        int terrainHeight = terrainData.getHeight();
        int terrainWidth = terrainData.getWidth();

        gridSpacingX = terrainData.getGridSpacingX();
        gridSpacingY = terrainData.getGridSpacingY();
        // Example: a 512 by 256 grid with X spacing 10 and elevation 100 gives cam_offset 512 and
        // camera Z = 100 + 10 * 0.5 * 512 = 2660. X spacing is used even when the larger side runs
        // along the other axis.
        int cam_offset = terrainHeight > terrainWidth ? terrainHeight : terrainWidth;

        Position p = new Position();
        p.getPosition().setZ(terrainData.getElevation() + terrainData.getGridSpacingX() * 0.5f * cam_offset);
        MessageBus.sendMessage(new Message<Position>(Camera.ID, Camera.SET_POSITION, p));
        // The camera also receives the terrain's elevation as its maximum model elevation.
        MessageBus.sendMessage(new Message<Float>(Camera.ID, Camera.SET_MAX_MODEL_ELEVATION, terrainData.getElevation()));
    }

    /**
     * Needs a current GL context for the texture upload, so it is called only from render.
     */
    private void initRenderData(GL gl) {
        // Built again for every terrain opened and on LOAD.
        System.out.printf("Generating GeoMipmaps...");
        // Each build replaces gLand with a new landscape, so the window height current at build
        // time is the one it uses.
        gLand = new GeoMMLandscape(renderer, terrainData, blockSize,
                                   gridSpacingX, gridSpacingY, nearClip,
                                   (float) (nearClip * Math.tan((gFovX / 2.0) * Math.PI / 180.0)),
                                   windowRes, 1);
        System.out.println("done");
        if (loadTexture) setupTextures(gl);
        doInit = false;
    }

    @Override
    public void init(GL gl) {
        // The renderer is looked up by name only once, but renderer.init runs on every call.
        if (renderer == null) {
            renderer = RendererFactory.getRendererByName(GeoMipMapRenderer.ID);
        }
        renderer.init(gl);
    }

    /**
     * Render a terrain model.
     * @return number of triangles rendered in this frame.
     */
    @Override
    public int render(GL gl) {
        // A build requested from the message thread runs here, on the GL thread, at the start of
        // the next frame.
        if (doInit) {
            if (renderer == null) init(gl);
            initRenderData(gl);   //must initialize after we know window resolution
        }
        // The camera yaw is handed to the landscape negated, as its clip angle.
        float[] cameraPosition = camera.getPosition().getPosition().getAsArray();
        float clipAngle = camera.getPosition().getAngle().getYaw();
        // Push and pop keep the model's rotations and translation from affecting anything drawn
        // after the terrain.
        gl.glPushMatrix();
        translateAndRotate(gl, position);

        // Before range360: pitch 300 gives 90 + 60 = 150, and pitch 360 gives 90.
        float fov = GLUtils.range360(gFovX + (360 - position.getAngle().getPitch()));
        // The eye in the model's frame: the camera turned back through translateAndRotate's turns,
        // in the opposite order, less the translation.
        float[] angle = position.getAngle().getAsArray();
        float[] viewPosition = Vertex.subtract(Vector.rotate(Vector.rotate(Vector.rotate(cameraPosition,
                                            -angle[1], 1, 0, 0), -angle[0], 0, 1, 0), -angle[2], 0, 0, 1),
                                            position.getPosition().getAsArray());
        int trianglesRendered = 0;
        // gLand stays null until the first build, so render returns 0 triangles until then.
        if (gLand != null) {
            gLand.update(fov, viewPosition, -clipAngle);
            gLand.render(gl);
            trianglesRendered = gLand.numTrianglesRendered();
        }
        gl.glPopMatrix();
        return trianglesRendered;
    }

    protected ElevationData loadElevationData(VTEInfo info) {
        // The source file is looked up in the same directory as the metadata file.
        File file = new File(info.getFilename());
        String dataPath = file.getParent();
        String filename =  dataPath + File.separator + terrainInfo.getDemSourceFilename();
        // The loader is chosen from the first terrain's file name and reused for every later
        // terrain.
        if (terrainLoader == null) {
            terrainLoader = TerrainFileLoaderFactory.getLoader(filename);
        }
        ElevationData data = new ElevationData(info);
        terrainLoader.read(data, info, new File(filename));
        return data;
    }

    protected TextureData loadTextureData(VTEInfo info) {
        File file = new File(info.getFilename());
        String dataPath = file.getParent();
        String filename =  dataPath + File.separator + terrainInfo.getTextureSourceFilename();
        // As with elevation, the image loader is picked once and kept for later terrains.
        if (imageLoader == null) {
            imageLoader = ImageFileLoaderFactory.getLoader(filename);
        }
        TextureData data = new TextureData(info);
        imageLoader.read(data, info, new File(filename));
        return data;
    }

    protected void translateAndRotate(GL gl, Position p) {
        float[] position = p.getPosition().getAsArray();
        float[] angle = p.getAngle().getAsArray();
        // In OpenGL the last call acts on vertices first, so the grid is translated first (centred
        // by centerModel) and then rotated about the origin.
        gl.glRotatef(angle[1], 1, 0, 0);
        gl.glRotatef(angle[0], 0, 1, 0);
        gl.glRotatef(angle[2], 0, 0, 1);
        gl.glTranslatef(position[0], position[1], position[2]);
    }

    protected void setupTextures(GL gl) {
        // The texture id comes from the renderer, not from the default value 1.
        gTextureID = renderer.getNextTextureId();
        gl.glBindTexture(GL.GL_TEXTURE_2D, gTextureID);
        int width = imageData.getWidth();
        int height = imageData.getHeight();

        System.out.printf("Generating Mipmaps...");

        ByteBuffer byteBuf = imageData.getByteBuffer();
        // Rewinding lets a LOAD message upload the same buffer again from its first byte.
        byteBuf.rewind();
        // An alignment of 1 lets RGBA rows of any width be read without padding.
        gl.glPixelStorei (GL.GL_UNPACK_ALIGNMENT, 1);
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA,
                        width, height,
                        0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE,
                        byteBuf);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
        // Modulate multiplies the texture colour by the incoming fragment colour.
        gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
        // Object-linear generation maps x over width+1 grid spacings to s in 0..1, so the texture
        // spans the terrain once whatever its spacing; t follows z, not y, because the terrain
        // lies in the XZ plane.
        float[] s_vector = {1.0f/((terrainData.getWidth()+1)*gridSpacingX),0.0f, 0.0f, 0.0f};
        float[] t_vector = {0.0f, 0.0f, 1.0f/((terrainData.getHeight()+1)*gridSpacingY), 0.0f};
        gl.glTexGeni(GL.GL_S, GL.GL_TEXTURE_GEN_MODE, GL.GL_OBJECT_LINEAR);
        gl.glTexGenfv(GL.GL_S, GL.GL_OBJECT_PLANE,s_vector,0);
        gl.glTexGeni(GL.GL_T, GL.GL_TEXTURE_GEN_MODE, GL.GL_OBJECT_LINEAR);
        gl.glTexGenfv(GL.GL_T, GL.GL_OBJECT_PLANE,t_vector,0);

        // These enables remain part of the GL state after this method returns.
        gl.glEnable(GL.GL_TEXTURE_2D);
        gl.glEnable(GL.GL_TEXTURE_GEN_S);
        gl.glEnable(GL.GL_TEXTURE_GEN_T);

        // The pixels are kept so that a LOAD message can upload them again; loadTexture is cleared
        // so initRenderData skips it until then.
        loadTexture = false;
        System.out.println("done");
    }

    protected BoundingBox getMaxBoundingBox() {
        return terrainData.getBoundingBox();
    }

    protected void centerModel() {
        box = getMaxBoundingBox();
        // Example: a width of 512 with X spacing 10 moves the model to X = -2560, so the grid is
        // centred on the origin in X and Z; Y is left as it is.
        position.getPosition().setX(-terrainData.getWidth() * 0.5f * terrainData.getGridSpacingX());
        position.getPosition().setZ(-terrainData.getHeight() *  0.5f * terrainData.getGridSpacingY());
    }

	private void initEventActions() {
        // Both actions are inner instances of messageTimer and are run repeatedly by it while a
        // key is held.
        actionRotateLeft = messageTimer.new Action() {
            @Override
            public void exec() {
                position.rotateAroundAxisY(-deltaAngle);
            }
        };
        actionRotateRight = messageTimer.new Action() {
            @Override
            public void exec() {
                position.rotateAroundAxisY(deltaAngle);
            }
        };
	}

    /**
     * Process an incoming {@link Message}.
     *
     * @param m message to process
     */
    @Override
    public void processEvent(Message<?> m) {
        String name = m.getName();
        Object value = m.getValue();
        String type = m.getType();

        if (type.equals(Message.MSG_START)) {
            // Held keys turn the model the way their instant messages do.
            if (name.equals(ROTATE_Y_PLUS)) {
                messageTimer.startEvent(actionRotateRight, movementDelay);
            }
            else if (name.equals(ROTATE_Y_MINUS)) {
                messageTimer.startEvent(actionRotateLeft, movementDelay);
            }
        }
        else if (type.equals(Message.MSG_STOP)) {
            // stopEvent takes no argument, so any stop message ends whichever held action is
            // running.
            messageTimer.stopEvent();
        }
        else if (type.equals(Message.MSG_INSTANT) && !messageTimer.isTimerStarted()) {
            if (name.equals(INIT)) {
                // The value is the metadata file name; if loading fails, the stack trace is
                // printed and no build is requested.
                if (value != null) {
                    try {
                        init((String) value);
                        // If the window height is still unknown, a later WINDOW_HEIGHT message
                        // requests the build instead.
                        if (windowRes != 0) doInit = true;
                    } catch (FilenameNullException e) {
                        e.printStackTrace();
                    } catch (InvalidFileException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (name.equals(WINDOW_HEIGHT)) {
                windowRes = (Integer) value;
                // Every new window height rebuilds the landscape once a terrain has been loaded.
                if (filename != null) doInit = true;
            }
            else if (name.equals(ROTATE_AROUND_X)) {
                // The value maps linearly, so 0 gives 270 and 360 gives 360.
                float pitch = 270 + (Float) value / 4f;
                position.getAngle().setPitch(pitch);
            }
            else if (name.equals(ROTATE_X_PLUS)) {
                float pitch = position.getAngle().getPitch();
                pitch = GLUtils.range360(pitch - 0.7f);

                // Example: 270.5 - 0.7 = 269.8 is raised to 270, so this key cannot take the pitch
                // below 270 inside the 0 to 270 range.
                if (pitch < 270 && pitch > 0) pitch = 270;
                position.getAngle().setPitch(pitch);
            }
            else if (name.equals(ROTATE_Y_PLUS)) {
                position.getAngle().incrementYaw(0.7f);
            }
            else if (name.equals(ROTATE_Z_PLUS)) {
                position.getAngle().incrementRoll(0.7f);
            }
            else if (name.equals(ROTATE_X_MINUS)) {
                float pitch = position.getAngle().getPitch();
                pitch = pitch + 0.7f;

                // Example: starting from the constructor's 90, 90.7 is below 270 and becomes 0;
                // starting from 359.5, 360.2 is capped at 360.
                if (pitch < 270) pitch = 0;
                if (pitch > 360) pitch = 360;
                position.getAngle().setPitch(pitch);
            }
            else if (name.equals(ROTATE_Y_MINUS)) {
                position.getAngle().incrementYaw(-0.7f);
            }
            else if (name.equals(ROTATE_Z_MINUS)) {
                position.getAngle().incrementRoll(-0.7f);
            }
            else if (name.equals(MOVE_X_PLUS)) {
                // Each move changes the position by 5 units, with a sign opposite to the message
                // name.
                position.getPosition().incrementX(-5.0f);
            }
            else if (name.equals(MOVE_X_MINUS)) {
                position.getPosition().incrementX(5.0f);
            }
            else if (name.equals(MOVE_Y_PLUS)) {
                position.getPosition().incrementY(-5.0f);
            }
            else if (name.equals(MOVE_Y_MINUS)) {
                position.getPosition().incrementY(5.0f);
            }
            else if (name.equals(MOVE_Z_PLUS)) {
                position.getPosition().incrementZ(-5.0f);
            }
            else if (name.equals(MOVE_Z_MINUS)) {
                position.getPosition().incrementZ(5.0f);
            }
            else if (name.equals(SET_PITCH)) {
                float pitch = (Float) value;
                // The value is set as given, without the clamping that the ROTATE_X messages
                // apply.
                position.getAngle().setPitch(pitch);
            }
            else if (name.equals(LOAD)) {
                // Unlike INIT, this checks neither the file name nor the window height before
                // asking render to rebuild and upload the texture again.
                loadTexture = true;
                doInit = true;
            }
        }
    }
}
