// Stand-in for Minecraft's Minecraft: the client with its world, screen, input state, resources and tick.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    public static final double ENTITY_REACH = 3.0;
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public HitResult hitResult;
    private final Window window = new Window(960, 540);
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final PackRepository packRepository;
    private final ReloadableResourceManager resourceManager;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread clientThread = Thread.currentThread();
    private int inventoryKeyTicks;

    public Minecraft(Path gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory.toFile();
        FabricLoader.setGameDir(gameDirectory);
        try {
            Files.createDirectories(getResourcePackDirectory());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.packRepository = new PackRepository(getResourcePackDirectory());
        this.resourceManager = new ReloadableResourceManager(this.packRepository);
        this.resourceManager.reload();
        this.level = new ClientLevel(Identifier.fromNamespaceAndPath("minecraft", "overworld"));
        this.player = new LocalPlayer(this.level, new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player"));
        this.level.addEntity(this.player);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ReloadableResourceManager getResourceManager() {
        return this.resourceManager;
    }

    public PackRepository getResourcePackRepository() {
        return this.packRepository;
    }

    public Path getResourcePackDirectory() {
        return this.gameDirectory.toPath().resolve("resourcepacks");
    }

    public Window getWindow() {
        return this.window;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return this.entityRenderDispatcher;
    }

    public void execute(Runnable task) {
        if (Thread.currentThread() == this.clientThread) {
            task.run();
        } else {
            this.tasks.add(task);
        }
    }

    public void setScreen(Screen next) {
        Screen old = this.screen;
        if (old != null) {
            old.removed();
        }
        this.screen = next;
        if (next != null) {
            next.init(this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        }
    }

    // Stand-in only: the inventory key counts as down during the tick after its press.
    public void pressInventoryKey() {
        this.options.keyInventory.setDown(true);
        this.inventoryKeyTicks = 1;
    }

    public void tick() {
        for (Runnable task; (task = this.tasks.poll()) != null; ) {
            task.run();
        }
        if (this.player != null && this.level != null) {
            this.level.tick();
            this.hitResult = this.level.pick(this.player, ENTITY_REACH);
        }
        while (this.options.keyInventory.consumeClick()) {
            if (this.screen == null && this.player != null) {
                setScreen(new InventoryScreen(this.player));
            }
        }
        if (this.screen != null) {
            this.screen.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (this.inventoryKeyTicks > 0 && --this.inventoryKeyTicks == 0) {
            this.options.keyInventory.setDown(false);
        }
    }
}
