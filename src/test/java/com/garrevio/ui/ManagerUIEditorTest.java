/*
 * Runs the UI layout loading on the desktop JVM. setUp loads libGDX natives and puts proxies in
 * Gdx.gl, Gdx.gl20, Gdx.graphics and Gdx.files. Each test then builds an AssetManager whose
 * resolver is rooted at one folder and loads layouts through ManagerUILoader. The exit-panel tests
 * read the real asset and check actor lookups and touch routing through a Stage. The downscale
 * test writes its own images, plist, atlas, layout and skeleton into a temporary folder and loads
 * them at half scale. tearDown must run after each test because the Gdx fields and the loader's
 * mipmap flags are static.
 */
package com.garrevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.garrevio.mini.MiniTextureAtlasLoader;
import com.garrevio.mini.MiniTextureLoader;
import com.garrevio.ui.loader.ManagerUILoader;
import com.garrevio.ui.plist.PlistAtlas;
import com.garrevio.ui.plist.PlistAtlasLoader;
import com.garrevio.utils.spine.SkeletonDataLoader2;
import com.esotericsoftware.spine.SkeletonData;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The layout pipeline on the plain JVM: libGDX's desktop natives decode the images, and GL, the
 * screen and the files are answered by proxies that draw nothing (the idea of the renderer
 * stand-in, without Android). Asset paths resolve under src/main/assets, or a temporary folder.
 */
public class ManagerUIEditorTest {
    /**
     * Relative to the resolver root; the "ccs/" parameter given with it is the folder the layout's
     * own paths start from.
     */
    private static final String EXIT_PANEL = "ccs/panel/exitPanel.json";

    /**
     * Held in fields so tearDown can dispose the manager and delete the folder even when an
     * assertion fails partway.
     */
    private AssetManager manager;
    private File tempDir;

    @Before
    public void setUp() {
        // Pixmap decoding runs in native code, so the natives must be loaded before any image is
        // read or written.
        GdxNativesLoader.load();
        // One GL proxy serves both Gdx.gl and Gdx.gl20.
        GL20 gl = answer(GL20.class);
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Gdx.graphics = answer(Graphics.class);
        Gdx.files = answer(Files.class);
        // As GameAssets sets them on weak devices; mipmaps would need a desktop GL here.
        ManagerUILoader.textureParameter.genMipMaps = false;
        // Both flags are static and shared by every later load in the JVM, which is why tearDown
        // sets them back to true.
        ManagerUILoader.plistAtlasParameter.genMipMaps = false;
    }

    @After
    public void tearDown() {
        // Disposing the manager unloads its assets; the null check covers a test that fails before
        // one is built.
        if (manager != null) manager.dispose();
        // tempDir stays null in the exit-panel tests, which read only src/main/assets.
        if (tempDir != null) new FileHandle(tempDir).deleteDirectory();
        Gdx.gl = null;
        Gdx.gl20 = null;
        Gdx.graphics = null;
        Gdx.files = null;
        ManagerUILoader.textureParameter.genMipMaps = true;
        ManagerUILoader.plistAtlasParameter.genMipMaps = true;
    }

