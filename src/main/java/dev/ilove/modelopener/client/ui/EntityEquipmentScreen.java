/*
 * Builds a non-pausing menu for one inspected entity, with a preview of the entity on the left and
 * one row per equipment entry on the right, each row carrying seven icon buttons. `init` resolves
 * every entry through the contextual service and creates the widgets, and `extractRenderState`
 * then draws the panel, the preview and the rows, followed by the widgets and the icons on top of
 * them. Each frame resets `hoveredTooltip`; the draw steps may set it in order, and the last one
 * to set it is shown. For player entities, two more buttons copy the skin without blocking and
 * then reveal the saved file. The position helpers work from the current screen size, so widgets
 * placed in `init` and the shapes drawn each frame use the same layout.
 */
package dev.ilove.modelopener.client.ui;

import dev.ilove.modelopener.client.ModelInspectorClient;
import dev.ilove.modelopener.client.config.ConfigManager;
import dev.ilove.modelopener.client.integration.BlockbenchOpenResult;
import dev.ilove.modelopener.client.model.EntityEquipmentEntry;
import dev.ilove.modelopener.client.model.EntityInspectionView;
import dev.ilove.modelopener.client.model.ResolvedModelResult;
import dev.ilove.modelopener.client.runtime.ContextualInspectionService;
import dev.ilove.modelopener.client.skin.ClipboardCopyMode;
import dev.ilove.modelopener.client.skin.SkinCopyResult;
import dev.ilove.modelopener.client.skin.SkinCopyService;
import dev.ilove.modelopener.client.util.ClipboardHelper;
import dev.ilove.modelopener.client.util.SystemOpenHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Entity menu listing equipment entries with model previews and action icons. */
public final class EntityEquipmentScreen extends Screen {
    /**
     * Resolves each entry's subject into a model result and opens the inspector screen for a
     * chosen entry.
     */
    private final ContextualInspectionService contextualService;
    private final ConfigManager configManager;
    /**
     * Captured entity snapshot whose entries become the rows; it is not re-captured when the
     * screen is rebuilt.
     */
    private final EntityInspectionView view;
    /**
     * Target of the Back button; when null, no Back button is added.
     */
    private final Screen parentScreen;
    /**
     * One element per entry in `view.entries()`, in the same order, so a list index is also the
     * row index used for layout and as the preview seed.
     */
    private final List<ResolvedEntry> resolvedEntries = new ArrayList<>();
    private final List<ActionButton> actionButtons = new ArrayList<>();
    /**
     * Keyed by widget identity, so each entry maps one `Button` instance to its row and action
     * even if buttons compare equal.
     */
    private final Map<Button, ActionButton> actionButtonByWidget = new IdentityHashMap<>();
    /**
     * Tooltip chosen during the current frame; it is cleared at the start of each render, and the
     * last draw step that sets it wins.
     */
    private Component hoveredTooltip;
    private Component statusMessage = Component.empty();
    /**
     * Color used by `drawStatus`; `setStatus` always updates it together with the message.
     */
    private int statusColor = TEXT_GRAY;
    private Button copySkinButton;
    private Button openSkinFolderButton;
    /**
     * Kept across `init` calls, so a resize does not disable the open-folder button after a
     * successful copy.
     */
    private Path lastCopiedSkinFile;
    /**
     * Also kept across `init`, so a screen rebuilt during an async copy still starts with the copy
     * button disabled.
     */
    private boolean skinCopyInProgress;
    /**
     * Holds the previous tick's key state, so `handleInventoryCloseBinding` acts on a press only,
     * not on a held key.
     */
    private boolean inventoryClosePressedLastTick;

    /** Creates an entity menu for an already captured inspection view. */
    public EntityEquipmentScreen(ContextualInspectionService contextualService, ConfigManager configManager, EntityInspectionView view) {
        // Passes a null parent, so this screen has no Back button.
        this(contextualService, configManager, view, null);
    }

    /** Creates an entity menu with a back destination. */
    public EntityEquipmentScreen(ContextualInspectionService contextualService, ConfigManager configManager, EntityInspectionView view, Screen parentScreen) {
        super(Component.translatable("modelopener.entity.menu.title"));
        this.contextualService = contextualService;
        this.configManager = configManager;
        this.view = view;
        this.parentScreen = parentScreen;
    }

