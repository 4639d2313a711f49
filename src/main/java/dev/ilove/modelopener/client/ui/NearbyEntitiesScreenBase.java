/*
 * Lists the entities reported nearby by the contextual inspection service in a scrollable,
 * searchable and sortable panel, with one row per entity and a button that opens its equipment
 * screen. Each tick the service is queried again, and `allViews` is replaced when the set of
 * entity ids changes, or always in distance mode. `refreshVisibleViews` then filters and sorts it
 * into `views`. Drawing, hit testing and scrolling all derive positions from the same layout
 * helpers and the shared `scroll` and `maxScroll` fields. Subclasses route clicks, drags and
 * releases through the protected handlers, which return true when they consume the event.
 */
package dev.ilove.modelopener.client.ui;

import dev.ilove.modelopener.client.config.ConfigManager;
import dev.ilove.modelopener.client.model.EntityInspectionView;
import dev.ilove.modelopener.client.runtime.ContextualInspectionService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

abstract class NearbyEntitiesScreenBase extends Screen {
    /**
     * Colours are packed ARGB, so the high byte is alpha: 0x9A gives a mostly opaque black panel
     * and 0x40 a faint white top border.
     */
    private static final int PANEL_BACKGROUND = 0x9A000000;
    private static final int PANEL_BORDER = 0x40FFFFFF;
    /**
     * Rows are ROW_HEIGHT tall and separated by ROW_GAP, so one row occupies 66 pixels of scroll
     * distance (see rowStep).
     */
    private static final int ROW_HEIGHT = 58;
    private static final int ROW_GAP = 8;
    private static final int ICON_SIZE = 46;
    private static final int ACTION_BUTTON_SIZE = 22;
    private static final int ACTION_ICON_SIZE = 16;
    private static final int SCROLLBAR_WIDTH = 8;
    private static final int MIN_SCROLLBAR_THUMB_HEIGHT = 24;
    private static final int TEXT_GRAY = 0xFF9A9A9A;
    private static final Identifier VIEW_EQUIPMENT_ICON = Identifier.fromNamespaceAndPath(
            "modelopener",
            "textures/gui/icons/view-equipment.png"
    );
    protected final ContextualInspectionService contextualService;
    protected final ConfigManager configManager;
    /**
     * Unfiltered snapshot from the service; `views` is the filtered, sorted, immutable subset that
     * is drawn and hit-tested.
     */
    private List<EntityInspectionView> allViews = List.of();
    private List<EntityInspectionView> views = List.of();
    /**
     * Rebuilt every frame: cleared at the start of extractRenderState, and the last row or text
     * element drawn under the cursor wins.
     */
    private Component hoveredTooltip;
    private String searchQuery = "";
    private EntitySortMode sortMode = EntitySortMode.CATEGORY;
    private EditBox searchField;
    private Button sortButton;
    /**
     * Pixel offset of the list content, kept within 0..maxScroll; stored as a double so wheel and
     * drag steps are not rounded.
     */
    private double scroll;
    /**
     * Distance from the thumb's top edge to the cursor at grab time, so the thumb keeps its grip
     * point while dragged.
     */
    private double scrollbarDragOffset;
    /**
     * Cached by updateMaxScroll during layout and drawing; the scroll handlers read this cached
     * value rather than recomputing it.
     */
    private int maxScroll;
    private boolean draggingScrollbar;
    /**
     * Previous tick's key state, so that holding the close key counts only once, as a single
     * press.
     */
    private boolean inventoryClosePressedLastTick;

    NearbyEntitiesScreenBase(ContextualInspectionService contextualService, ConfigManager configManager) {
        super(Component.translatable("modelopener.entities.menu.title"));
        this.contextualService = contextualService;
        this.configManager = configManager;
    }