    /** GL does nothing, the screen is 720 x 1280, and every path is an absolute file. */
    @SuppressWarnings("unchecked")
    private static <T> T answer(Class<T> type) {
        // The proxy answers by method name: screen sizes, file handles and the Object methods;
        // anything else gets false, zero or null by return type.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                // The screen is 720 by 1280 for both the logical and back-buffer size, the same as
                // the StretchViewport below, so stage and screen coordinates share one scale.
                case "getWidth": case "getBackBufferWidth": return 720;
                case "getHeight": case "getBackBufferHeight": return 1280;
                // Every file lookup returns a handle on the path it is given; the resolvers below
                // have already made that path absolute.
                case "getFileHandle": case "internal": case "absolute": case "local": return new FileHandle((String) args[0]);
                // Without these cases equals would fall to the boolean default and be false even
                // for the proxy itself, which breaks any map or equality check that holds it.
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return type.getSimpleName() + " stand-in";
            }
            // Primitive returns need a real value, since a proxy that returns null for a primitive
            // throws NullPointerException.
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            return null;
        });
    }

    private static FileHandleResolver under(File dir) {
        // Joins the asset name onto dir, so "ccs/panel/exitPanel.json" under src/main/assets
        // becomes that file's absolute path; a relative dir resolves against the working
        // directory.
        return fileName -> new FileHandle(new File(dir, fileName).getAbsolutePath());
    }

    /**
     * Builds a fresh manager on each call and keeps it in the field for tearDown.
     */
    private ManagerUIEditor loadExitPanel() {
        FileHandleResolver resolver = under(new File("src/main/assets"));
        manager = new AssetManager(resolver);
        // The layout and plist loaders share one resolver, so files a layout refers to resolve
        // under the same root.
        manager.setLoader(ManagerUIEditor.class, new ManagerUILoader(resolver));
        manager.setLoader(PlistAtlas.class, new PlistAtlasLoader(resolver));
        // As ExitPanel does it.
        manager.load(EXIT_PANEL, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        // Blocks until the layout and what it depends on are loaded, so get returns a ready
        // editor.
        manager.finishLoading();
        return (ManagerUIEditor) manager.get(EXIT_PANEL);
    }

    @Test
    public void exitPanelHoldsTheActorsThatExitPanelLooksUp() {
        // The root group must match the layout's screen size, 720 by 1280.
        Group panel = loadExitPanel().createGroup();

        assertEquals(720f, panel.getWidth(), 0f);
        assertEquals(1280f, panel.getHeight(), 0f);
        Actor bg = panel.findActor("bg");
        assertTrue(bg instanceof Image);
        // A solid colour: its region is as large as the image.
        TextureRegion bgRegion = ((TextureRegionDrawable) ((Image) bg).getDrawable()).getRegion();
        // Region sizes are whole pixels, so the image size is rounded before comparing.
        assertEquals(Math.round(bg.getWidth()), bgRegion.getRegionWidth());
        assertEquals(Math.round(bg.getHeight()), bgRegion.getRegionHeight());
        // Each button must exist by name and have a positive size, or a later tap on its centre
        // would miss.
        for (String name : new String[] {"btn_yes", "btn_no", "btn_close"}) {
            Actor button = panel.findActor(name);
            assertNotNull(name, button);
            assertTrue(name, button.getWidth() > 0 && button.getHeight() > 0);
        }
        Actor text = panel.findActor("text_label");
        assertTrue(text instanceof Label);
        ((Label) text).setText("Are you sure to leave?");
        assertEquals("Are you sure to leave?", ((Label) text).getText().toString());

        // Each call builds a new tree.
        Group other = loadExitPanel().createGroup();
        // assertNotSame compares identity, so shared actors between two builds would fail here.
        assertNotSame(panel.findActor("btn_yes"), other.findActor("btn_yes"));
    }

    @Test
    public void tapOnAButtonFiresItsListenerAndATapOnTheBackgroundDoesNot() {
        Group panel = loadExitPanel().createGroup();
        Batch batch = answer(Batch.class);
        // A Stage over the Batch proxy draws nothing; only its hit testing is used.
        Stage stage = new Stage(new StretchViewport(720, 1280), batch);
        stage.addActor(panel);

        // One-element arrays let the anonymous listeners change counters the test reads
        // afterwards.
        final int[] yes = {0};
        final int[] no = {0};
        panel.findActor("btn_yes").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                yes[0]++;
            }
        });
        panel.findActor("btn_no").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                no[0]++;
            }
        });

        // Only the tapped button's listener fires.
        tap(stage, panel.findActor("btn_yes"));
        assertEquals(1, yes[0]);
        assertEquals(0, no[0]);
        // The text over the button takes no touches, so the tap reaches the button under it.
        tap(stage, panel.findActor("no_text"));
        assertEquals(1, no[0]);
        // A tap on the background reaches neither button, so both counts stay at 1.
        tap(stage, panel.findActor("bg"));
        assertEquals(1, yes[0]);
        assertEquals(1, no[0]);

        // Unloading the layout must remove it from the manager.
        manager.unload(EXIT_PANEL);
        assertFalse(manager.isLoaded(EXIT_PANEL));
    }

    private static void tap(Stage stage, Actor actor) {
        // Maps the actor's centre to stage and then screen coordinates. Screen y grows downward,
        // so on the 1280-high screen a stage y of 1000 becomes 280.
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        stage.stageToScreenCoordinates(p);
        // Pointer 0 and button 0; the ClickListener counts a click when touchUp lands inside the
        // actor that got the touchDown.
        stage.touchDown((int) p.x, (int) p.y, 0, 0);
        stage.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /**
     * Below quality 2: textures come out scaled down, and plist frames and atlas regions are scaled
     * to match, so a layout image keeps its layout size.
     */
    @Test
    public void downscaledTexturesPlistFramesAtlasRegionsAndSkeletonsMatch() throws Exception {
        // A new folder under the system temp directory, deleted in tearDown.
        tempDir = java.nio.file.Files.createTempDirectory("layout").toFile();
        File pics = new File(tempDir, "ccs/pics");
        pics.mkdirs();
        // A 64 by 32 sheet, left half red and right half blue, saved as both sheet.png and
        // solo.png.
        Pixmap sheet = new Pixmap(64, 32, Pixmap.Format.RGBA8888);
        sheet.setColor(Color.RED);
        sheet.fillRectangle(0, 0, 32, 32);
        sheet.setColor(Color.BLUE);
        sheet.fillRectangle(32, 0, 32, 32);
        PixmapIO.writePNG(new FileHandle(new File(pics, "sheet.png")), sheet);
        PixmapIO.writePNG(new FileHandle(new File(pics, "solo.png")), sheet);
        sheet.dispose();
        // The plist puts frame blue.png at x 32, 32 wide, in the 64 by 32 texture.
        write(new File(pics, "sheet.plist"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
                + "<plist version=\"1.0\"><dict><key>frames</key><dict>"
                + "<key>red.png</key><dict><key>frame</key><string>{{0,0},{32,32}}</string><key>rotated</key><false/></dict>"
                + "<key>blue.png</key><dict><key>frame</key><string>{{32,0},{32,32}}</string><key>rotated</key><false/></dict>"
                + "</dict><key>metadata</key><dict><key>format</key><integer>2</integer>"
                + "<key>size</key><string>{64,32}</string><key>textureFileName</key><string>sheet.png</string></dict>"
                + "</dict></plist>\n");
        // A libGDX text atlas over the same sheet with one region, blue, at xy 32, 0 and size 32
        // by 32.
        write(new File(pics, "sheet.atlas"), "sheet.png\nsize: 64,32\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n"
                + "blue\n  rotate: false\n  xy: 32, 0\n  size: 32, 32\n  orig: 32, 32\n  offset: 0, 0\n  index: -1\n");
        // The layout has an Image from a texture at 64 by 32 and a Button from a plist frame with
        // position, scale, rotation, visibility and an RGBA colour whose alpha byte is 0x80.
        write(new File(tempDir, "ccs/test.json"), "{ \"name\": \"root\", \"children\": ["
                + "{ \"type\": \"Image\", \"name\": \"solo\", \"texture\": \"pics/solo.png\", \"width\": 64, \"height\": 32 },"
                + "{ \"type\": \"Button\", \"name\": \"blue\", \"plist\": \"pics/sheet.plist\", \"frame\": \"blue.png\", \"width\": 32, \"height\": 32,"
                + "  \"x\": 10, \"y\": 20, \"scaleX\": 2, \"rotation\": 90, \"visible\": false, \"color\": \"ff000080\" } ] }");

        FileHandleResolver resolver = under(tempDir);
        manager = new AssetManager(resolver);
        manager.setLoader(ManagerUIEditor.class, new ManagerUILoader(resolver));
        manager.setLoader(PlistAtlas.class, new PlistAtlasLoader(resolver));
        // Both loaders scale images by 0.5, so the 64-pixel sheet loads 32 wide.
        manager.setLoader(Texture.class, new MiniTextureLoader(resolver, 0.5f));
        manager.setLoader(TextureAtlas.class, new MiniTextureAtlasLoader(resolver, 0.5f));
        // The layout and the atlas are queued together and loaded by one finishLoading.
        manager.load("ccs/test.json", ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        manager.load("ccs/pics/sheet.atlas", TextureAtlas.class);
        manager.finishLoading();
        // A skeleton with the atlas of its name beside it.
        write(new File(pics, "sheet.json"), "{ \"skeleton\": { \"spine\": \"3.8.55\" }, \"bones\": [ { \"name\": \"root\" } ],"
                + " \"slots\": [ { \"name\": \"s\", \"bone\": \"root\", \"attachment\": \"blue\" } ],"
                + " \"skins\": [ { \"name\": \"default\", \"attachments\": { \"s\": { \"blue\": { \"width\": 32, \"height\": 32 } } } } ],"
                + " \"animations\": { \"animation\": {} } }");
        // The skeleton loader is added after the first load, and its file is read only when
        // loading starts, so writing it late is enough.
        manager.setLoader(SkeletonData.class, new SkeletonDataLoader2(resolver));
        manager.load("ccs/pics/sheet.json", SkeletonData.class);
        manager.finishLoading();
        assertNotNull(manager.get("ccs/pics/sheet.json", SkeletonData.class).findAnimation("animation"));

        // The texture comes out 64 * 0.5 = 32 wide.
        assertEquals(32, manager.get("ccs/pics/solo.png", Texture.class).getWidth());
        TextureRegion frame = manager.get("ccs/pics/sheet.plist", PlistAtlas.class).findRegion("blue.png");
        // The plist frame at x 32 and 32 wide is scaled to match the texture: 32 * 0.5 = 16 for
        // both.
        assertEquals(16, frame.getRegionX());
        assertEquals(16, frame.getRegionWidth());
        TextureAtlas.AtlasRegion region = manager.get("ccs/pics/sheet.atlas", TextureAtlas.class).findRegion("blue");
        // The atlas region is scaled the same way: x 32 and an original width of 32 both become
        // 16.
        assertEquals(16, region.getRegionX());
        assertEquals(16, region.originalWidth);

        Group root = ((ManagerUIEditor) manager.get("ccs/test.json")).createGroup();
        Image solo = root.findActor("solo");
        // The image keeps its layout width of 64 though its texture is 32 wide.
        assertEquals(64f, solo.getWidth(), 0f);
        Image blue = root.findActor("blue");
        assertEquals(10f, blue.getX(), 0f);
        assertEquals(20f, blue.getY(), 0f);
        // Origin X is 16, half the button's 32-pixel layout width.
        assertEquals(16f, blue.getOriginX(), 0f);
        assertEquals(2f, blue.getScaleX(), 0f);
        assertEquals(90f, blue.getRotation(), 0f);
        assertFalse(blue.isVisible());
        // An alpha byte of 0x80 is 128 / 255, about 0.502, hence the 0.01 tolerance.
        assertEquals(0.5f, blue.getColor().a, 0.01f);
        // The drawable holds the scaled frame, 16 pixels wide.
        assertEquals(16, ((TextureRegionDrawable) blue.getDrawable()).getRegion().getRegionWidth());
    }

    private static void write(File file, String text) throws Exception {
        // Creates the parent folders first, so nested paths such as ccs/pics/sheet.json can be
        // written.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