    /**
     * Runs on open and again on every resize, so all widget lists and button fields are cleared
     * first, before anything is rebuilt at the new positions.
     */
    @Override
    protected void init() {
        resolvedEntries.clear();
        actionButtons.clear();
        actionButtonByWidget.clear();
        copySkinButton = null;
        openSkinFolderButton = null;
        if (parentScreen != null) {
            // The Back button only swaps screens; it does not go through `onClose`.
            addRenderableWidget(Button.builder(Component.translatable("modelopener.screen.back"), button -> {
                        if (minecraft != null) {
                            minecraft.setScreen(parentScreen);
                        }
                    })
                    .bounds(backButtonX(), backButtonY(), BACK_BUTTON_WIDTH, BACK_BUTTON_HEIGHT)
                    .build());
        }
        // The two skin buttons exist only when the viewed entity is a client player; otherwise
        // both fields stay null and the icon draw methods skip them.
        if (canCopyPlayerSkin()) {
            copySkinButton = addRenderableWidget(Button.builder(Component.empty(), button -> copyPlayerSkin())
                    .bounds(copySkinButtonX(), copySkinButtonY(), ACTION_BUTTON_SIZE, ACTION_BUTTON_SIZE)
                    .build());
            // Reapplies the in-progress flag, so a resize in the middle of a copy cannot enable a
            // second copy.
            copySkinButton.active = !skinCopyInProgress;
            openSkinFolderButton = addRenderableWidget(Button.builder(Component.empty(), button -> openLastCopiedSkin())
                    .bounds(copySkinButtonX(), openSkinFolderButtonY(), ACTION_BUTTON_SIZE, ACTION_BUTTON_SIZE)
                    .build());
            // Checks the file system once here; after that, the flag changes only when a copy
            // finishes.
            openSkinFolderButton.active = canOpenLastCopiedSkin();
        }

        // Rows start below the list title and step down by `ROW_HEIGHT + ROW_GAP` (62 + 8 = 70
        // px), the same stride `drawEntryList` uses, so buttons line up with their drawn rows.
        int y = rowsStartY();
        for (EntityEquipmentEntry entry : view.entries()) {
            // Resolution runs again on every `init`; the result may be null, and the later checks
            // allow for that.
            ResolvedModelResult result = contextualService.resolve(entry.subject());
            ResolvedEntry resolved = new ResolvedEntry(entry, result);
            resolvedEntries.add(resolved);

            // Adds one button per `EntityAction` in declaration order, from left to right, 22 px
            // below the row top, right-aligned at the row's end.
            for (int actionIndex = 0; actionIndex < ENTITY_ACTIONS.length; actionIndex++) {
                EntityAction action = ENTITY_ACTIONS[actionIndex];
                int buttonX = actionButtonX(actionIndex);
                // The label is empty; `drawActionIcons` paints the icon over the button
                // afterwards.
                Button button = Button.builder(Component.empty(), ignored -> invokeAction(action, resolved))
                        .bounds(buttonX, y + 22, ACTION_BUTTON_SIZE, ACTION_BUTTON_SIZE)
                        .build();
                // Disabled buttons still get an icon, drawn greyed through the `button.active`
                // flag.
                button.active = canUseAction(action, resolved);
                ActionButton actionButton = new ActionButton(button, resolved, action);
                actionButtons.add(actionButton);
                actionButtonByWidget.put(button, actionButton);
                addRenderableWidget(button);
            }
            y += ROW_HEIGHT + ROW_GAP;
        }
    }