    @Override
    protected void init() {
        // init runs again when the screen is resized, so the snapshot is refetched while
        // searchQuery, sortMode and scroll survive from the previous layout.
        allViews = this.contextualService.detectNearbyEntityViews(this.minecraft);
        refreshVisibleViews(false);
        this.searchField = addRenderableWidget(new EditBox(
                this.font,
                searchFieldX(),
                searchControlsY(),
                searchFieldWidth(),
                20,
                Component.translatable("modelopener.entities.search")
        ));
        this.searchField.setMaxLength(128);
        // The restored text is set before the responder is attached, so restoring it does not
        // trigger the responder and zero the scroll.
        this.searchField.setValue(this.searchQuery);
        this.searchField.setResponder(value -> {
            this.searchQuery = value;
            // Every edit resets scroll to the top, because the previous offset may point past the
            // shorter filtered list.
            refreshVisibleViews(true);
        });
        this.sortButton = addRenderableWidget(Button.builder(
                        sortButtonText(),
                        button -> cycleSortMode()
                )
                .bounds(sortButtonX(), searchControlsY(), sortButtonWidth(), 20)
                .build());
        // Panel and list sizes depend on the new screen size, so the kept scroll is clamped
        // against the recomputed limit.
        this.scroll = Mth.clamp(this.scroll, 0.0, maxScroll());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.hoveredTooltip = null;
        // Dims the world only below the HUD top inset, leaving the area the helper reserves at the
        // top uncovered.
        graphics.fill(
                0,
                hudTopInset(),
                this.width,
                this.height,
                0x66000000
        );
        drawPanel(graphics);
        ScreenRenderHelper.extractRenderState(this, graphics, mouseX, mouseY, partialTick);
        // Rows and the scrollbar are drawn after the helper call so they layer on top of whatever
        // it renders.
        drawRows(graphics, mouseX, mouseY);
        drawScrollbar(graphics, mouseX, mouseY);

        // A tooltip is requested only if one of the draw calls above set it during this frame.
        if (this.hoveredTooltip != null) {
            graphics.setTooltipForNextFrame(this.font, this.hoveredTooltip, mouseX, mouseY);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        handleInventoryCloseBinding();
        refreshEntitySnapshot();
    }

    @Override
    public void onClose() {
        ModScreenController.close(this.minecraft, this);
    }

    private void handleInventoryCloseBinding() {
        boolean pressed = ModScreenController.isInventoryClosePressed(this.minecraft);
        // Edge detection: the screen closes on the tick the key goes from released to pressed, not
        // on every tick it is held.
        if (pressed && !this.inventoryClosePressedLastTick) {
            onClose();
        }
        this.inventoryClosePressedLastTick = pressed;
    }

    private void refreshEntitySnapshot() {
        // In alphabetical and category modes, a same-sized list whose ids all appear in the
        // current snapshot is ignored, so row order and scroll stay put; the existing views for
        // those ids are kept.
        List<EntityInspectionView> latestViews = this.contextualService.detectNearbyEntityViews(this.minecraft);
        // Distance order shifts as entities move, so that mode re-sorts every tick.
        if (this.sortMode == EntitySortMode.DISTANCE || entitySetChanged(latestViews)) {
            this.allViews = latestViews;
            refreshVisibleViews(false);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves 24 pixels; a positive scrollY (wheel up) lowers scroll, moving
        // the content toward the top.
        this.scroll = Mth.clamp(this.scroll - (scrollY * 24.0), 0.0, this.maxScroll);
        return true;
    }

    /**
     * Only the left button (0) starts a drag, and only when the list overflows and the cursor is
     * over the track.
     */
    protected boolean handleScrollbarClick(double mouseX, double mouseY, int button) {
        if (button != 0 || this.maxScroll <= 0 || !isMouseOverScrollbar(mouseX, mouseY)) {
            return false;
        }

        this.draggingScrollbar = true;
        int thumbY = scrollbarThumbY();
        int thumbHeight = scrollbarThumbHeight();
        // Grabbing the thumb keeps the cursor's offset within it; clicking elsewhere on the track
        // centres the thumb on the cursor and jumps there immediately.
        if (mouseY >= thumbY && mouseY <= thumbY + thumbHeight) {
            this.scrollbarDragOffset = mouseY - thumbY;
        } else {
            this.scrollbarDragOffset = thumbHeight / 2.0;
            dragScrollbarTo(mouseY);
        }
        return true;
    }

    protected boolean handleScrollbarDrag(double mouseY) {
        if (!this.draggingScrollbar) {
            return false;
        }

        dragScrollbarTo(mouseY);
        return true;
    }

    protected boolean handleScrollbarRelease() {
        if (!this.draggingScrollbar) {
            return false;
        }

        this.draggingScrollbar = false;
        return true;
    }

    /**
     * Opens the equipment screen for the row whose action button is under the cursor; the current
     * screen is passed along as the parent.
     */
    protected boolean handleActionClick(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return false;
        }

        // rowIndexAt returns -1 outside the list bounds or inside the gap between rows, so those
        // clicks fall through.
        int index = rowIndexAt(mouseY);
        if (index < 0 || index >= this.views.size()) {
            return false;
        }

        EntityInspectionView view = this.views.get(index);
        int rowY = rowY(index);
        int buttonX = actionButtonX();
        // The button's vertical offset within the row must match drawRow, or clicks and visuals
        // would disagree.
        int buttonY = rowY + 18;
        if (mouseX < buttonX
                || mouseX > buttonX + ACTION_BUTTON_SIZE
                || mouseY < buttonY
                || mouseY > buttonY + ACTION_BUTTON_SIZE) {
            return false;
        }

        if (this.minecraft != null) {
            this.minecraft.setScreen(new EntityEquipmentScreen(
                    this.contextualService,
                    this.configManager,
                    view,
                    this
            ));
        }
        return true;
    }

    private void drawPanel(GuiGraphicsExtractor graphics) {
        int x = panelX();
        int y = panelY();
        int width = panelWidth();
        int height = panelHeight();
        graphics.fill(x, y, x + width, y + height, PANEL_BACKGROUND);
        graphics.fill(x, y, x + width, y + 1, PANEL_BORDER);
        // A darker one-pixel line along the bottom edge, paired with the lighter top border.
        graphics.fill(x, y + height - 1, x + width, y + height, 0x30000000);
        graphics.text(this.font, this.title, x + 12, y + 12, 0xFFFFFFFF);
        graphics.text(this.font, countText(), x + 12, y + 25, TEXT_GRAY);
    }

    private void drawRows(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Recomputed before drawing so the scrollbar drawn after this uses the limit for the
        // current list and screen size.
        updateMaxScroll();

        if (this.views.isEmpty()) {
            graphics.centeredText(
                    this.font,
                    emptyStateText(),
                    panelX() + (panelWidth() / 2),
                    listY() + (listHeight() / 2),
                    TEXT_GRAY
            );
            return;
        }

        // The scissor clips rows that straddle the list edges; rows entirely outside it are
        // skipped by the bounds check below.
        graphics.enableScissor(listX(), listY(), listX() + listWidth(), listY() + listHeight());
        for (int index = 0; index < this.views.size(); index++) {
            int rowY = rowY(index);
            if (rowY + ROW_HEIGHT < listY() || rowY > listY() + listHeight()) {
                continue;
            }
            drawRow(graphics, this.views.get(index), index, rowY, mouseX, mouseY);
        }
        graphics.disableScissor();
    }

    private void drawRow(GuiGraphicsExtractor graphics, EntityInspectionView view, int index, int rowY, int mouseX, int mouseY) {
        int x = listX();
        int width = listWidth();
        // Hover is based on the whole row rectangle, so the row highlights even under its icon or
        // button.
        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= rowY && mouseY <= rowY + ROW_HEIGHT;
        graphics.fill(x, rowY, x + width, rowY + ROW_HEIGHT, hovered ? 0x4C303030 : 0x38181818);
        graphics.fill(x, rowY, x + width, rowY + 1, 0x50FFFFFF);

        int iconX = x + 8;
        int iconY = rowY + 6;
        graphics.fill(iconX, iconY, iconX + ICON_SIZE, iconY + ICON_SIZE, 0x70202020);
        graphics.fill(iconX + 1, iconY + 1, iconX + ICON_SIZE - 1, iconY + ICON_SIZE - 1, 0xFF121212);
        drawEntityIcon(graphics, view, iconX + 2, iconY + 2, ICON_SIZE - 4, mouseX, mouseY, index);

        int buttonX = actionButtonX();
        int textX = iconX + ICON_SIZE + 14;
        // Text runs from just past the icon to 12 pixels before the action button, but never
        // narrower than 120 pixels.
        int textWidth = Math.max(120, buttonX - textX - 12);
        drawTrimmedText(graphics, view.entityName().getString(), textX, rowY + 10, textWidth, 0xFFFFFFFF, mouseX, mouseY);
        drawTrimmedText(graphics, view.entityTypeId(), textX, rowY + 24, textWidth, TEXT_GRAY, mouseX, mouseY);
        graphics.text(
                this.font,
                Component.translatable("modelopener.entities.menu.equipment_count", view.entries().size()),
                textX,
                rowY + 38,
                0xFFC8C8C8
        );

        int buttonY = rowY + 18;
        // The list-bounds check stops a button clipped by the scissor from showing a hover state
        // or tooltip where it is not visible.
        boolean buttonHovered = mouseX >= buttonX
                && mouseX <= buttonX + ACTION_BUTTON_SIZE
                && mouseY >= buttonY
                && mouseY <= buttonY + ACTION_BUTTON_SIZE
                && mouseY >= listY()
                && mouseY <= listY() + listHeight();
        drawActionButton(graphics, buttonX, buttonY, buttonHovered);
        if (buttonHovered) {
            this.hoveredTooltip = Component.translatable("modelopener.entities.view_equipment");
        }
    }

    private void drawEntityIcon(GuiGraphicsExtractor graphics, EntityInspectionView view, int x, int y, int size, int mouseX, int mouseY, int index) {
        // Living entities get a rendered model; other entities fall back to a preview of their
        // first equipment stack, and failing that to a letter.
        if (view.entity() instanceof LivingEntity livingEntity) {
            EntityPreviewRenderer.renderLivingEntity(graphics, livingEntity, x, y, size, mouseX, mouseY, index);
            return;
        }

        if (!view.entries().isEmpty()) {
            ModelPreviewRenderer.renderEntityMenuPreview(
                    graphics,
                    view.entries().getFirst().stack(),
                    x,
                    y,
                    size,
                    size,
                    index
            );
            return;
        }

        // Uses the first character of the type id, uppercased, or "?" when the id is blank.
        String label = view.entityTypeId().isBlank() ? "?" : view.entityTypeId().substring(0, 1).toUpperCase();
        graphics.centeredText(this.font, Component.literal(label), x + (size / 2), y + ((size - this.font.lineHeight) / 2), 0xFFFFFFFF);
    }

    private void drawActionButton(GuiGraphicsExtractor graphics, int x, int y, boolean hovered) {
        int borderColor = hovered ? 0xFFFFFFFF : 0xFFB8B8B8;
        int fillColor = hovered ? 0xFF777777 : 0xFF555555;
        graphics.fill(x, y, x + ACTION_BUTTON_SIZE, y + ACTION_BUTTON_SIZE, 0xFF202020);
        graphics.fill(x + 1, y + 1, x + ACTION_BUTTON_SIZE - 1, y + ACTION_BUTTON_SIZE - 1, borderColor);
        graphics.fill(x + 2, y + 2, x + ACTION_BUTTON_SIZE - 2, y + ACTION_BUTTON_SIZE - 2, fillColor);
        IconTextureRenderer.draw(
                graphics,
                VIEW_EQUIPMENT_ICON,
                x + (ACTION_BUTTON_SIZE - ACTION_ICON_SIZE) / 2,
                y + (ACTION_BUTTON_SIZE - ACTION_ICON_SIZE) / 2,
                ACTION_ICON_SIZE,
                true
        );
    }

    private void drawTrimmedText(GuiGraphicsExtractor graphics, String value, int x, int y, int maxWidth, int color, int mouseX, int mouseY) {
        String trimmed = trimToWidth(value, maxWidth);
        graphics.text(this.font, Component.literal(trimmed), x, y, color);
        // The full string becomes a tooltip only when it was shortened and the cursor is over the
        // visible trimmed text.
        if (!Objects.equals(trimmed, value)
                && mouseX >= x
                && mouseX <= x + this.font.width(trimmed)
                && mouseY >= y
                && mouseY <= y + this.font.lineHeight) {
            this.hoveredTooltip = Component.literal(value);
        }
    }

    private String trimToWidth(String value, int maxWidth) {
        if (value == null) {
            return "";
        }

        if (this.font.width(value) <= maxWidth) {
            return value;
        }

        // Keeps the longest prefix whose width fits in maxWidth minus the width of "...", then
        // appends "...". If even one character does not fit, only "..." is returned.
        String suffix = "...";
        int suffixWidth = this.font.width(suffix);
        int allowedWidth = Math.max(0, maxWidth - suffixWidth);
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            // Each candidate is measured as a whole string rather than by summing single-character
            // widths, so the font measures the full prefix at each step.
            String candidate = builder.toString() + character;
            if (this.font.width(candidate) > allowedWidth) {
                break;
            }
            builder.append(character);
        }
        return builder.append(suffix).toString();
    }

