// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The client: one instance, made by the host. It joins the integrated server in the same process (joinLocal), is
 * ticked by the host (tick), draws frames on demand (render: the text drawn is kept), and takes the host's
 * keyboard and mouse (keyPress, charTyped, mouseClick...). Screens open and close through setScreen as in the game.
 */
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public Entity crosshairPickEntity;
    private ClientPacketListener connection;
    private final Window window = new Window(1920, 1080);
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = new ClasspathResources();
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Set<Integer> heldKeys = new HashSet<>();
    private List<GuiGraphics.DrawnText> lastFrameText = List.of();
    private int mouseX = -1;
    private int mouseY = -1;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    // ---- the game's accessors

    public ClientPacketListener getConnection() {
        return connection;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }

    /** Runs the task now on the client thread, else at the start of the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Opens the screen (null closes it; with a dead player, the death screen), as the game does. */
    public void setScreen(Screen guiScreen) {
        if (guiScreen == null && player != null && player.isDeadOrDying()) {
            guiScreen = new DeathScreen(null, false);
        }
        Screen old = screen;
        if (guiScreen != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, guiScreen));
            if (opening.isCanceled()) {
                return;
            }
            guiScreen = opening.getNewScreen();
        }
        if (old != null && guiScreen != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        screen = guiScreen;
        if (guiScreen != null) {
            KeyMapping.releaseAll();
            guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    // ---- host: joining, ticking, drawing

    /** Host: joins the integrated server as that player (the client's level, player and payload routing). */
    public void joinLocal(MinecraftServer server, ServerPlayer serverPlayer) {
        connection = new ClientPacketListener(this, server, serverPlayer);
        connection.handleLogin();
    }

    /** Host: leaves the server; the screen closes and payloads no longer reach a client. */
    public void disconnect() {
        screen = null;
        if (connection != null) {
            NetworkRegistry.clientPresent = false;
            NetworkRegistry.clientPlayer = null;
        }
        connection = null;
        player = null;
        level = null;
        gameMode = null;
    }

    /** Host: one client tick (20 a second): ClientTickEvent.Pre, following the server player, the screen's tick, Post. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (connection != null) {
            connection.tick();
        }
        if (player != null && screen == null && player.isDeadOrDying()) {
            setScreen(null);
        }
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Host: draws one frame (the HUD events while in a level, then the open screen) and returns the text drawn. */
    public List<GuiGraphics.DrawnText> render() {
        GuiGraphics graphics = new GuiGraphics(this);
        if (level != null && !NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics)).isCanceled()) {
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        }
        if (screen != null) {
            Screen shown = screen;
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(shown, graphics, mouseX, mouseY, 1.0F)).isCanceled()) {
                shown.renderWithTooltip(graphics, mouseX, mouseY, 1.0F);
            }
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(shown, graphics, mouseX, mouseY, 1.0F));
        }
        lastFrameText = graphics.drawnTexts();
        return lastFrameText;
    }

    /** The text drawn in the last frame (render()). */
    public List<GuiGraphics.DrawnText> getLastFrameText() {
        return lastFrameText;
    }

    // ---- host: keyboard and mouse

    /** A key goes down: to the open screen, else to the key mappings bound to it. */
    public void keyPress(int keyCode) {
        heldKeys.add(keyCode);
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
        if (screen != null) {
            screen.keyPressed(keyCode, 0, modifiers());
        } else {
            KeyMapping.click(key);
            KeyMapping.set(key, true);
        }
    }

    public void keyRelease(int keyCode) {
        heldKeys.remove(keyCode);
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(keyCode), false);
        if (screen != null) {
            screen.keyReleased(keyCode, 0, modifiers());
        }
    }

    public boolean isKeyHeld(int keyCode) {
        return heldKeys.contains(keyCode);
    }

    private int modifiers() {
        int mods = 0;
        if (isKeyHeld(GLFW.GLFW_KEY_LEFT_SHIFT) || isKeyHeld(GLFW.GLFW_KEY_RIGHT_SHIFT)) {
            mods |= GLFW.GLFW_MOD_SHIFT;
        }
        if (isKeyHeld(GLFW.GLFW_KEY_LEFT_CONTROL) || isKeyHeld(GLFW.GLFW_KEY_RIGHT_CONTROL)) {
            mods |= GLFW.GLFW_MOD_CONTROL;
        }
        return mods;
    }

    /** Typed text goes to the open screen (its focused widget), one character at a time. */
    public void charTyped(String text) {
        for (char c : text.toCharArray()) {
            if (screen != null) {
                screen.charTyped(c, modifiers());
            }
        }
    }

    public void moveMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (screen != null) {
            screen.mouseMoved(x, y);
        }
    }

    /** A click (press and release) at a position of the open screen; the mouse stays there. */
    public boolean mouseClick(double x, double y, int button) {
        moveMouse((int) x, (int) y);
        if (screen == null) {
            return false;
        }
        Screen clicked = screen;
        boolean handled = clicked.mouseClicked(x, y, button);
        clicked.mouseReleased(x, y, button);
        return handled;
    }

    public boolean mouseScroll(double x, double y, double amount) {
        return screen != null && screen.mouseScrolled(x, y, 0.0D, amount);
    }

    // ---- host: finding what a person would point at

    /** The visible widgets of the open screen, in order. */
    public List<AbstractWidget> widgets() {
        List<AbstractWidget> widgets = new ArrayList<>();
        if (screen != null) {
            for (GuiEventListener child : screen.children()) {
                if (child instanceof AbstractWidget widget && widget.visible) {
                    widgets.add(widget);
                }
            }
        }
        return widgets;
    }

    /**
     * The visible widget whose message (or, for a field, hint) is the label, ignoring case; else the first containing
     * it; else one on which the last frame drew that label.
     */
    public AbstractWidget findWidget(String label) {
        String wanted = label.trim().toLowerCase();
        AbstractWidget partial = null;
        for (AbstractWidget widget : widgets()) {
            String text = widget.getMessage().getString().trim().toLowerCase();
            String hint = widget instanceof EditBox box && box.getHint() != null ? box.getHint().getString().trim().toLowerCase() : "";
            if (text.equals(wanted) || hint.equals(wanted)) {
                return widget;
            }
            if (partial == null && (!wanted.isEmpty() && (text.contains(wanted) || hint.contains(wanted)))) {
                partial = widget;
            }
        }
        return partial != null ? partial : widgetUnderText(wanted);
    }

    // A widget with no message of its own, whose label the screen draws on it (found in the last frame's text).
    private AbstractWidget widgetUnderText(String wanted) {
        for (GuiGraphics.DrawnText text : lastFrameText) {
            if (text.tooltip() || !text.text().trim().toLowerCase().equals(wanted)) {
                continue;
            }
            double x = text.x() + font.width(text.text()) / 2.0D;
            double y = text.y() + font.lineHeight / 2.0D;
            for (AbstractWidget widget : widgets()) {
                if (x >= widget.getX() && y >= widget.getY() && x < widget.getX() + widget.getWidth() && y < widget.getY() + widget.getHeight()) {
                    return widget;
                }
            }
        }
        return null;
    }

    /** Clicks the middle of the widget with that label; null if there is none (an inactive one ignores the click). */
    public AbstractWidget clickWidget(String label) {
        AbstractWidget widget = findWidget(label);
        if (widget != null) {
            mouseClick(widget.getX() + widget.getWidth() / 2.0D, widget.getY() + widget.getHeight() / 2.0D, 0);
        }
        return widget;
    }

    /** Clicks the middle of the text drawn in the last frame that contains the label; false if none. */
    public boolean clickText(String label) {
        for (GuiGraphics.DrawnText text : lastFrameText) {
            if (!text.tooltip() && text.text().toLowerCase().contains(label.trim().toLowerCase())) {
                mouseClick(text.x() + font.width(text.text()) / 2.0D, text.y() + font.lineHeight / 2.0D, 0);
                return true;
            }
        }
        return false;
    }

    /** Clicks into the field (a click focuses it, as for a person) and types the text; replace clears it first. */
    public EditBox typeInto(EditBox box, String text, boolean replace) {
        mouseClick(box.getX() + box.getWidth() / 2.0D, box.getY() + box.getHeight() / 2.0D, 0);
        if (screen != null && screen.getFocused() != box && screen.children().contains(box)) {
            screen.setFocused(box);
        }
        if (replace) {
            box.moveCursorToEnd(false);
            box.deleteChars(-box.getValue().length());
        }
        charTyped(text);
        return box;
    }

    /** The key mapping with that name (e.g. "key.valmera.open_profile"), among the options' mappings. */
    public KeyMapping findKeyMapping(String name) {
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.getName().equals(name)) {
                return mapping;
            }
        }
        return null;
    }

    // The client's resources: assets/<namespace>/<path> found on the class path (the mod's jar or folders).
    private static final class ClasspathResources implements ResourceManager {
        private final ClassLoader loader = Minecraft.class.getClassLoader();

        @Override
        public Optional<Resource> getResource(ResourceLocation location) {
            String name = "assets/" + location.getNamespace() + "/" + location.getPath();
            URL url = loader.getResource(name);
            return url == null ? Optional.empty() : Optional.of(new Resource(() -> url.openStream()));
        }

        @Override
        public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
            Map<ResourceLocation, Resource> found = new TreeMap<>();
            try {
                Enumeration<URL> roots = loader.getResources("assets");
                for (URL root : Collections.list(roots)) {
                    for (String entry : entries(root)) {
                        int slash = entry.indexOf('/');
                        if (slash <= 0 || !entry.startsWith(path + "/", slash + 1)) {
                            continue;
                        }
                        ResourceLocation id = ResourceLocation.tryBuild(entry.substring(0, slash), entry.substring(slash + 1));
                        if (id != null && filter.test(id)) {
                            getResource(id).ifPresent(resource -> found.putIfAbsent(id, resource));
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot list client resources under " + path, e);
            }
            return found;
        }

        // The files under an "assets" root, as "namespace/path".
        private static List<String> entries(URL root) throws IOException {
            List<String> entries = new ArrayList<>();
            if ("file".equals(root.getProtocol())) {
                try {
                    Path base = Paths.get(root.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        files.filter(Files::isRegularFile).forEach(file -> entries.add(base.relativize(file).toString().replace(File.separatorChar, '/')));
                    }
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            } else if ("jar".equals(root.getProtocol())) {
                JarURLConnection jar = (JarURLConnection) root.openConnection();
                jar.setUseCaches(false);
                try (JarFile file = jar.getJarFile()) {
                    for (JarEntry entry : Collections.list(file.entries())) {
                        if (!entry.isDirectory() && entry.getName().startsWith("assets/")) {
                            entries.add(entry.getName().substring("assets/".length()));
                        }
                    }
                }
            }
            return entries;
        }
    }
}