    /**
     * Draw order matters: the background dim, the panel, the preview and the row text come first,
     * then the shared render helper, then the icons for the blank-labelled buttons, then the
     * status line. Icons are checked for hover after the row text, so an icon tooltip replaces a
     * trimmed-text tooltip.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        hoveredTooltip = null;
        // Dims from below the HUD safe area, not from y = 0.
        graphics.fill(0, hudTopInset(), width, height, 0x66000000);
        drawPanel(graphics);
        drawEntityPreview(graphics, mouseX, mouseY);
        drawEntryList(graphics, mouseX, mouseY);
        ScreenRenderHelper.extractRenderState(this, graphics, mouseX, mouseY, partialTick);
        drawActionIcons(graphics);
        drawCopySkinIcon(graphics);
        drawOpenSkinFolderIcon(graphics);
        drawStatus(graphics);
        if (hoveredTooltip != null) {
            graphics.setTooltipForNextFrame(font, hoveredTooltip, mouseX, mouseY);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returns false, so the game keeps running while the menu is open.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Watches the inventory key every tick, so the same key that opens inventories also closes
        // this menu.
        handleInventoryCloseBinding();
    }

    @Override
    public void onClose() {
        // Closing goes through `ModScreenController` instead of `Screen.onClose`.
        ModScreenController.close(minecraft, this);
    }

    private void handleInventoryCloseBinding() {
        boolean pressed = ModScreenController.isInventoryClosePressed(minecraft);
        // Closes only on the change from released to pressed. Holding the key fires once, and
        // releasing it does nothing.
        if (pressed && !inventoryClosePressedLastTick) {
            onClose();
        }
        inventoryClosePressedLastTick = pressed;
    }

    private void drawPanel(GuiGraphicsExtractor graphics) {
        int panelX = panelX();
        int panelY = panelY();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        // Menu frame with top and bottom lines
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_BACKGROUND);
        // A 1 px light line along the top edge.
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + 1, PANEL_BORDER);
        // A dark 1 px line along the bottom edge.
        graphics.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0x30000000);

        graphics.text(font, title, panelX + 12, panelY + 12, 0xFFFFFFFF);
        // Shows the entity type id as plain text, below the title.
        graphics.text(font, Component.literal(view.entityTypeId()), panelX + 12, panelY + 24, TEXT_GRAY);

    }

    private void drawEntityPreview(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = previewPanelX();
        int y = previewPanelY();
        int width = leftColumnWidth();
        int height = previewPanelHeight();
        graphics.fill(x, y, x + width, y + height, 0x7A000000);
        graphics.fill(x, y, x + width, y + 1, PANEL_BORDER);

        // Leaves 8 px on each side of the name in the preview column.
        String nameDisplay = trimToWidth(view.entityName().getString(), width - 16);
        graphics.centeredText(font, Component.literal(nameDisplay), x + width / 2, y + 10, 0xFFFFFFFF);
        // Living entities are drawn live and follow the mouse, inside the box inset 16 px on the
        // sides, 28 px from the top and 34 px from the bottom. Other entities fall back to the
        // first equipment stack, and with no entries the box stays empty.
        if (view.entity() instanceof LivingEntity livingEntity) {
            InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, x + 16, y + 28, x + width - 16, y + height - 34,
                    58, 0.0F, mouseX, mouseY, livingEntity);
        } else if (!resolvedEntries.isEmpty()) {
            ModelPreviewRenderer.renderHighResolutionPreview(graphics, resolvedEntries.getFirst().entry().stack(), x + 20, y + 34, width - 40, height - 76);
        }
    }

    /**
     * With no entries, shows only the title and the empty-list message; no rows are drawn and
     * `init` made no buttons.
     */
    private void drawEntryList(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = rightColumnX();
        int y = entryListTitleY();
        graphics.text(font, Component.translatable("modelopener.entity.menu.slots"), x, y, 0xFFFFFFFF);
        if (resolvedEntries.isEmpty()) {
            graphics.text(font, Component.translatable("modelopener.screen.empty"), x, y + 18, TEXT_GRAY);
            return;
        }

        int rowY = rowsStartY();
        int index = 0;
        for (ResolvedEntry resolved : resolvedEntries) {
            // Passes the row index as the preview seed, so each row gets its own preview
            // variation.
            drawEntryRow(graphics, resolved, x, rowY, mouseX, mouseY, index);
            rowY += ROW_HEIGHT + ROW_GAP;
            index++;
        }
    }

    /**
     * Draws one row: a dark strip with a light top line, a 54 px item preview with a base-item
     * badge, and two text lines that stop 8 px before the first action button.
     */
    private void drawEntryRow(GuiGraphicsExtractor graphics, ResolvedEntry entry, int x, int y, int mouseX, int mouseY, int previewSeed) {
        int rowWidth = rightColumnWidth();
        graphics.fill(x, y, x + rowWidth, y + ROW_HEIGHT, 0x38181818);
        graphics.fill(x, y, x + rowWidth, y + 1, 0x50FFFFFF);

        // Large item preview for the entry.
        ModelPreviewRenderer.renderEntityMenuPreview(graphics, entry.entry().stack(), x + 5, y + 4, ENTRY_ICON_SIZE, ENTRY_ICON_SIZE, previewSeed);
        drawBaseItemOverlay(graphics, entry, x + 5, y + 4, mouseX, mouseY);

        int firstActionX = actionButtonX(0);
        int textX = x + ENTRY_ICON_SIZE + 14;
        // Keeps at least 80 px of text width, even if the buttons leave less. With a 500 px right
        // column and 150 px of buttons, `firstActionX` sits 350 px into the column, and text
        // starting 68 px in gets 350 - 68 - 8 = 274 px.
        int maxWidth = Math.max(80, firstActionX - textX - 8);
        // The first line is "slot label: item name", and the second line is the model file name.
        String title = entry.entry().slotLabel().getString() + ": " + entry.entry().stack().getHoverName().getString();
        drawTrimmedRowText(graphics, title, textX, y + 13, maxWidth, 0xFFFFFFFF, mouseX, mouseY);
        drawTrimmedRowText(graphics, modelFileName(entry.result()), textX, y + 31, maxWidth, TEXT_GRAY, mouseX, mouseY);
    }