    /**
     * Rebuilds `views` from `allViews` using the current search and sort mode; resetScroll is true
     * for user-driven changes and false for tick refreshes, so live updates keep the reading
     * position.
     */
    private void refreshVisibleViews(boolean resetScroll) {
        List<EntityInspectionView> filteredViews = new ArrayList<>();
        String normalizedSearch = normalizeSearch(this.searchQuery);
        for (EntityInspectionView view : this.allViews) {
            if (matchesSearch(view, normalizedSearch)) {
                filteredViews.add(view);
            }
        }
        filteredViews.sort(sortComparator());
        // The immutable copy is what the draw and hit-test code index into until the next refresh.
        this.views = List.copyOf(filteredViews);
        if (resetScroll) {
            this.scroll = 0.0;
        }
        updateMaxScroll();
    }

    private boolean matchesSearch(EntityInspectionView view, String normalizedSearch) {
        // A blank or all-whitespace query matches everything, because normalizeSearch trims it to
        // empty.
        if (normalizedSearch.isBlank()) {
            return true;
        }

        // Case-insensitive substring match against either the display name or the type id.
        return normalizeSearch(view.entityName().getString()).contains(normalizedSearch)
                || normalizeSearch(view.entityTypeId()).contains(normalizedSearch);
    }

    private Comparator<EntityInspectionView> sortComparator() {
        return switch (this.sortMode) {
            // Alphabetical mode sorts by name, then type id, then numeric entity id, so identical
            // names still have a stable order.
            case ALPHABETICAL -> Comparator
                    .comparing(NearbyEntitiesScreenBase::displayName, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(EntityInspectionView::entityTypeId, String.CASE_INSENSITIVE_ORDER)
                    .thenComparingInt(NearbyEntitiesScreenBase::entityId);
            case DISTANCE -> Comparator
                    .comparingDouble(this::distanceSquared)
                    .thenComparing(NearbyEntitiesScreenBase::displayName, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(EntityInspectionView::entityTypeId, String.CASE_INSENSITIVE_ORDER);
            case CATEGORY -> Comparator
                    .comparingInt((EntityInspectionView view) -> entityCategory(view).rank)
                    .thenComparing(EntityInspectionView::entityTypeId, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(NearbyEntitiesScreenBase::displayName, String.CASE_INSENSITIVE_ORDER)
                    .thenComparingInt(NearbyEntitiesScreenBase::entityId);
        };
    }

    private void cycleSortMode() {
        this.sortMode = this.sortMode.next();
        // The button may be null if this runs before init has created it.
        if (this.sortButton != null) {
            this.sortButton.setMessage(sortButtonText());
        }
        // The order changes completely, so the list jumps back to the top.
        refreshVisibleViews(true);
    }

    private Component sortButtonText() {
        return Component.translatable("modelopener.entities.filter.button", Component.translatable(this.sortMode.labelKey));
    }

    private Component countText() {
        String normalizedSearch = normalizeSearch(this.searchQuery);
        if (normalizedSearch.isBlank()) {
            // With no query only the total is shown; otherwise the count reads as visible out of
            // total.
            return Component.translatable("modelopener.entities.menu.count", this.allViews.size());
        }
        return Component.translatable("modelopener.entities.menu.filtered_count", this.views.size(), this.allViews.size());
    }

    private Component emptyStateText() {
        return normalizeSearch(this.searchQuery).isBlank()
                ? Component.translatable("modelopener.entities.menu.empty")
                : Component.translatable("modelopener.entities.menu.search_empty");
    }

    private double distanceSquared(EntityInspectionView view) {
        if (this.minecraft == null || this.minecraft.player == null || view.entity() == null) {
            return Double.MAX_VALUE;
        }
        return view.entity().distanceToSqr(this.minecraft.player);
    }

    private static String displayName(EntityInspectionView view) {
        return view.entityName() == null ? "" : view.entityName().getString();
    }

    private static int entityId(EntityInspectionView view) {
        // A missing entity maps to Integer.MAX_VALUE, which puts it last in the id tie-breakers.
        return view.entity() == null ? Integer.MAX_VALUE : view.entity().getId();
    }

    private boolean entitySetChanged(List<EntityInspectionView> latestViews) {
        // Any change in size counts as a change. For equal sizes, a change is reported only if
        // some new id is absent from the current snapshot.
        if (latestViews.size() != this.allViews.size()) {
            return true;
        }

        Set<Integer> currentIds = new HashSet<>();
        for (EntityInspectionView view : this.allViews) {
            currentIds.add(entityId(view));
        }
        for (EntityInspectionView view : latestViews) {
            if (!currentIds.contains(entityId(view))) {
                return true;
            }
        }
        return false;
    }

    private static String normalizeSearch(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT).trim();
    }

    private static EntityCategory entityCategory(EntityInspectionView view) {
        Entity entity = view.entity();
        // Class checks run first: players, then Monster subclasses, then AgeableMob. The type's
        // MobCategory decides the rest.
        if (entity instanceof Player) {
            return EntityCategory.PLAYER;
        }

        if (entity instanceof Monster) {
            return EntityCategory.HOSTILE;
        }

        if (entity instanceof AgeableMob) {
            return EntityCategory.PEACEFUL;
        }

        // A null entity is treated as MISC and therefore lands in OTHER.
        MobCategory category = entity == null ? MobCategory.MISC : entity.getType().getCategory();
        if (category == MobCategory.MONSTER) {
            return EntityCategory.HOSTILE;
        }

        // MISC is excluded explicitly, so it falls through to OTHER instead of being grouped with
        // the peaceful entities.
        if (category.isFriendly() && category != MobCategory.MISC) {
            return EntityCategory.PEACEFUL;
        }

        return EntityCategory.OTHER;
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // No track or thumb is drawn when the content fits, which matches handleScrollbarClick
        // refusing to start a drag.
        if (this.maxScroll <= 0) {
            return;
        }

        int x = scrollbarX();
        int y = listY();
        int height = listHeight();
        boolean hovered = isMouseOverScrollbar(mouseX, mouseY);
        graphics.fill(x, y, x + SCROLLBAR_WIDTH, y + height, 0xA0000000);

        int thumbHeight = scrollbarThumbHeight();
        int thumbY = scrollbarThumbY();
        // Colour priority: dragging beats hovering, which beats idle.
        int borderColor = this.draggingScrollbar ? 0xFFFFFFFF : hovered ? 0xFFE8E8E8 : 0xFFB8B8B8;
        int fillColor = this.draggingScrollbar ? 0xFF8A8A8A : hovered ? 0xFF7A7A7A : 0xFF666666;
        graphics.fill(x + 1, thumbY, x + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight, borderColor);
        graphics.fill(x + 2, thumbY + 1, x + SCROLLBAR_WIDTH - 2, thumbY + thumbHeight - 1, fillColor);
    }

    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        return mouseX >= scrollbarX()
                && mouseX <= scrollbarX() + SCROLLBAR_WIDTH
                && mouseY >= listY()
                && mouseY <= listY() + listHeight();
    }

    private void dragScrollbarTo(double mouseY) {
        int thumbHeight = scrollbarThumbHeight();
        // Travel is the track height minus the thumb height, floored at 1 to avoid dividing by
        // zero when the thumb fills the track.
        int thumbTravel = Math.max(1, listHeight() - thumbHeight);
        double clampedMouseY = Mth.clamp(mouseY - this.scrollbarDragOffset, listY(), listY() + thumbTravel);
        // Maps the thumb's top edge linearly onto scroll; with a travel of 162 and a maxScroll of
        // 352, a thumb top 81 pixels down gives a ratio of 0.5 and a scroll of 176.
        double ratio = (clampedMouseY - listY()) / thumbTravel;
        this.scroll = Mth.clamp(ratio * this.maxScroll, 0.0, this.maxScroll);
    }

    private int rowIndexAt(double mouseY) {
        if (mouseY < listY() || mouseY > listY() + listHeight()) {
            return -1;
        }

        // Converts the cursor to content space and divides by the 66-pixel row step. With scroll
        // 40 and the cursor 100 pixels below the list top, the offset is 140, giving row 2 with a
        // remainder of 8. An offset of 126 gives a remainder of 60, which is above 58 and so lands
        // in the gap (-1).
        int offset = (int) (mouseY - listY() + this.scroll);
        int index = offset / rowStep();
        return offset % rowStep() <= ROW_HEIGHT ? index : -1;
    }

    private void updateMaxScroll() {
        this.maxScroll = maxScroll();
        this.scroll = Mth.clamp(this.scroll, 0.0, this.maxScroll);
    }

    private int maxScroll() {
        // The total content height minus the trailing gap, minus the visible height. For 10 rows
        // and a 300-pixel list: 10 * 66 - 8 - 300 = 352.
        return Math.max(0, (this.views.size() * rowStep()) - ROW_GAP - listHeight());
    }

    private int scrollbarThumbHeight() {
        // The thumb is scaled by the visible fraction of the content. For a 300-pixel list and 652
        // pixels of content, 300 * 300 / 652 ≈ 138, clamped between 24 and the list height.
        int thumbHeight = (int) Math.round((double) listHeight() * listHeight() / Math.max(listHeight(), contentHeight()));
        return Mth.clamp(thumbHeight, MIN_SCROLLBAR_THUMB_HEIGHT, listHeight());
    }

    private int scrollbarThumbY() {
        if (this.maxScroll <= 0) {
            return listY();
        }

        int thumbHeight = scrollbarThumbHeight();
        int thumbTravel = Math.max(1, listHeight() - thumbHeight);
        // The inverse of dragScrollbarTo: for scroll 176 of 352 with a travel of 162, the thumb
        // sits 81 pixels below the list top.
        return listY() + (int) Math.round((this.scroll / this.maxScroll) * thumbTravel);
    }

    private int contentHeight() {
        return Math.max(0, (this.views.size() * rowStep()) - ROW_GAP);
    }

    private int rowY(int index) {
        // Casting truncates the fractional scroll, so rows shift in whole pixels.
        return listY() - (int) this.scroll + (index * rowStep());
    }

    private int rowStep() {
        return ROW_HEIGHT + ROW_GAP;
    }

    private int panelWidth() {
        // The panel is 24 pixels narrower than the screen, kept between 220 and 900; a 640-wide
        // screen gives 616.
        return Math.min(900, Math.max(220, this.width - 24));
    }

    private int panelHeight() {
        return Math.min(520, Math.max(170, this.height - 24));
    }

    private int panelX() {
        return (this.width - panelWidth()) / 2;
    }

    private int panelY() {
        // The panel is centred vertically but never starts higher than 12 pixels below the HUD
        // inset.
        return Math.max(hudTopInset() + 12, (this.height - panelHeight()) / 2);
    }

    private int hudTopInset() {
        return HudSafeAreaHelper.topInset(this.minecraft);
    }

    private int listX() {
        return panelX() + 12;
    }

    private int listY() {
        // Compact layout puts the search controls on their own line under the title, so the list
        // starts 72 pixels down instead of 44.
        return panelY() + (compactControls() ? 72 : 44);
    }

    private int listWidth() {
        return panelWidth() - 32;
    }

    private int listHeight() {
        // The list fills the panel down to a 14-pixel bottom margin.
        return panelY() + panelHeight() - 14 - listY();
    }

    private int scrollbarX() {
        return panelX() + panelWidth() - SCROLLBAR_WIDTH - 6;
    }

    private int actionButtonX() {
        return listX() + listWidth() - ACTION_BUTTON_SIZE - 8;
    }

    private boolean compactControls() {
        // Panels narrower than 620 pixels use the compact layout; for example, a 640-wide screen
        // gives a 616-wide panel, which is compact.
        return panelWidth() < 620;
    }

    private int searchControlsY() {
        return panelY() + (compactControls() ? 42 : 12);
    }

    private int sortButtonWidth() {
        if (this.font == null) {
            // Falls back to the minimum width while no font is set.
            return 156;
        }
        return Math.max(156, this.font.width(sortButtonText()) + 20);
    }

    private int sortButtonX() {
        return panelX() + panelWidth() - sortButtonWidth() - 18;
    }

    private int searchFieldX() {
        if (compactControls()) {
            return panelX() + 12;
        }
        // In the wide layout the search field sits 8 pixels left of the sort button, but never
        // within 220 pixels of the panel's left edge. On a 900 panel with a 156 button, the field
        // is 320 wide and starts at panelX + 398.
        return Math.max(panelX() + 220, sortButtonX() - searchFieldWidth() - 8);
    }

    private int searchFieldWidth() {
        if (compactControls()) {
            return Math.max(80, sortButtonX() - panelX() - 20);
        }
        // In the wide layout the width is panel width - 260 - button width - 20, kept between 160
        // and 320; a 900 panel with a 156 button gives 464, capped to 320.
        return Math.max(160, Math.min(320, panelWidth() - 260 - sortButtonWidth() - 20));
    }

    private enum EntitySortMode {
        ALPHABETICAL("modelopener.entities.filter.alphabetical"),
        DISTANCE("modelopener.entities.filter.distance"),
        CATEGORY("modelopener.entities.filter.category");

        private final String labelKey;

        EntitySortMode(String labelKey) {
            this.labelKey = labelKey;
        }

        private EntitySortMode next() {
            // Cycles in declaration order and wraps from CATEGORY back to ALPHABETICAL.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    private enum EntityCategory {
        PLAYER(0),
        HOSTILE(1),
        PEACEFUL(2),
        OTHER(3);

        /**
         * Primary sort key in category mode; lower values come first.
         */
        private final int rank;

        EntityCategory(int rank) {
            this.rank = rank;
        }
    }
}
