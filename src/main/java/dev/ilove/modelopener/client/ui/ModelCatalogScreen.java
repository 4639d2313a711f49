/*
 * Shows a searchable, scrollable list of model entries from the catalog service and lets the user
 * act on one: open it through the client's blockbenchBridge(), open the folder holding its model
 * file, or copy ids, paths and a metadata report to the clipboard. Each edit of the query field
 * calls refreshResults, which replaces the results, clears both per-entry caches, selects the
 * first hit and resets scroll. Each frame then lays the panel out below the action buttons,
 * recomputes maxScroll and draws only the rows that fall inside the clipped list area. Click, drag
 * and scroll handling use the same geometry helpers as drawing, so hit tests line up with what was
 * drawn. The action buttons act on selectedIndex, and statusMessage and statusColor report each
 * outcome.
 */
package dev.ilove.modelopener.client.ui;

import dev.ilove.modelopener.client.ModelInspectorClient;
import dev.ilove.modelopener.client.config.ConfigManager;
import dev.ilove.modelopener.client.integration.BlockbenchOpenResult;
import dev.ilove.modelopener.client.model.DiscoveredModelEntry;
import dev.ilove.modelopener.client.resolve.ModelCatalogService;
import dev.ilove.modelopener.client.util.ClipboardHelper;
import dev.ilove.modelopener.client.util.SystemOpenHelper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

public final class ModelCatalogScreen extends Screen {
    /**
     * The row pitch is ROW_HEIGHT plus ROW_SPACING, 60 pixels. Rows are drawn 54 tall, and
     * rowIndexAt treats the 6-pixel gap after each row as belonging to no row.
     */
    private static final int ROW_HEIGHT = 54;
    private static final int ROW_SPACING = 6;
    private static final int ROW_ACTION_HEIGHT = 20;
    /**
     * Widths of the inline row buttons. renderRow and the hitRow methods both place the first one
     * 8 pixels from the row's right edge and the folder one 6 pixels to its left, so any change
     * must be made in both places.
     */
    private static final int ROW_BLOCKBENCH_WIDTH = 126;
    private static final int ROW_FOLDER_WIDTH = 98;
    private static final int SCROLLBAR_WIDTH = 12;
    private static final int MIN_SCROLLBAR_THUMB_HEIGHT = 26;
    /**
     * Parsers for selector strings. For example, "minecraft:custom_model_data(float)[2]>=1.5"
     * yields index 2 and value 1.5, and only the >= form is recognised. The flag form needs =true
     * or =false and reads the value from group 3. The string form drops optional surrounding
     * quotes through a lazy group anchored at the end.
     */
    private static final Pattern CMD_FLOAT_PATTERN = Pattern.compile("minecraft:custom_model_data\\(float\\)\\[(\\d+)]>=(-?\\d+(?:\\.\\d+)?)");
    private static final Pattern CMD_FLAG_PATTERN = Pattern.compile("minecraft:custom_model_data\\(flag\\)\\[(\\d+)](=(true|false))");
    private static final Pattern CMD_STRING_PATTERN = Pattern.compile("minecraft:custom_model_data\\(string\\)\\[(\\d+)]=\"?(.*?)\"?$");

    private final ModelCatalogService modelCatalogService;
    private final ConfigManager configManager;
    /**
     * Keyed by object identity, so cached values are only valid for the current results list;
     * refreshResults clears both maps whenever it replaces the list.
     */
    private final Map<DiscoveredModelEntry, ItemStack> previewCache = new IdentityHashMap<>();
    /**
     * Caches whether an entry's original model file resolves, because canOpenFolder runs for every
     * visible row on every frame.
     */
    private final Map<DiscoveredModelEntry, Boolean> folderAvailabilityCache = new IdentityHashMap<>();
    private EditBox queryField;
    private Button openBlockbenchButton;
    private Button openFolderButton;
    private Button copyItemIdButton;
    private Button copyItemPathButton;
    private Button copyModelPathButton;
    private Button copyMetadataButton;
    /**
     * Never null; it is empty whenever the trimmed query is blank.
     */
    private List<DiscoveredModelEntry> results = List.of();
    /**
     * Pixel offset of the list, kept within 0 to maxScroll. It is a double so wheel and drag input
     * can set fractional values, which are truncated when rows are positioned.
     */
    private double scroll;
    /**
     * Set during rendering to the content height minus the list height, never below zero; zero
     * means everything fits and the scrollbar is inert.
     */
    private int maxScroll;
    private String query = "";
    /**
     * -1 means no selection; setSelectedIndex and selectedEntry both range-check against results.
     */
    private int selectedIndex = -1;
    /**
     * Y coordinate just below the last row of action buttons; layoutActionButtons sets it and
     * panelY places the panel 10 pixels below it.
     */
    private int actionButtonsBottom = 82;
    private boolean draggingScrollbar;
    /**
     * Distance from the thumb's top edge to the pointer at grab time, so dragging keeps the
     * grabbed point under the cursor.
     */
    private double scrollbarDragOffset;
    /**
     * Cleared at the start of each frame; the last row element that the mouse covers during
     * drawing decides the tooltip.
     */
    private Component hoveredTooltip;
    private Component statusMessage = Component.translatable("modelopener.catalog.status.empty_query");
    private int statusColor = 0xFF909090;
    /**
     * Key state from the previous tick, used to detect the moment the key goes down.
     */
    private boolean inventoryClosePressedLastTick;

