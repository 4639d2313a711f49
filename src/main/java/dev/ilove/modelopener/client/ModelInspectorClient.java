/*
 * Client entry point: it builds every service once in field initializers, wires them together when
 * the client initializes, and then drives them from an end-of-tick callback and a HUD element.
 * Each tick drains queued hotkey presses, re-applies the trace cache bound from config, and
 * updates the held item tracker, in that order. The static instance and the accessor methods hand
 * the shared services to code outside this class. Opening the inspector picks a screen by
 * priority: a hovered screen subject first, then the entity being looked at, then the player's
 * held items.
 */
package dev.ilove.modelopener.client;

import dev.ilove.modelopener.client.cache.ResourcePackTraceCache;
import dev.ilove.modelopener.client.config.ConfigManager;
import dev.ilove.modelopener.client.input.KeyBindings;
import dev.ilove.modelopener.client.integration.BlockbenchBridge;
import dev.ilove.modelopener.client.integration.ResourcePackExtractionBridge;
import dev.ilove.modelopener.client.model.EntityInspectionView;
import dev.ilove.modelopener.client.model.InspectionSubject;
import dev.ilove.modelopener.client.model.InspectionTarget;
import dev.ilove.modelopener.client.reload.ResourceReloadBridge;
import dev.ilove.modelopener.client.resolve.ItemDefinitionLoader;
import dev.ilove.modelopener.client.resolve.ItemModelResolver;
import dev.ilove.modelopener.client.resolve.ModelCatalogService;
import dev.ilove.modelopener.client.resolve.ModelJsonRepository;
import dev.ilove.modelopener.client.runtime.ContextualInspectionService;
import dev.ilove.modelopener.client.runtime.HeldItemTracker;
import dev.ilove.modelopener.client.ui.EntityEquipmentScreen;
import dev.ilove.modelopener.client.ui.InspectorScreen;
import dev.ilove.modelopener.client.ui.ModScreenController;
import dev.ilove.modelopener.client.ui.NearbyEntitiesScreen;
import dev.ilove.modelopener.client.ui.OverlayRenderer;
import dev.ilove.modelopener.client.util.ClipboardHelper;