    /**
     * Draws text cut to `maxWidth`. The full string becomes the tooltip only when it was cut and
     * the mouse is over the visible part, with both ends of the bounds included.
     */
    private void drawTrimmedRowText(GuiGraphicsExtractor graphics, String value, int x, int y, int maxWidth, int color, int mouseX, int mouseY) {
        String trimmed = trimToWidth(value, maxWidth);
        graphics.text(font, Component.literal(trimmed), x, y, color);
        if (!Objects.equals(trimmed, value)
                && mouseX >= x && mouseX <= x + font.width(trimmed)
                && mouseY >= y && mouseY <= y + font.lineHeight) {
            hoveredTooltip = Component.literal(value);
        }
    }

    private void drawBaseItemOverlay(GuiGraphicsExtractor graphics, ResolvedEntry entry, int x, int y, int mouseX, int mouseY) {
        // The result or its snapshot may be null. In that case, or when there is no item id, no
        // badge is drawn.
        var snapshot = entry.result() == null ? null : entry.result().snapshot();
        if (snapshot == null || snapshot.itemId() == null) {
            return;
        }
        // Small base item preview in the bottom-right corner.
        ItemStack baseStack = new ItemStack(BuiltInRegistries.ITEM.getValue(snapshot.itemId()));
        int overlaySize = ENTRY_BASE_ICON_SIZE;
        // Places the 16 px badge in the bottom-right corner of the 54 px preview: an offset of 54
        // - 16 = 38 px on each axis.
        int overlayX = x + ENTRY_ICON_SIZE - overlaySize;
        int overlayY = y + ENTRY_ICON_SIZE - overlaySize;
        ModelPreviewRenderer.renderCornerOverlay(graphics, baseStack, x, y, ENTRY_ICON_SIZE, ENTRY_ICON_SIZE, overlaySize);
        updateBaseItemTooltip(baseStack, overlayX, overlayY, mouseX, mouseY);
    }

    private void updateBaseItemTooltip(ItemStack baseStack, int x, int y, int mouseX, int mouseY) {
        if (mouseX >= x && mouseX <= x + ENTRY_BASE_ICON_SIZE && mouseY >= y && mouseY <= y + ENTRY_BASE_ICON_SIZE) {
            // The tooltip shows the item's registry key, such as a namespaced item id, rather than
            // its display name.
            hoveredTooltip = Component.literal(BuiltInRegistries.ITEM.getKey(baseStack.getItem()).toString());
        }
    }

    private void drawActionIcons(GuiGraphicsExtractor graphics) {
        for (ActionButton actionButton : actionButtons) {
            Button button = actionButton.button();
            // Uses the widget's own hover state, so these tooltips work the same for disabled
            // buttons.
            if (button.isHovered()) {
                hoveredTooltip = Component.translatable(actionButton.action().tooltipKey);
            }
            // The icon sits 1 px inside the 18 px button, which is the 16 px texture plus a 1 px
            // margin on each side.
            IconTextureRenderer.draw(graphics, actionButton.action().texture, button.getX() + 1, button.getY() + 1,
                    ICON_TEXTURE_SIZE, button.active);
        }
    }

    private void drawCopySkinIcon(GuiGraphicsExtractor graphics) {
        if (copySkinButton == null) {
            return;
        }
        if (copySkinButton.isHovered()) {
            hoveredTooltip = Component.translatable("modelopener.entity.copy_skin");
        }
        IconTextureRenderer.draw(graphics, COPY_SKIN_ICON, copySkinButton.getX() + 1, copySkinButton.getY() + 1,
                ICON_TEXTURE_SIZE, copySkinButton.active);
    }

    private void drawOpenSkinFolderIcon(GuiGraphicsExtractor graphics) {
        if (openSkinFolderButton == null) {
            return;
        }
        if (openSkinFolderButton.isHovered()) {
            hoveredTooltip = Component.translatable("modelopener.entity.open_skin_folder");
        }
        IconTextureRenderer.draw(graphics, OPEN_SKIN_FOLDER_ICON, openSkinFolderButton.getX() + 1,
                openSkinFolderButton.getY() + 1, ICON_TEXTURE_SIZE, openSkinFolderButton.active);
    }