    public ModelCatalogScreen(ModelCatalogService modelCatalogService, ConfigManager configManager) {
        super(Component.translatable("modelopener.catalog.title"));
        this.modelCatalogService = modelCatalogService;
        this.configManager = configManager;
    }

    @Override
    protected void init() {
        // Leaves 12-pixel margins plus 88 pixels for Done and a 4-pixel gap, but never goes below
        // 180. For width 400 the field is 284 wide and Done starts at x 300.
        int fieldWidth = Math.max(180, width - 24 - 88 - 4);
        queryField = addRenderableWidget(new EditBox(this.font, 12, 32, fieldWidth, 20, Component.translatable("modelopener.catalog.search")));
        queryField.setMaxLength(128);
        // The value is restored from query before the responder is attached, so refilling the
        // field on a repeated init does not fire a search by itself.
        queryField.setValue(query);
        queryField.setResponder(value -> {
            query = value;
            refreshResults();
        });
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(12 + fieldWidth + 4, 32, 88, 20)
                .build());
        // The buttons must exist before refreshResults so that updateActionButtons can set their
        // active state.
        layoutActionButtons(12, 84, 20, 4);
        // Runs the search for the restored query, because the results were not refreshed by
        // setValue.
        refreshResults();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Cleared before drawing so that a tooltip only shows while something is still hovered
        // this frame.
        hoveredTooltip = null;
        graphics.fillGradient(0, 0, width, height, 0xF0101010, 0xF0202020);
        ScreenRenderHelper.extractRenderState(this, graphics, mouseX, mouseY, partialTick);
        // Runs every frame, so the enabled states follow selection changes and whether the bridge
        // can currently open an entry.
        updateActionButtons();

        graphics.text(this.font, this.title, 12, 12, -1);
        graphics.text(this.font, Component.translatable("modelopener.catalog.search_hint"), 12, 56, 0xFFB8B8B8);
        graphics.text(this.font, statusMessage, 12, 68, statusColor);

        int panelX = panelX();
        int panelY = panelY();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        graphics.fill(panelX - 1, panelY - 1, panelX + panelWidth + 1, panelY + panelHeight + 1, 0xFF656565);
        graphics.fillGradient(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xD0121212, 0xD01E1E1E);

        if (results.isEmpty()) {
            graphics.text(this.font, Component.translatable("modelopener.catalog.no_results"), panelX + 10, panelY + 10, 0xFFC8C8C8);
            return;
        }

        int listX = listX();
        int listY = listY();
        int listWidth = listWidth();
        int listHeight = listHeight();
        // For example, 10 results give a content height of 594; with a list height of 300,
        // maxScroll is 294.
        maxScroll = Math.max(0, contentHeight() - listHeight);
        // Clamped again because the results or the window height may have changed since the last
        // scroll input.
        scroll = Mth.clamp(scroll, 0D, maxScroll);
        graphics.enableScissor(listX, listY, listX + listWidth, listY + listHeight);
        // Row i is drawn at listY - scroll + i * 60, the same formula rowY uses for hit testing.
        int baseY = listY - (int) scroll;
        for (int index = 0; index < results.size(); index++) {
            int rowY = baseY + index * rowStep();
            // Rows wholly outside the list are skipped; partly visible rows are drawn and clipped
            // by the scissor.
            if (rowY + ROW_HEIGHT < listY || rowY > listY + listHeight) continue;
            renderRow(graphics, listX, rowY, listWidth, mouseX, mouseY, index, results.get(index));
        }
        graphics.disableScissor();