import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModelInspectorClient implements ClientModInitializer {

    public static final String MOD_ID = "modelviewer";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Stays null until onInitializeClient runs, so getInstance returns null before that.
     */
    private static ModelInspectorClient instance;

    private final ConfigManager configManager = new ConfigManager();
    private final KeyBindings keyBindings = new KeyBindings();
    private final ResourcePackTraceCache traceCache = new ResourcePackTraceCache();
    private final ItemDefinitionLoader definitionLoader = new ItemDefinitionLoader();
    private final ModelJsonRepository modelJsonRepository = new ModelJsonRepository();
    /**
     * A field initializer may only name fields declared above it, so these lines are ordered so
     * that each service exists before the services that take it.
     */
    private final BlockbenchBridge blockbenchBridge = new BlockbenchBridge(configManager, modelJsonRepository);
    private final ResourcePackExtractionBridge resourcePackExtractionBridge = new ResourcePackExtractionBridge(modelJsonRepository);
    private final ItemModelResolver itemModelResolver = new ItemModelResolver(traceCache, definitionLoader, modelJsonRepository);
    private final HeldItemTracker heldItemTracker = new HeldItemTracker(itemModelResolver, configManager);
    private final ModelCatalogService modelCatalogService = new ModelCatalogService(definitionLoader, modelJsonRepository);
    private final ContextualInspectionService contextualInspectionService = new ContextualInspectionService(itemModelResolver, heldItemTracker);
    private final OverlayRenderer overlayRenderer = new OverlayRenderer(heldItemTracker, configManager);

    @Override
    public void onInitializeClient() {
        // Published first so that getInstance no longer returns null during the rest of setup.
        instance = this;
        // Must come before the next two lines. load may replace the config object, and the trace
        // cache bound and preferred target read from it.
        configManager.load();
        traceCache.setMaxEntries(configManager.get().maxCachedTraces);
        heldItemTracker.setPreferredTarget(InspectionTarget.fromId(configManager.get().preferredTarget));
        // On each client resource reload the listener receives the tracker and the catalog
        // service.
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(new ResourceReloadBridge(heldItemTracker, modelCatalogService));
        modelCatalogService.preloadAsync();

        // Every client tick, after the game's own tick work, calls tick with the Minecraft
        // instance.
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        registerOverlayRenderer();

        LOGGER.info("ModelViewer initialized");
    }

    public static ModelInspectorClient getInstance() {
        return instance;
    }

    public ConfigManager configManager() {
        return configManager;
    }

    public HeldItemTracker heldItemTracker() {
        return heldItemTracker;
    }

    public BlockbenchBridge blockbenchBridge() {
        return blockbenchBridge;
    }

    public ResourcePackExtractionBridge resourcePackExtractionBridge() {
        return resourcePackExtractionBridge;
    }

    public ModelCatalogService modelCatalogService() {
        return modelCatalogService;
    }

    public ContextualInspectionService contextualInspectionService() {
        return contextualInspectionService;
    }

    public KeyBindings keyBindings() {
        return keyBindings;
    }

    /**
     * Returns false without opening anything when the player or level is missing, or when a
     * container screen is open and nothing in it is hovered. In every other case it opens a screen
     * and returns true. Example: looking at an entity that has no entries while holding a sword
     * skips the entity screen and opens the held-item inspector.
     */
    public boolean openInspectorFromCurrentContext(Minecraft minecraft) {
        if (minecraft == null || minecraft.player == null || minecraft.level == null) {
            return false;
        }
        Optional<InspectionSubject> hovered = contextualInspectionService.detectHoveredScreenSubject(minecraft);
        if (hovered.isPresent()) {
            ModScreenController.open(minecraft, new InspectorScreen(contextualInspectionService, configManager, hovered.get()));
            return true;
        }
        // With a container open and no hovered subject, the container screen is left in place
        // instead of being replaced by an entity or held-item view.
        if (minecraft.screen instanceof AbstractContainerScreen<?>) {
            return false;
        }
        Optional<EntityInspectionView> entityView = contextualInspectionService.detectLookEntityView(minecraft);
        if (entityView.isPresent()) {
            if (!entityView.get().entries().isEmpty()) {
                ModScreenController.open(minecraft, new EntityEquipmentScreen(contextualInspectionService, configManager, entityView.get()));
                return true;
            }
            // An entity with no entries is shown only when both hands are empty; holding anything
            // falls through to the held-item inspector below.
            if (minecraft.player.getMainHandItem().isEmpty() && minecraft.player.getOffhandItem().isEmpty()) {
                ModScreenController.open(minecraft, new EntityEquipmentScreen(contextualInspectionService, configManager, entityView.get()));
                return true;
            }
        }
        // Fallback: inspect the player's held items via the tracker.
        ModScreenController.open(minecraft, new InspectorScreen(heldItemTracker, configManager));
        return true;
    }

    public boolean openNearbyEntitiesScreen(Minecraft minecraft) {
        if (minecraft == null || minecraft.player == null || minecraft.level == null) {
            return false;
        }
        ModScreenController.open(minecraft, new NearbyEntitiesScreen(contextualInspectionService, configManager));
        return true;
    }

    /**
     * Hotkeys run before the tracker tick, so a target cycle or toggle from this tick is already
     * in effect when the tracker updates.
     */
    private void tick(Minecraft minecraft) {
        handleHotkeys(minecraft);
        // Re-applied every tick so config changes reach the cache. The call returns early when the
        // value is unchanged.
        traceCache.setMaxEntries(configManager.get().maxCachedTraces);
        heldItemTracker.tick(minecraft);
    }

    /**
     * Each loop drains all presses queued since the last tick. For example, two overlay presses
     * flip the flag twice, leave it unchanged, and save twice.
     */
    private void handleHotkeys(Minecraft minecraft) {
        while (keyBindings.toggleOverlay.consumeClick()) {
            configManager.get().overlayEnabled = !configManager.get().overlayEnabled;
            configManager.save();
        }
        while (keyBindings.toggleAutoInspect.consumeClick()) {
            configManager.get().autoInspect = !configManager.get().autoInspect;
            configManager.save();
        }
        while (keyBindings.cycleTargetHand.consumeClick()) {
            heldItemTracker.cyclePreferredTarget();
        }
        while (keyBindings.copyShortResult.consumeClick()) {
            // With no preferred result the press is consumed and nothing is copied.
            if (heldItemTracker.getPreferredResult() != null) {
                ClipboardHelper.copy(heldItemTracker.getPreferredResult().buildClipboardSummary());
            }
        }
        while (keyBindings.openInspector.consumeClick()) {
            openInspectorFromCurrentContext(minecraft);
        }
        while (keyBindings.openNearbyEntities.consumeClick()) {
            openNearbyEntitiesScreen(minecraft);
        }
    }

    private void registerOverlayRenderer() {
        // Draws the overlay in the HUD layer just before the boss bar, under an identifier in this
        // mod's namespace.
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.BOSS_BAR,
                Identifier.fromNamespaceAndPath(MOD_ID, "look_overlay"),
                overlayRenderer::extractRenderState
        );
        LOGGER.info("Registered HUD overlay through HudElementRegistry");
    }
}