    private void drawStatus(GuiGraphicsExtractor graphics) {
        // Skips drawing while the message is blank; this also covers the initial
        // `Component.empty()`.
        if (statusMessage.getString().isBlank()) {
            return;
        }
        // The status sits 16 px above the panel's bottom edge, aligned with the right column.
        graphics.text(font, statusMessage, rightColumnX(), panelY() + panelHeight() - 16, statusColor);
    }

    /**
     * Runs one row action. The copy actions copy an empty string when the needed part of the
     * result is missing; `COPY_ITEM_ID` can reach that case because it is always enabled.
     */
    private void invokeAction(EntityAction action, ResolvedEntry entry) {
        switch (action) {
            case OPEN_INSPECTOR -> {
                if (minecraft != null) {
                    // Passes this screen as the parent, so the inspector can return here.
                    minecraft.setScreen(new InspectorScreen(contextualService, configManager, entry.entry().subject(), this));
                }
            }
            case OPEN_BLOCKBENCH -> openInBlockbench(entry.result());
            case OPEN_FOLDER -> openFolder(entry.result());
            case COPY_ITEM_ID -> copy(entry.result() == null || entry.result().snapshot() == null ? "" : Objects.toString(entry.result().snapshot().itemId(), ""));
            case COPY_ITEM_PATH -> copy(entry.result() == null ? "" : Objects.toString(entry.result().itemDefinitionPath(), ""));
            case COPY_MODEL_PATH -> copy(entry.result() == null ? "" : Objects.toString(entry.result().finalModelPath(), ""));
            case COPY_METADATA -> copy(entry.result() == null ? "" : entry.result().buildFullTraceReport());
        }
    }

    /**
     * Starts an async skin copy for a player entity and ignores further clicks while one is
     * running. The flag is cleared, and both buttons are re-evaluated, on the client thread when
     * the future completes.
     */
    private void copyPlayerSkin() {
        if (view.entity() instanceof AbstractClientPlayer player) {
            if (skinCopyInProgress) {
                return;
            }
            skinCopyInProgress = true;
            if (copySkinButton != null) {
                copySkinButton.active = false;
            }
            setStatus(Component.translatable("modelopener.entity.status.skin.copying"), TEXT_GRAY);
            // Holds the client reference for the callback, falling back to the global instance
            // when this screen has none.
            Minecraft callbackClient = minecraft == null ? Minecraft.getInstance() : minecraft;
            // The future may complete on another thread. `execute` moves the field and widget
            // updates onto the client thread, and the lambda reads the button fields at that time,
            // so it updates the buttons from any rebuild made in between.
            SkinCopyService.copySkinFileToClipboard(player).whenComplete((result, throwable) -> callbackClient.execute(() -> {
                skinCopyInProgress = false;
                if (copySkinButton != null) {
                    copySkinButton.active = canCopyPlayerSkin();
                }
                if (openSkinFolderButton != null) {
                    openSkinFolderButton.active = canOpenLastCopiedSkin();
                }
                // An exceptional completion is logged and shown with the exception message; the
                // result is ignored in that case.
                if (throwable != null) {
                    ModelInspectorClient.LOGGER.error("Failed to copy player skin", throwable);
                    setStatus(Component.translatable("modelopener.entity.status.skin.failed", throwable.getMessage()),
                            0xFFFF8B8B);
                    return;
                }
                handleSkinCopyResult(result);
            }));
        } else {
            setStatus(Component.translatable("modelopener.entity.status.skin.not_player"), 0xFFFF8B8B);
        }
    }

    /**
     * A null result and an unsuccessful result both end in the failure status. A saved file is
     * recorded even if the clipboard mode is not `FILE_COPIED`, so the folder button can turn on
     * while the status reports a failure.
     */
    private void handleSkinCopyResult(SkinCopyResult result) {
        if (result == null) {
            setStatus(Component.translatable("modelopener.entity.status.skin.failed", "Unknown error"),
                    0xFFFF8B8B);
            return;
        }
        if (!result.success()) {
            ModelInspectorClient.LOGGER.warn("Skin copy failed for {} ({}), mode={}, url={}: {}",
                    result.playerName(), result.uuid(), result.copyMode(), result.skinUrl(), result.errorMessage());
            setStatus(Component.translatable("modelopener.entity.status.skin.failed", result.errorMessage()),
                    0xFFFF8B8B);
            return;
        }
        if (result.savedFile() != null) {
            lastCopiedSkinFile = result.savedFile();
        }
        if (openSkinFolderButton != null) {
            openSkinFolderButton.active = canOpenLastCopiedSkin();
        }
        // Success is shown only for `FILE_COPIED`; any other mode reports the result's error
        // message.
        if (result.copyMode() == ClipboardCopyMode.FILE_COPIED) {
            setStatus(Component.translatable("modelopener.entity.status.skin.file_copied"), 0xFF9BE37B);
        } else {
            setStatus(Component.translatable("modelopener.entity.status.skin.failed", result.errorMessage()),
                    0xFFFF8B8B);
        }
    }