        renderScrollbar(graphics, mouseX, mouseY);
        // Set after disableScissor so the tooltip is not clipped to the list area.
        if (hoveredTooltip != null) {
            graphics.setTooltipForNextFrame(this.font, hoveredTooltip, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each wheel unit moves 24 pixels; a positive vertical amount scrolls toward the top.
        scroll = Mth.clamp(scroll - verticalAmount * 24D, 0D, maxScroll);
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Widgets get the click first, so buttons and the query field take priority over the list.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // Only the left button interacts with the list and scrollbar.
        if (button != 0 || results.isEmpty()) {
            return false;
        }
        // The scrollbar track lies 6 pixels to the right of the list, so the two hit areas do not
        // overlap.
        if (hitScrollbar(mouseX, mouseY)) {
            startScrollbarDrag(mouseY);
            return true;
        }
        if (!hitList(mouseX, mouseY)) {
            return false;
        }

        // Returns -1 for clicks in the gap between rows or above the content.
        int rowIndex = rowIndexAt(mouseY);
        if (rowIndex < 0 || rowIndex >= results.size()) {
            return false;
        }
        DiscoveredModelEntry entry = results.get(rowIndex);
        // The row is selected before the inline buttons are checked, so clicking a row button also
        // selects that row, and any click on a row is consumed.
        setSelectedIndex(rowIndex);
        if (hitRowBlockbenchButton(entry, rowIndex, mouseX, mouseY)) {
            openInBlockbench(entry);
            return true;
        }
        if (hitRowFolderButton(entry, rowIndex, mouseX, mouseY)) {
            openFolder(entry);
            return true;
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        double mouseY = event.y();
        // While a thumb drag is active, every drag event repositions the scroll, wherever the
        // pointer is.
        if (draggingScrollbar) {
            updateScrollFromDrag(mouseY);
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ending a drag consumes the release so it does not reach widgets.
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Polled every tick because the close key is checked through ModScreenController, not
        // delivered as a key event here.
        handleInventoryCloseBinding();
    }

    @Override
    public void onClose() {
        ModScreenController.close(this.minecraft, this);
    }

    private void handleInventoryCloseBinding() {
        boolean pressed = ModScreenController.isInventoryClosePressed(this.minecraft);
        // Acting only on the change from released to pressed means a held key calls onClose once,
        // not on every tick.
        if (pressed && !inventoryClosePressedLastTick) {
            onClose();
        }
        inventoryClosePressedLastTick = pressed;
    }

    /**
     * Places the six action buttons left to right and wraps to a new line when the next one would
     * pass the right margin; spacingX is used both between buttons and between lines.
     */
    private void layoutActionButtons(int startX, int startY, int buttonHeight, int spacingX) {
        int x = startX;
        int y = startY;
        int maxX = width - startX;
        for (ButtonDefinition definition : List.of(
                new ButtonDefinition(Component.translatable("modelopener.catalog.open_blockbench"), button -> openSelectedInBlockbench(), 148),
                new ButtonDefinition(Component.translatable("modelopener.catalog.open_folder"), button -> openSelectedFolder(), 118),
                new ButtonDefinition(Component.translatable("modelopener.screen.copy_item_id"), button -> copySelectedItemId(), 128),
                new ButtonDefinition(Component.translatable("modelopener.screen.copy_item_path"), button -> copySelectedItemPath(), 136),
                new ButtonDefinition(Component.translatable("modelopener.screen.copy_model_path"), button -> copySelectedModelPath(), 140),
                new ButtonDefinition(Component.translatable("modelopener.catalog.copy_metadata"), button -> copySelectedMetadata(), 134)
        )) {
            // The preferred width grows to fit the label plus 24 pixels and is capped at the
            // screen width minus both margins. For example, a preferred width of 148 with a
            // 150-pixel label gives 174.
            int buttonWidth = Math.min(Math.max(definition.preferredWidth(), this.font.width(definition.label()) + 24), width - startX * 2);
            // Only wraps when the button is not first on its line, so a button as wide as the cap
            // is still placed on a line of its own.
            if (x > startX && x + buttonWidth > maxX) {
                x = startX;
                y += buttonHeight + spacingX;
            }
            Button button = addRenderableWidget(Button.builder(definition.label(), definition.onPress()::onPress)
                    .bounds(x, y, buttonWidth, buttonHeight)
                    .build());
            // Each field is assigned by comparing the shown label text, so the button fields
            // depend on the label strings being distinct.
            assignActionButton(definition.label().getString(), button);
            x += buttonWidth + spacingX;
        }
        // Bottom edge of the last button line; panelY builds on this value.
        actionButtonsBottom = y + buttonHeight;
    }

    /**
     * Compares the label against freshly resolved strings of the same translation keys. A label
     * that matches none leaves every field unchanged, and updateActionButtons tolerates fields
     * that are still null.
     */
    private void assignActionButton(String label, Button button) {
        if (Objects.equals(label, Component.translatable("modelopener.catalog.open_blockbench").getString())) {
            openBlockbenchButton = button;
        } else if (Objects.equals(label, Component.translatable("modelopener.catalog.open_folder").getString())) {
            openFolderButton = button;
        } else if (Objects.equals(label, Component.translatable("modelopener.screen.copy_item_id").getString())) {
            copyItemIdButton = button;
        } else if (Objects.equals(label, Component.translatable("modelopener.screen.copy_item_path").getString())) {
            copyItemPathButton = button;
        } else if (Objects.equals(label, Component.translatable("modelopener.screen.copy_model_path").getString())) {
            copyModelPathButton = button;
        } else if (Objects.equals(label, Component.translatable("modelopener.catalog.copy_metadata").getString())) {
            copyMetadataButton = button;
        }
    }

    /**
     * Each button is null-checked because updateActionButtons can run before layoutActionButtons
     * has assigned them.
     */
    private void updateActionButtons() {
        DiscoveredModelEntry entry = selectedEntry();
        boolean hasSelection = entry != null;
        if (openBlockbenchButton != null) {
            openBlockbenchButton.active = hasSelection && canOpenInBlockbench(entry);
        }
        if (openFolderButton != null) {
            openFolderButton.active = hasSelection && canOpenFolder(entry);
        }
        if (copyItemIdButton != null) {
            copyItemIdButton.active = hasSelection;
        }
        if (copyItemPathButton != null) {
            // Path copies are enabled only when the selected entry actually has that path.
            copyItemPathButton.active = hasSelection && entry.itemDefinitionPath() != null;
        }
        if (copyModelPathButton != null) {
            copyModelPathButton.active = hasSelection && entry.finalModelPath() != null;
        }
        if (copyMetadataButton != null) {
            copyMetadataButton.active = hasSelection;
        }
    }

    private void renderRow(GuiGraphicsExtractor graphics, int rowX, int rowY, int rowWidth, int mouseX, int mouseY, int index, DiscoveredModelEntry entry) {
        boolean hovered = mouseX >= rowX && mouseX <= rowX + rowWidth && mouseY >= rowY && mouseY <= rowY + ROW_HEIGHT;
        boolean selected = index == selectedIndex;
        int borderColor = selected ? 0xFFB8A066 : hovered ? 0xFF7D7D7D : 0xFF373737;
        int fillColor = selected ? 0x604C3F24 : hovered ? 0x48303030 : 0x38181818;
        graphics.fill(rowX, rowY, rowX + rowWidth, rowY + ROW_HEIGHT - 1, borderColor);
        graphics.fill(rowX + 1, rowY + 1, rowX + rowWidth - 1, rowY + ROW_HEIGHT - 2, fillColor);

        // The plain base item is drawn as a corner badge, while the preview stack carries the
        // entry's item model and custom model data.
        ItemStack baseStack = new ItemStack(BuiltInRegistries.ITEM.getValue(entry.baseItemId()));
        // The preview is built once per entry and reused until refreshResults clears the cache.
        ItemStack previewStack = previewCache.computeIfAbsent(entry, this::buildPreviewStack);
        graphics.fill(rowX + 8, rowY + 8, rowX + 56, rowY + 48, 0x70202020);
        graphics.fill(rowX + 9, rowY + 9, rowX + 55, rowY + 47, 0xFF121212);
        ModelPreviewRenderer.renderEntityMenuPreview(graphics, previewStack, rowX + 10, rowY + 10, 44, 36, index);
        ModelPreviewRenderer.renderCornerOverlay(graphics, baseStack, rowX + 10, rowY + 10, 44, 36, 12);
        // The badge is the bottom-right 16x16 corner of the 44x36 preview box, at rowX + 38 and
        // rowY + 30; hovering it shows the base item's registry key.
        int badgeX = rowX + 10 + 44 - 16;
        int badgeY = rowY + 10 + 36 - 16;
        if (mouseX >= badgeX && mouseX <= badgeX + 16 && mouseY >= badgeY && mouseY <= badgeY + 16) {
            hoveredTooltip = Component.literal(BuiltInRegistries.ITEM.getKey(baseStack.getItem()).toString());
        }

        // Laid out from the right. With rowWidth 600, the first button starts at rowX + 466, the
        // folder button at rowX + 362, and the text gets 362 - 64 - 10 = 288 pixels, never less
        // than 80.
        int blockbenchX = rowX + rowWidth - 8 - ROW_BLOCKBENCH_WIDTH;
        int folderX = blockbenchX - 6 - ROW_FOLDER_WIDTH;
        int textX = rowX + 64;
        int textWidth = Math.max(80, folderX - textX - 10);
        drawRowText(graphics, entry.baseItemId().toString(), textX, rowY + 8, textWidth, 0xFFFFFFFF, mouseX, mouseY);
        // "<special>" stands in for entries that have no final model id.
        drawRowText(graphics, entry.finalModelId() == null ? "<special>" : entry.finalModelId().toString(), textX, rowY + 21, textWidth, 0xFFA0E0FF, mouseX, mouseY);
        String summary = entry.selectorSummary();
        // Falls back to the source's short label when there is no selector summary, and draws no
        // third line if both are blank.
        if (summary.isBlank()) summary = entry.source() == null ? "" : entry.source().shortLabel();
        if (!summary.isBlank()) {
            drawRowText(graphics, summary, textX, rowY + 34, textWidth, 0xFFC8C8C8, mouseX, mouseY);
        }

        boolean canOpenBlockbench = canOpenInBlockbench(entry);
        drawInlineButton(graphics, folderX, rowY + 17, ROW_FOLDER_WIDTH, ROW_ACTION_HEIGHT, mouseX, mouseY, canOpenFolder(entry), Component.translatable("modelopener.catalog.open_folder"));
        drawInlineButton(graphics, blockbenchX, rowY + 17, ROW_BLOCKBENCH_WIDTH, ROW_ACTION_HEIGHT, mouseX, mouseY, canOpenBlockbench, Component.translatable("modelopener.catalog.open_blockbench"));
    }

    /**
     * Draws text cut to maxWidth and shows the full text as a tooltip only when it was cut and the
     * pointer is over the drawn part.
     */
    private void drawRowText(GuiGraphicsExtractor graphics, String text, int x, int y, int maxWidth, int color, int mouseX, int mouseY) {
        String trimmed = trimToWidth(text, maxWidth);
        graphics.text(this.font, Component.literal(trimmed), x, y, color);
        if (!Objects.equals(trimmed, text) && mouseX >= x && mouseX <= x + this.font.width(trimmed) && mouseY >= y && mouseY <= y + this.font.lineHeight) {
            hoveredTooltip = Component.literal(text);
        }
    }

    /**
     * Only draws the button; clicks on it are detected separately by hitRowBlockbenchButton and
     * hitRowFolderButton in mouseClicked.
     */
    private void drawInlineButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int mouseX, int mouseY, boolean active, Component label) {
        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        int fill = active ? (hovered ? 0xFF787878 : 0xFF5E5E5E) : 0xFF303030;
        int border = active ? (hovered ? 0xFFFFFFFF : 0xFFC8C8C8) : 0xFF4A4A4A;
        graphics.fill(x, y, x + width, y + height, border);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
        graphics.centeredText(this.font, label, x + width / 2, y + 6, active ? 0xFFFFFFFF : 0xFFB0B0B0);
    }

    /**
     * When maxScroll is zero the whole track is filled as a fixed thumb, and drag start is ignored
     * in startScrollbarDrag.
     */
    private void renderScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int trackX = scrollbarX();
        int trackY = listY();
        int trackHeight = listHeight();
        graphics.fill(trackX, trackY, trackX + SCROLLBAR_WIDTH, trackY + trackHeight, 0xC0141414);
        graphics.fill(trackX + 1, trackY + 1, trackX + SCROLLBAR_WIDTH - 1, trackY + trackHeight - 1, 0xFF0D0D0D);

        if (maxScroll <= 0) {
            graphics.fill(trackX + 2, trackY + 2, trackX + SCROLLBAR_WIDTH - 2, trackY + trackHeight - 2, 0xFF4E4E4E);
            return;
        }

        int thumbHeight = scrollbarThumbHeight();
        int thumbY = scrollbarThumbY();
        boolean hovered = mouseX >= trackX && mouseX <= trackX + SCROLLBAR_WIDTH && mouseY >= thumbY && mouseY <= thumbY + thumbHeight;
        int color = draggingScrollbar ? 0xFF8A8A8A : (hovered ? 0xFF7A7A7A : 0xFF666666);
        int border = draggingScrollbar ? 0xFFFFFFFF : (hovered ? 0xFFE8E8E8 : 0xFFB8B8B8);
        graphics.fill(trackX + 1, thumbY, trackX + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight, border);
        graphics.fill(trackX + 2, thumbY + 1, trackX + SCROLLBAR_WIDTH - 2, thumbY + thumbHeight - 1, color);
    }

    private void refreshResults() {
        String trimmedQuery = query == null ? "" : query.trim();
        // A blank query clears everything without calling the service.
        if (trimmedQuery.isBlank()) {
            results = List.of();
            previewCache.clear();
            folderAvailabilityCache.clear();
            selectedIndex = -1;
            scroll = 0D;
            statusMessage = Component.translatable("modelopener.catalog.status.empty_query");
            statusColor = 0xFF909090;
            updateActionButtons();
            return;
        }
        results = modelCatalogService.search(trimmedQuery);
        previewCache.clear();
        folderAvailabilityCache.clear();
        // The first result is selected by default, so the action buttons work right after a
        // search.
        selectedIndex = results.isEmpty() ? -1 : 0;
        scroll = 0D;
        statusMessage = Component.translatable("modelopener.catalog.status.result_count", results.size(), trimmedQuery);
        // An empty result uses a warning color; otherwise the status shows the count and the
        // trimmed query.
        statusColor = results.isEmpty() ? 0xFFD8B060 : 0xFF9BE37B;
        updateActionButtons();
    }

    private void openSelectedInBlockbench() {
        DiscoveredModelEntry entry = requireSelectedEntry();
        if (entry != null) {
            openInBlockbench(entry);
        }
    }

    private void openSelectedFolder() {
        DiscoveredModelEntry entry = requireSelectedEntry();
        if (entry != null) {
            openFolder(entry);
        }
    }

    private void copySelectedItemId() {
        DiscoveredModelEntry entry = requireSelectedEntry();
        if (entry != null) {
            ClipboardHelper.copy(entry.baseItemId().toString());
        }
    }

    private void copySelectedItemPath() {
        DiscoveredModelEntry entry = requireSelectedEntry();
        if (entry != null && entry.itemDefinitionPath() != null) {
            ClipboardHelper.copy(entry.itemDefinitionPath().toString());
        }
    }

    private void copySelectedModelPath() {
        DiscoveredModelEntry entry = requireSelectedEntry();
        if (entry != null && entry.finalModelPath() != null) {
            ClipboardHelper.copy(entry.finalModelPath().toString());
        }
    }

    private void copySelectedMetadata() {
        DiscoveredModelEntry entry = requireSelectedEntry();
        if (entry != null) {
            ClipboardHelper.copy(buildMetadataReport(entry));
        }
    }

    /**
     * Returns the selected entry or null; on null it also sets a "no selection" status, so callers
     * only need to check for null.
     */
    private DiscoveredModelEntry requireSelectedEntry() {
        DiscoveredModelEntry entry = selectedEntry();
        if (entry == null) {
            statusMessage = Component.translatable("modelopener.catalog.status.no_selection");
            statusColor = 0xFFFF8B8B;
        }
        return entry;
    }

    private void openInBlockbench(DiscoveredModelEntry entry) {
        ModelInspectorClient client = ModelInspectorClient.getInstance();
        // With no client instance the call returns without changing the status text.
        if (client == null) return;
        BlockbenchOpenResult result = client.blockbenchBridge().open(entry);
        statusMessage = result.message();
        statusColor = result.success() ? 0xFF9BE37B : 0xFFFF8B8B;
    }

    private void openFolder(DiscoveredModelEntry entry) {
        ModelInspectorClient client = ModelInspectorClient.getInstance();
        if (client == null) return;
        // The folder opened is the parent directory of the resolved original model file; both a
        // missing file and a missing parent report folder_unavailable.
        Optional<Path> resolved = client.blockbenchBridge().resolveOriginalModelFile(entry);
        if (resolved.isEmpty()) {
            statusMessage = Component.translatable("modelopener.catalog.status.folder_unavailable");
            statusColor = 0xFFFF8B8B;
            return;
        }
        try {
            Path parent = resolved.get().getParent();
            if (parent == null) {
                statusMessage = Component.translatable("modelopener.catalog.status.folder_unavailable");
                statusColor = 0xFFFF8B8B;
                return;
            }
            SystemOpenHelper.openDirectory(parent);
            statusMessage = Component.translatable("modelopener.catalog.status.folder_opened", parent);
            statusColor = 0xFF9BE37B;
        } catch (IOException exception) {
            statusMessage = Component.translatable("modelopener.catalog.status.folder_failed", exception.getMessage());
            statusColor = 0xFFFF8B8B;
        }
    }

    private String buildMetadataReport(DiscoveredModelEntry entry) {
        List<String> lines = new ArrayList<>();
        lines.add("Catalog entry");
        lines.add("Base item: " + entry.baseItemId());
        lines.add("Effective item_model: " + Objects.toString(entry.effectiveItemModelId(), "<none>"));
        lines.add("Item definition path: " + Objects.toString(entry.itemDefinitionPath(), "<none>"));
        lines.add("Final model id: " + Objects.toString(entry.finalModelId(), "<none>"));
        lines.add("Final model path: " + Objects.toString(entry.finalModelPath(), "<none>"));
        lines.add("Node type: " + entry.nodeType());
        lines.add("Special: " + entry.special());
        lines.add("Missing: " + entry.missing());
        lines.add("Pack source: " + (entry.source() == null ? "<unknown>" : entry.source().shortLabel()));
        if (!entry.selectors().isEmpty()) {
            lines.add("Selectors:");
            for (String selector : entry.selectors()) {
                lines.add("- " + selector);
            }
        }
        return String.join(System.lineSeparator(), lines);
    }

    private void setSelectedIndex(int index) {
        // Out-of-range indices become -1, meaning nothing is selected.
        selectedIndex = index >= 0 && index < results.size() ? index : -1;
        updateActionButtons();
    }

    private DiscoveredModelEntry selectedEntry() {
        return selectedIndex >= 0 && selectedIndex < results.size() ? results.get(selectedIndex) : null;
    }

    /**
     * Not cached; it asks the bridge every time it is called, which includes every frame for each
     * visible row and the top button.
     */
    private boolean canOpenInBlockbench(DiscoveredModelEntry entry) {
        return ModelInspectorClient.getInstance() != null
                && entry != null
                && ModelInspectorClient.getInstance().blockbenchBridge().canOpen(entry);
    }

    private boolean canOpenFolder(DiscoveredModelEntry entry) {
        if (entry == null) return false;
        // A false result, including one caused by a missing client instance, stays cached until
        // refreshResults clears the map.
        return folderAvailabilityCache.computeIfAbsent(entry, ignored -> {
            ModelInspectorClient client = ModelInspectorClient.getInstance();
            return client != null && client.blockbenchBridge().resolveOriginalModelFile(entry).isPresent();
        });
    }

    private boolean hitList(double mouseX, double mouseY) {
        int x = listX();
        int y = listY();
        return mouseX >= x && mouseX <= x + listWidth() && mouseY >= y && mouseY <= y + listHeight();
    }

    /**
     * For example, with listY 100 and scroll 30, mouseY 160 gives a relative offset of 90, which
     * is row 1 with remainder 30, so row 1 is hit. mouseY 186 gives 116, whose remainder 56
     * exceeds 54, so it falls in a gap and returns -1.
     */
    private int rowIndexAt(double mouseY) {
        int relative = (int) (mouseY - listY() + scroll);
        if (relative < 0) return -1;
        int rowIndex = relative / rowStep();
        return relative % rowStep() > ROW_HEIGHT ? -1 : rowIndex;
    }

    /**
     * The geometry matches renderRow with rowX = listX and rowWidth = listWidth. A button that
     * cannot open never counts as hit, so such a click only selects the row.
     */
    private boolean hitRowBlockbenchButton(DiscoveredModelEntry entry, int rowIndex, double mouseX, double mouseY) {
        int rowY = rowY(rowIndex);
        int buttonX = listX() + listWidth() - 8 - ROW_BLOCKBENCH_WIDTH;
        return canOpenInBlockbench(entry) && mouseX >= buttonX && mouseX <= buttonX + ROW_BLOCKBENCH_WIDTH && mouseY >= rowY + 17 && mouseY <= rowY + 17 + ROW_ACTION_HEIGHT;
    }

    private boolean hitRowFolderButton(DiscoveredModelEntry entry, int rowIndex, double mouseX, double mouseY) {
        int rowY = rowY(rowIndex);
        int buttonX = listX() + listWidth() - 8 - ROW_BLOCKBENCH_WIDTH - 6 - ROW_FOLDER_WIDTH;
        return canOpenFolder(entry) && mouseX >= buttonX && mouseX <= buttonX + ROW_FOLDER_WIDTH && mouseY >= rowY + 17 && mouseY <= rowY + 17 + ROW_ACTION_HEIGHT;
    }

    private boolean hitScrollbar(double mouseX, double mouseY) {
        return mouseX >= scrollbarX()
                && mouseX <= scrollbarX() + SCROLLBAR_WIDTH
                && mouseY >= listY()
                && mouseY <= listY() + listHeight();
    }

    /**
     * Grabbing inside the thumb keeps the grab offset. Clicking elsewhere on the track centers the
     * thumb on the pointer and jumps there at once.
     */
    private void startScrollbarDrag(double mouseY) {
        if (maxScroll <= 0) return;
        int thumbY = scrollbarThumbY();
        int thumbHeight = scrollbarThumbHeight();
        if (mouseY >= thumbY && mouseY <= thumbY + thumbHeight) {
            scrollbarDragOffset = mouseY - thumbY;
        } else {
            scrollbarDragOffset = thumbHeight / 2D;
            updateScrollFromDrag(mouseY);
        }
        draggingScrollbar = true;
    }

    /**
     * Maps the thumb's top edge to scroll in proportion. With list height 300 and a 152-pixel
     * thumb, usable height is 148, so a thumb 74 pixels down gives progress 0.5 and a scroll of
     * half of maxScroll.
     */
    private void updateScrollFromDrag(double mouseY) {
        int trackY = listY();
        int thumbHeight = scrollbarThumbHeight();
        int usableHeight = Math.max(1, listHeight() - thumbHeight);
        double thumbY = Mth.clamp(mouseY - scrollbarDragOffset, trackY, trackY + usableHeight);
        double progress = (thumbY - trackY) / usableHeight;
        scroll = Mth.clamp(progress * maxScroll, 0D, maxScroll);
    }

    /**
     * The thumb is sized by the visible share of the content, at least 26 pixels. For example, 300
     * * 300 / 594 rounds to 152.
     */
    private int scrollbarThumbHeight() {
        if (maxScroll <= 0) {
            return listHeight();
        }
        return Mth.clamp((int) Math.round(listHeight() * (double) listHeight() / Math.max(listHeight(), contentHeight())), MIN_SCROLLBAR_THUMB_HEIGHT, listHeight());
    }

    /**
     * The inverse of updateScrollFromDrag: the scroll fraction times the usable track height.
     */
    private int scrollbarThumbY() {
        if (maxScroll <= 0) {
            return listY();
        }
        int thumbHeight = scrollbarThumbHeight();
        int usableHeight = Math.max(1, listHeight() - thumbHeight);
        double progress = scroll / maxScroll;
        return listY() + (int) Math.round(progress * usableHeight);
    }

    private int panelX() {
        return 12;
    }

    private int panelY() {
        return actionButtonsBottom + 10;
    }

    private int panelWidth() {
        return width - 24;
    }

    private int panelHeight() {
        // Never shorter than 72 pixels, even if that extends past the bottom of the screen.
        return Math.max(72, height - panelY() - 12);
    }

    private int listX() {
        return panelX() + 6;
    }

    private int listY() {
        return panelY() + 6;
    }

    private int listWidth() {
        // Leaves a 6-pixel inset on the left, then a 6-pixel gap before the 12-pixel scrollbar and
        // a 2-pixel right inset.
        return panelWidth() - 12 - SCROLLBAR_WIDTH - 2;
    }

    private int listHeight() {
        return panelHeight() - 12;
    }

    private int scrollbarX() {
        return panelX() + panelWidth() - SCROLLBAR_WIDTH - 2;
    }

    private int rowStep() {
        return ROW_HEIGHT + ROW_SPACING;
    }

    private int contentHeight() {
        // The spacing after the last row is not counted, so 10 rows take 594 pixels.
        return results.isEmpty() ? 0 : results.size() * rowStep() - ROW_SPACING;
    }

    private int rowY(int index) {
        return listY() - (int) scroll + index * rowStep();
    }

    /**
     * Appends characters while the text still fits within width minus the ellipsis width, then
     * adds "...". If width is smaller than the ellipsis, the result can be just "...".
     */
    private String trimToWidth(String text, int width) {
        if (this.font.width(text) <= width) {
            return text;
        }
        String ellipsis = "...";
        int targetWidth = Math.max(0, width - this.font.width(ellipsis));
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            if (this.font.width(builder.toString() + character) > targetWidth) {
                break;
            }
            builder.append(character);
        }
        return builder.append(ellipsis).toString();
    }