    private void openLastCopiedSkin() {
        // Checks again that the file exists, since it may have been removed after the button was
        // enabled.
        if (!canOpenLastCopiedSkin()) {
            setStatus(Component.translatable("modelopener.entity.status.skin.no_saved_file"), 0xFFFF8B8B);
            return;
        }
        try {
            SystemOpenHelper.revealFile(lastCopiedSkinFile);
            setStatus(Component.translatable("modelopener.entity.status.skin.folder_opened"), 0xFF9BE37B);
        } catch (IOException exception) {
            setStatus(Component.translatable("modelopener.entity.status.skin.folder_failed", exception.getMessage()),
                    0xFFFF8B8B);
        }
    }

    /**
     * Decides whether an action's button is enabled. The inspector, item-id and metadata actions
     * are always on; the others need the matching part of the result, and the external-editor
     * action also needs the client instance and its bridge to accept the result.
     */
    private boolean canUseAction(EntityAction action, ResolvedEntry entry) {
        ResolvedModelResult result = entry.result();
        return switch (action) {
            case OPEN_INSPECTOR, COPY_ITEM_ID, COPY_METADATA -> true;
            case OPEN_BLOCKBENCH -> ModelInspectorClient.getInstance() != null
                    && ModelInspectorClient.getInstance().blockbenchBridge().canOpen(result);
            case OPEN_FOLDER -> result != null && result.finalModelPath() != null;
            case COPY_ITEM_PATH -> result != null && result.itemDefinitionPath() != null;
            case COPY_MODEL_PATH -> result != null && result.finalModelPath() != null;
        };
    }

    private boolean canCopyPlayerSkin() {
        return view.entity() instanceof AbstractClientPlayer;
    }

    /**
     * Touches the file system, so it is called at `init` and after copies, never per frame.
     */
    private boolean canOpenLastCopiedSkin() {
        return lastCopiedSkinFile != null && Files.exists(lastCopiedSkinFile);
    }

    private void openInBlockbench(ResolvedModelResult result) {
        ModelInspectorClient client = ModelInspectorClient.getInstance();
        if (client == null || result == null) {
            setStatus(Component.translatable("modelopener.screen.status.no_result"), 0xFFFF8B8B);
            return;
        }
        // The bridge's result supplies both the message and the success flag, which picks green or
        // red.
        BlockbenchOpenResult openResult = client.blockbenchBridge().open(result);
        setStatus(openResult.message(), openResult.success() ? 0xFF9BE37B : 0xFFFF8B8B);
    }

    /**
     * Opens the folder containing the original model file that the client's bridge resolves. The
     * folder is unavailable when no file resolves or when the path has no parent, such as a bare
     * file name.
     */
    private void openFolder(ResolvedModelResult result) {
        ModelInspectorClient client = ModelInspectorClient.getInstance();
        if (client == null || result == null) {
            setStatus(Component.translatable("modelopener.screen.status.no_result"), 0xFFFF8B8B);
            return;
        }
        Optional<Path> originalModelFile = client.blockbenchBridge().resolveOriginalModelFile(result);
        if (originalModelFile.isEmpty() || originalModelFile.get().getParent() == null) {
            setStatus(Component.translatable("modelopener.catalog.status.folder_unavailable"), 0xFFFF8B8B);
            return;
        }
        try {
            SystemOpenHelper.openDirectory(originalModelFile.get().getParent());
            setStatus(Component.translatable("modelopener.catalog.status.folder_opened", originalModelFile.get().getParent()), 0xFF9BE37B);
        } catch (IOException exception) {
            setStatus(Component.translatable("modelopener.catalog.status.folder_failed", exception.getMessage()), 0xFFFF8B8B);
        }
    }

    private void copy(String value) {
        // Treats a null value as an empty string, and reports "copied" even then.
        ClipboardHelper.copy(value == null ? "" : value);
        setStatus(Component.translatable("modelopener.entity.status.copied"), 0xFF9BE37B);
    }

    private void setStatus(Component message, int color) {
        // A null message becomes empty, and `drawStatus` then hides it.
        this.statusMessage = message == null ? Component.empty() : message;
        this.statusColor = color;
    }

    /**
     * Returns the last segment of the model identifier's path, for example `item/iron_sword` gives
     * `iron_sword`. A path without a slash is returned whole, and a missing result gives the
     * translated "none" text.
     */
    private String modelFileName(ResolvedModelResult result) {
        if (result == null || result.finalModelPath() == null) {
            return Component.translatable("modelopener.screen.value.none").getString();
        }
        String path = Objects.toString(result.finalModelPath().getPath(), "");
        int separatorIndex = path.lastIndexOf('/');
        return separatorIndex >= 0 ? path.substring(separatorIndex + 1) : path;
    }

    /**
     * Cuts text to fit `maxWidth` pixels, including a "..." suffix. Characters are added while the
     * prefix fits within `maxWidth` minus the suffix width. Null gives "", and text that already
     * fits is returned unchanged. When `maxWidth` is narrower than "...", the limit is 0 and the
     * result is just "...".
     */
    private String trimToWidth(String value, int maxWidth) {
        if (value == null) {
            return "";
        }
        if (font.width(value) <= maxWidth) {
            return value;
        }
        String suffix = "...";
        int textWidthLimit = Math.max(0, maxWidth - font.width(suffix));
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < value.length(); index++) {
            char next = value.charAt(index);
            if (font.width(builder.toString() + next) > textWidthLimit) {
                break;
            }
            builder.append(next);
        }
        return builder.append(suffix).toString();
    }

    /* Menu panel layout helpers */
    private int panelWidth() {
        // The panel is the window minus 24 px, clamped to 240..920. A 1000 px wide window gives
        // min(920, max(240, 976)) = 920.
        return Math.min(920, Math.max(240, width - 24));
    }

    private int panelHeight() {
        // The height is clamped to 190..420. A 300 px tall window gives min(420, max(190, 276)) =
        // 276.
        return Math.min(420, Math.max(190, height - 24));
    }

    private int panelX() {
        return (width - panelWidth()) / 2;
    }

    private int panelY() {
        // Centred vertically, but never above the HUD inset plus 12. For a 300 px window with no
        // inset: max(12, (300 - 276) / 2 = 12) = 12.
        return Math.max(hudTopInset() + 12, (height - panelHeight()) / 2);
    }


    private int hudTopInset() {
        return HudSafeAreaHelper.topInset(minecraft);
    }

    private int leftColumnWidth() {
        // In compact mode the columns stack, so both take the full inner width of panel minus 24
        // px, at least 120. A 576 px panel gives 552.
        if (compactLayout()) {
            return Math.max(120, panelWidth() - 24);
        }
        // In wide mode the preview takes what the right column leaves after 42 px of margins and
        // gap. A 920 px panel with a 500 px right column gives max(180, 378) = 378.
        return Math.max(180, panelWidth() - rightColumnWidth() - 42);
    }

    private int rightColumnWidth() {
        if (compactLayout()) {
            return Math.max(120, panelWidth() - 24);
        }
        // Half the panel plus 40, clamped to 360..520. For 920: 460 + 40 = 500.
        return Math.min(520, Math.max(360, panelWidth() / 2 + 40));
    }

    private int rightColumnX() {
        // Compact places the list at the left margin, and wide places it 16 px in from the panel's
        // right edge.
        return compactLayout() ? panelX() + 12 : panelX() + panelWidth() - rightColumnWidth() - 16;
    }

    private int rowsStartY() {
        return entryListTitleY() + 18;
    }

    private int previewPanelX() {
        return panelX() + 12;
    }

    private int previewPanelY() {
        return panelY() + 42;
    }

    private int previewPanelHeight() {
        if (compactLayout()) {
            // Compact preview height is half the panel minus 18, clamped to 82..150. A 376 px
            // panel gives 170, which clamps to 150.
            return Math.max(82, Math.min(150, panelHeight() / 2 - 18));
        }
        // In wide mode the preview fills the panel height below its 42 px top offset, less 14 px.
        return panelHeight() - 56;
    }

    private int entryListTitleY() {
        // Compact puts the list title 12 px under the preview, and wide puts it 30 px below the
        // panel top, beside the preview.
        return compactLayout() ? previewPanelY() + previewPanelHeight() + 12 : panelY() + 30;
    }

    private int backButtonX() {
        return previewPanelX() + 10;
    }

    private int backButtonY() {
        // The Back button sits at the bottom-left of the preview box, 10 px in from each edge.
        return previewPanelY() + previewPanelHeight()
                - BACK_BUTTON_HEIGHT - 10;
    }

    private int copySkinButtonX() {
        // The skin buttons sit at the top-right of the preview box, with the open-folder button 4
        // px below the copy button.
        return previewPanelX() + leftColumnWidth() - ACTION_BUTTON_SIZE - 10;
    }

    private int copySkinButtonY() {
        return previewPanelY() + 8;
    }

    private int openSkinFolderButtonY() {
        return copySkinButtonY() + ACTION_BUTTON_SIZE + 4;
    }

    private boolean compactLayout() {
        // Compact mode applies when either panel dimension falls below its limit: width under 700
        // or height under 320.
        return panelWidth() < 700 || panelHeight() < 320;
    }

    private int actionButtonsWidth() {
        // The total width of the icon strip: for 7 actions that is 7 × 18 + 6 × 4 = 150 px.
        return ENTITY_ACTIONS.length * ACTION_BUTTON_SIZE + (ENTITY_ACTIONS.length - 1) * ACTION_BUTTON_GAP;
    }

    private int actionButtonX(int index) {
        // The icons are right-aligned to the row's end. In a 500 px column, index 0 starts 350 px
        // in and each next icon moves 22 px right.
        return rightColumnX() + rightColumnWidth() - actionButtonsWidth() + index * (ACTION_BUTTON_SIZE + ACTION_BUTTON_GAP);
    }

    /* Entity actions and menu layout constants */
    private enum EntityAction {
        OPEN_INSPECTOR("open-inspector.png", "modelopener.entity.open_inspector"),
        OPEN_BLOCKBENCH("open-blockbench.png", "modelopener.catalog.open_blockbench"),
        OPEN_FOLDER("open-folder.png", "modelopener.catalog.open_folder"),
        COPY_ITEM_ID("copy-item-id.png", "modelopener.screen.copy_item_id"),
        COPY_ITEM_PATH("copy-path.png", "modelopener.screen.copy_item_path"),
        COPY_MODEL_PATH("copy-model-path.png", "modelopener.screen.copy_model_path"),
        COPY_METADATA("copy-metadata.png", "modelopener.catalog.copy_metadata");

        private final Identifier texture;
        private final String tooltipKey;

        EntityAction(String fileName, String tooltipKey) {
            // Each action's icon texture is built from its file name under the mod's GUI icons
            // folder.
            this.texture = Identifier.fromNamespaceAndPath("modelopener", "textures/gui/icons/" + fileName);
            this.tooltipKey = tooltipKey;
        }
    }

    private static final int PANEL_BACKGROUND = 0x99000000;
    private static final int PANEL_BORDER = 0x40FFFFFF;
    private static final int TEXT_GRAY = 0xFF9A9A9A;
    /**
     * The row height holds the 54 px preview plus 4 px padding above and below; rows are spaced
     * `ROW_HEIGHT + ROW_GAP` apart, both when built and when drawn.
     */
    private static final int ROW_HEIGHT = 62;
    private static final int ROW_GAP = 8;
    private static final int ACTION_BUTTON_SIZE = 18;
    private static final int ACTION_BUTTON_GAP = 4;
    private static final int BACK_BUTTON_WIDTH = 72;
    private static final int BACK_BUTTON_HEIGHT = 20;
    private static final int ENTRY_ICON_SIZE = 54;
    private static final int ENTRY_BASE_ICON_SIZE = 16;
    private static final int ICON_TEXTURE_SIZE = 16;

    /**
     * Cached once, so layout and button creation share one array and one order.
     */
    private static final EntityAction[] ENTITY_ACTIONS = EntityAction.values();
    private static final Identifier COPY_SKIN_ICON = Identifier.fromNamespaceAndPath("modelopener", "textures/gui/icons/copy-skin.png");
    private static final Identifier OPEN_SKIN_FOLDER_ICON = Identifier.fromNamespaceAndPath("modelopener", "textures/gui/icons/open-skin-folder.png");

    /**
     * Pairs an equipment entry with its resolved model result; the result may be null, and every
     * reader checks for that.
     */
    private record ResolvedEntry(EntityEquipmentEntry entry, ResolvedModelResult result) {
    }

    /**
     * Ties a button to its row and action, so icon drawing and tooltips can find the action for
     * each widget.
     */
    private record ActionButton(Button button, ResolvedEntry entry, EntityAction action) {
    }
}