    private ItemStack buildPreviewStack(DiscoveredModelEntry entry) {
        Item item = BuiltInRegistries.ITEM.getValue(entry.baseItemId());
        // A null item yields an empty stack, so the preview draws nothing for that entry.
        if (item == null) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(item);
        if (entry.effectiveItemModelId() != null) {
            stack.set(DataComponents.ITEM_MODEL, entry.effectiveItemModelId());
        }

        // Each selector fills a slot in one of these lists by index; a later selector for the same
        // slot overwrites an earlier one.
        List<Float> floats = new ArrayList<>();
        List<Boolean> flags = new ArrayList<>();
        List<String> strings = new ArrayList<>();
        for (String selector : entry.selectors()) {
            applySelector(selector, floats, flags, strings);
        }

        // The component is set only when at least one selector parsed, leaving the stack unchanged
        // otherwise; the fourth list, colors, is always empty.
        if (!floats.isEmpty() || !flags.isEmpty() || !strings.isEmpty()) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
                    List.copyOf(floats),
                    List.copyOf(flags),
                    List.copyOf(strings),
                    List.of()
            ));
        }
        return stack;
    }

    // Turns a custom_model_data selector string into the matching float, flag or string slot.
    private static void applySelector(String selector, List<Float> floats, List<Boolean> flags, List<String> strings) {
        Matcher floatMatcher = CMD_FLOAT_PATTERN.matcher(selector);
        if (floatMatcher.matches()) {
            int index = Integer.parseInt(floatMatcher.group(1));
            float value = Float.parseFloat(floatMatcher.group(2));
            // Pads with 0 so the lower indices exist. For example, index 2 on an empty list gives
            // [0, 0, value].
            ensureSize(floats, index, 0F);
            floats.set(index, value);
            return;
        }

        Matcher flagMatcher = CMD_FLAG_PATTERN.matcher(selector);
        if (flagMatcher.matches()) {
            int index = Integer.parseInt(flagMatcher.group(1));
            boolean value = Boolean.parseBoolean(flagMatcher.group(3));
            ensureSize(flags, index, Boolean.FALSE);
            flags.set(index, value);
            return;
        }

        Matcher stringMatcher = CMD_STRING_PATTERN.matcher(selector);
        if (stringMatcher.matches()) {
            int index = Integer.parseInt(stringMatcher.group(1));
            String value = stringMatcher.group(2);
            ensureSize(strings, index, "");
            strings.set(index, "<none>".equals(value) ? "" : value);
        }
    }

    /**
     * Grows the list with defaultValue until index is a valid position; a list that is already
     * long enough is left as it is.
     */
    private static <T> void ensureSize(List<T> list, int index, T defaultValue) {
        while (list.size() <= index) {
            list.add(defaultValue);
        }
    }

    /**
     * Same shape as a press callback taking a Button, so a definition's handler can be passed to
     * Button.builder as onPress()::onPress.
     */
    @FunctionalInterface
    private interface ButtonPress {
        void onPress(Button button);
    }

    /**
     * One action button's label, its press handler and its preferred width before the label-based
     * widening in layoutActionButtons.
     */
    private record ButtonDefinition(Component label, ButtonPress onPress, int preferredWidth) {
    }
}
