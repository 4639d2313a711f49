/*
 * Inspector screen that shows how the current item's model was resolved, offers actions on that
 * result, and searches a catalog of discovered models. It runs in one of two modes. In tracker
 * mode it reads the held-hand result from HeldItemTracker and lets the user cycle the target hand.
 * In context mode, given a non-null InspectionSubject, it resolves that subject through
 * ContextualInspectionService at construction and again on reload. Each frame, extractRenderState
 * refreshes button states and rebuilds the metadata summary, rewrapping it only when its text
 * changed, then draws panels, widgets, icon overlays, preview, summary, search rows and tooltips
 * in that order. Typing a query queues a debounced search that tick() launches asynchronously; a
 * request id drops stale completions, and the sorted results become scrollable rows whose action
 * hit areas mirror the drawing geometry.
 */
package dev.ilove.modelopener.client.ui;

import dev.ilove.modelopener.client.ModelInspectorClient;
import dev.ilove.modelopener.client.config.ConfigManager;
import dev.ilove.modelopener.client.integration.BlockbenchOpenResult;
import dev.ilove.modelopener.client.integration.PackExtractionAvailability;
import dev.ilove.modelopener.client.integration.PackExtractionMode;
import dev.ilove.modelopener.client.integration.PackExtractionResult;
import dev.ilove.modelopener.client.model.DiscoveredModelEntry;
import dev.ilove.modelopener.client.model.InspectionSubject;
import dev.ilove.modelopener.client.model.InspectionTarget;
import dev.ilove.modelopener.client.model.ResolvedModelResult;
import dev.ilove.modelopener.client.runtime.ContextualInspectionService;
import dev.ilove.modelopener.client.runtime.HeldItemTracker;
import dev.ilove.modelopener.client.util.ClipboardHelper;
import dev.ilove.modelopener.client.util.SystemOpenHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import org.lwjgl.glfw.GLFW;

/**
 * Not a pause screen, so the game keeps running underneath; the held item and its result can
 * change while the screen is open, which is why the result is re-read on every frame rather than
 * cached.
 */
public final class InspectorScreen extends Screen {
    /**
     * Layout constants in GUI pixels. ACTION_BUTTON_HEIGHT is also the height of every text field
     * and the side of the square extract and browse buttons.
     */
    private static final int ACTION_BUTTON_HEIGHT = 20;
    private static final int ACTION_BUTTON_GAP = 5;
    private static final int UTILITY_GAP_SMALL = 8;
    private static final int UTILITY_GAP_LARGE = 16;
    /**
     * Each search row is 58 pixels tall and rows are 6 apart, so one row step is 64.
     * searchRowIndexAt, rowHit, hitSearchAction and the draw loop all rely on that step.
     */
    private static final int SEARCH_ROW_HEIGHT = 58;
    private static final int SEARCH_ROW_GAP = 6;
    /**
     * Side of the square summary copy and reload buttons, and of each per-row search action
     * button.
     */
    private static final int SEARCH_ACTION_SIZE = 18;
    private static final int SEARCH_ACTION_GAP = 4;
    /**
     * Shared by both scrollbars: drawScrollbar always draws this width, and the summary and search
     * hit tests use it as well.
     */
    private static final int SEARCH_SCROLLBAR_WIDTH = 12;
    /**
     * A thumb never shrinks below this height, so a long list still leaves a thumb large enough to
     * grab.
     */
    private static final int MIN_SCROLLBAR_THUMB_HEIGHT = 26;
    private static final int SEARCH_EMPTY_STATE_OFFSET_Y = 12;
    /**
     * Delay between the last edit and sending the catalog query. refreshModelSearchResults stamps
     * the deadline and tick() compares against it.
     */
    private static final long SEARCH_DEBOUNCE_MS = 120L;
    private static final int SUMMARY_SCROLLBAR_GAP = 6;
    /**
     * Every wrapped summary line advances by this many pixels. Content height, mouse-to-line
     * mapping and drawing all multiply line indices by it.
     */
    private static final int SUMMARY_LINE_HEIGHT = 9;
    /**
     * A swatch plus its gap shifts that line's text right by 11 pixels; summaryLineTextX and the
     * narrower wrap width both account for this.
     */
    private static final int SUMMARY_COLOR_SWATCH_SIZE = 7;
    private static final int SUMMARY_COLOR_SWATCH_GAP = 4;
    private static final int PIXEL_ICON_SIZE = 16;
    private static final int PIXEL_ICON_FOREGROUND = 0xFFF0F0F0;
    private static final int PIXEL_ICON_SHADOW = 0xFF4A4A4A;
    private static final int PIXEL_ICON_DISABLED = 0xFF9A9A9A;
    private static final int PIXEL_ICON_DISABLED_SHADOW = 0xFF343434;
    /**
     * ARGB fills. The default panel fill is GLASS_PANEL_BACKGROUND, and only the preview panel
     * uses the darker PREVIEW variant.
     */
    private static final int GLASS_PANEL_BACKGROUND = 0x78000000;
    private static final int PREVIEW_GLASS_PANEL_BACKGROUND = 0x96000000;
    private static final int GLASS_PANEL_BORDER = 0x40FFFFFF;
    private static final int SUMMARY_SELECTION_COLOR = 0x805A82C8;
    private static final int SUBTLE_LABEL_COLOR = 0xFF9A9A9A;
    /**
     * Parse the summary strings for custom model data and dyed colour. The first pattern captures
     * the bracketed colors list, the second an explicit rgb value, and the third any signed
     * integer.
     */
    private static final Pattern SUMMARY_CUSTOM_MODEL_DATA_COLOR_PATTERN = Pattern.compile("colors=\\[(.*?)]");
    private static final Pattern SUMMARY_RGB_PATTERN = Pattern.compile("rgb=(-?\\d+)");
    private static final Pattern SUMMARY_INTEGER_PATTERN = Pattern.compile("-?\\d+");
    /**
     * Vanilla button sprites (normal, disabled, highlighted) drawn behind each per-row search
     * action icon.
     */
    private static final WidgetSprites ICON_BUTTON_TEXTURES = new WidgetSprites(
        Identifier.withDefaultNamespace("widget/button"),
        Identifier.withDefaultNamespace("widget/button_disabled"),
        Identifier.withDefaultNamespace("widget/button_highlighted")
    );
    /**
     * Recognise catalog selector lines for custom model data floats, flags and strings. Each
     * pattern captures the list index in group 1 so buildPreviewStack can rebuild a matching
     * stack; the float form requires the ">=" threshold syntax.
     */
    private static final Pattern CMD_FLOAT_PATTERN = Pattern.compile("minecraft:custom_model_data\\(float\\)\\[(\\d+)]>=(-?\\d+(?:\\.\\d+)?)");
    private static final Pattern CMD_FLAG_PATTERN = Pattern.compile("minecraft:custom_model_data\\(flag\\)\\[(\\d+)](=(true|false))");
    private static final Pattern CMD_STRING_PATTERN = Pattern.compile("minecraft:custom_model_data\\(string\\)\\[(\\d+)]=\"?(.*?)\"?$");
    /**
     * Cached once so the draw loop and the hit test walk the actions in the same order; an
     * action's index here is its column in every row.
     */
    private static final SearchAction[] SEARCH_ACTIONS = SearchAction.values();

    private final HeldItemTracker tracker;
    private final ConfigManager configManager;
    private final ContextualInspectionService contextualService;
    /**
     * Non-null only in context mode, and isContextMode tests exactly this field.
     */
    private final InspectionSubject contextualSubject;
    /**
     * Screen restored by the Back button. When it is null, init adds no Back button.
     */
    private final Screen parentScreen;
    /**
     * Per-entry caches keyed by object identity and cleared on every query change, so each entry
     * object gets its preview stack and folder check computed once while its results are shown.
     */
    private final Map<DiscoveredModelEntry, ItemStack> searchPreviewCache = new IdentityHashMap<>();
    private final Map<DiscoveredModelEntry, Boolean> searchFolderAvailabilityCache = new IdentityHashMap<>();

    /**
     * Hand inspected in tracker mode. In context mode it comes from the subject, and no target
     * button exists to change it.
     */
    private InspectionTarget target;
    /**
     * Resolved once in the constructor and again by reloadCurrent; currentResult returns it in
     * context mode.
     */
    private ResolvedModelResult contextualResult;
    /**
     * Folder name and search query are kept outside their widgets, so the typed text survives
     * init() rebuilding the widgets on resize or target change.
     */
    private String extractFolderName = "";
    private String modelSearchQuery = "";
    private List<DiscoveredModelEntry> modelSearchResults = List.of();
    private SearchSortMode searchSortMode = SearchSortMode.ALPHABETICAL;
    /**
     * Result-list scroll in pixels, kept within 0..modelSearchMaxScroll; drawSearchResults
     * recomputes that maximum every frame.
     */
    private double modelSearchScroll;
    private int modelSearchMaxScroll;
    /**
     * Loading stays true from the edit until the async search completes or is dropped. Queued is
     * true only until tick() actually sends the query.
     */
    private boolean modelSearchLoading;
    private boolean modelSearchQueued;
    private long modelSearchQueuedAtMs;
    /**
     * Incremented on every query change; a completion whose captured id differs from the current
     * one is ignored.
     */
    private int modelSearchRequestId;
    /**
     * While a thumb is dragged, this offset is the distance from the thumb's top to the grab
     * point, so the thumb does not jump under the cursor.
     */
    private boolean draggingModelSearchScrollbar;
    private double modelSearchScrollbarDragOffset;
    private boolean draggingSummaryScrollbar;
    private double summaryScrollbarDragOffset;
    /**
     * Row and column of the search action button held down, used to draw it pressed. -1 means
     * none; mouse release, a new click or a new query resets both.
     */
    private int pressedSearchActionRow = -1;
    private int pressedSearchActionIndex = -1;
    /**
     * Tooltips found while drawing. extractRenderState clears them at the start of each frame and
     * shows any that a draw method set.
     */
    private Component hoveredSearchActionTooltip;
    private Component hoveredSearchTextTooltip;
    private Component hoveredPreviewNameTooltip;
    /**
     * Message drawn below the utility controls. setStatus replaces it, a null message becomes
     * empty, and drawStatusMessage skips a blank message.
     */
    private Component statusMessage = Component.empty();
    private int statusColor = 0xFF909090;

    /**
     * Widget references are reassigned by each init(). targetButton stays null in context mode,
     * and the null checks elsewhere cover that case.
     */
    private Button targetButton;
    private Button openInBlockbenchButton;
    private Button copyItemIdButton;
    private Button copyItemPathButton;
    private Button copyModelPathButton;
    private Button openFolderButton;
    private Button copyFullTraceButton;
    private Button reloadTraceButton;
    private Button extractPackButton;
    private EditBox extractFolderField;
    private EditBox blockbenchPathField;
    private Button browseBlockbenchButton;
    private EditBox modelSearchField;
    private Button searchSortButton;
    /**
     * Joined text of the summary now shown. syncSummaryContents compares against it to decide
     * whether to rewrap, and Ctrl+C copies it when nothing is selected.
     */
    private String summaryTextCache = "";
    /**
     * Summary broken into pieces that fit the viewport width; selection positions index into this
     * list.
     */
    private List<SummaryLine> summaryWrappedLines = List.of();
    /**
     * True when there is no result; drawSummaryContents then shows a centred empty message instead
     * of lines.
     */
    private boolean summaryEmptyState;
    private double summaryScroll;
    /**
     * Pixel height of the wrapped summary: piece count times SUMMARY_LINE_HEIGHT.
     */
    private int summaryContentHeight;
    /**
     * Set by clicking inside the summary text and cleared by any other click. Ctrl+A and Ctrl+C
     * act on the summary only while it is set.
     */
    private boolean summaryFocused;
    private boolean draggingSummarySelection;
    /**
     * Anchor is where the selection started and focus is where it ends now. Either may come first;
     * the normalized helpers order them.
     */
    private SummaryPosition summarySelectionAnchor;
    private SummaryPosition summarySelectionFocus;
    /**
     * The inventory key's state on the previous tick, so a held key triggers a close once rather
     * than on every tick.
     */
    private boolean inventoryClosePressedLastTick;

    /**
     * Tracker mode: starts on whichever hand the tracker last preferred, with no contextual
     * service and no parent screen.
     */
    public InspectorScreen(HeldItemTracker tracker, ConfigManager configManager) {
        super(Component.translatable("modelopener.screen.title"));
        this.tracker = tracker;
        this.configManager = configManager;
        this.contextualService = null;
        this.contextualSubject = null;
        this.parentScreen = null;
        this.target = tracker.getPreferredTarget();
    }

    /**
     * Context mode without a parent screen, so no Back button is shown.
     */
    public InspectorScreen(ContextualInspectionService contextualService, ConfigManager configManager, InspectionSubject contextualSubject) {
        this(contextualService, configManager, contextualSubject, null);
    }

    /**
     * Falls back to the generic title when no subject is given. The subject is resolved right
     * away, so the first frame already shows a result when resolution succeeds; the tracker is
     * taken from the client singleton.
     */
    public InspectorScreen(ContextualInspectionService contextualService, ConfigManager configManager, InspectionSubject contextualSubject, Screen parentScreen) {
        super(contextualSubject == null ? Component.translatable("modelopener.screen.title") : contextualSubject.title());
        this.tracker = ModelInspectorClient.getInstance().heldItemTracker();
        this.configManager = configManager;
        this.contextualService = contextualService;
        this.contextualSubject = contextualSubject;
        this.parentScreen = parentScreen;
        this.target = contextualSubject == null ? InspectionTarget.MAIN_HAND : contextualSubject.target();
        this.contextualResult = contextualService == null || contextualSubject == null ? null : contextualService.resolve(contextualSubject);
    }

    /**
     * Runs when the screen opens and on every rebuild. Widgets are recreated from the stored
     * fields, so earlier input is restored; action buttons stack down the column in 25-pixel steps
     * (20 height plus 5 gap).
     */
    @Override
    protected void init() {
        int actionColumnX = actionColumnX();
        int actionColumnWidth = actionColumnWidth();
        int actionY = actionButtonsStartY();

        // Reset first so that, in context mode, a button from an earlier build is not kept.
        targetButton = null;
        openInBlockbenchButton = addRenderableWidget(Button.builder(Component.translatable("modelopener.screen.open_in_blockbench"), button -> openInBlockbench())
            .bounds(actionColumnX, actionY, actionColumnWidth, ACTION_BUTTON_HEIGHT)
            .build());
        actionY += ACTION_BUTTON_HEIGHT + ACTION_BUTTON_GAP;

        // With no result, copy(null) is reached and copies an empty string. updateButtonStates
        // disables the button in that state anyway.
        copyItemIdButton = addRenderableWidget(Button.builder(Component.translatable("modelopener.screen.copy_item_id"), button -> copy(currentResult() == null ? null : Objects.toString(currentResult().snapshot().itemId(), "")))
            .bounds(actionColumnX, actionY, actionColumnWidth, ACTION_BUTTON_HEIGHT)
            .build());
        actionY += ACTION_BUTTON_HEIGHT + ACTION_BUTTON_GAP;

        copyItemPathButton = addRenderableWidget(Button.builder(Component.translatable("modelopener.screen.copy_item_path"), button -> copy(currentResult() == null ? null : Objects.toString(currentResult().itemDefinitionPath(), "")))
            .bounds(actionColumnX, actionY, actionColumnWidth, ACTION_BUTTON_HEIGHT)
            .build());
        actionY += ACTION_BUTTON_HEIGHT + ACTION_BUTTON_GAP;

        copyModelPathButton = addRenderableWidget(Button.builder(Component.translatable("modelopener.screen.copy_model_path"), button -> copy(currentResult() == null ? null : Objects.toString(currentResult().finalModelPath(), "")))
            .bounds(actionColumnX, actionY, actionColumnWidth, ACTION_BUTTON_HEIGHT)
            .build());
        actionY += ACTION_BUTTON_HEIGHT + ACTION_BUTTON_GAP;

        openFolderButton = addRenderableWidget(Button.builder(Component.translatable("modelopener.screen.open_folder"), button -> openCurrentModelFolder())
            .bounds(actionColumnX, actionY, actionColumnWidth, ACTION_BUTTON_HEIGHT)
            .build());
        actionY += ACTION_BUTTON_HEIGHT + ACTION_BUTTON_GAP;

        // Icon-only buttons at the summary panel's top right. Their icons are drawn over them
        // after the widgets render.
        int summaryButtonY = summaryActionButtonY();
        copyFullTraceButton = addRenderableWidget(Button.builder(Component.empty(), button -> copyCurrentSummary())
            .bounds(summaryCopyButtonX(), summaryButtonY, SEARCH_ACTION_SIZE, SEARCH_ACTION_SIZE)
            .build());
        reloadTraceButton = addRenderableWidget(Button.builder(Component.empty(), button -> reloadCurrent())
            .bounds(summaryReloadButtonX(), summaryButtonY, SEARCH_ACTION_SIZE, SEARCH_ACTION_SIZE)
            .build());

        extractFolderField = addRenderableWidget(new EditBox(this.font, extractFieldX(), extractFieldY(), extractFieldWidth(), ACTION_BUTTON_HEIGHT, Component.translatable("modelopener.screen.extract.folder_label")));
        // The value is restored before the responder is attached, so the restore does not fire the
        // responder.
        extractFolderField.setMaxLength(64);
        extractFolderField.setValue(extractFolderName);
        extractFolderField.setResponder(value -> extractFolderName = value);

        extractPackButton = addRenderableWidget(Button.builder(Component.empty(), button -> requestExtractPack())
            .bounds(extractButtonX(), extractFieldY(), ACTION_BUTTON_HEIGHT, ACTION_BUTTON_HEIGHT)
            .build());

        if (!isContextMode()) {
            // Cycling asks the config whether the off hand is allowed, stores the choice in the
            // tracker (the tracker-mode constructor reads it back), then rebuilds the widgets.
            targetButton = addRenderableWidget(Button.builder(Component.translatable("modelopener.screen.target", target.labelText()), button -> {
                    target = target.next(configManager.get().inspectOffhand);
                    tracker.setPreferredTarget(target);
                    this.rebuildWidgets();
                })
                .bounds(extractFieldX(), targetButtonY(), utilityButtonWidth(), ACTION_BUTTON_HEIGHT)
                .build());
        }

        blockbenchPathField = addRenderableWidget(new EditBox(this.font, blockbenchFieldX(), blockbenchFieldY(), blockbenchFieldWidth(), ACTION_BUTTON_HEIGHT, Component.translatable("modelopener.screen.blockbench.path")));
        blockbenchPathField.setMaxLength(512);
        // A null config value shows as an empty field. Each edit writes straight into the
        // in-memory config; saving happens on close or after browsing.
        blockbenchPathField.setValue(Objects.requireNonNullElse(configManager.get().blockbenchExecutable, ""));
        blockbenchPathField.setResponder(this::updateBlockbenchExecutable);

        browseBlockbenchButton = addRenderableWidget(Button.builder(Component.empty(), button -> chooseBlockbenchExecutable())
            .bounds(blockbenchBrowseButtonX(), blockbenchFieldY(), ACTION_BUTTON_HEIGHT, ACTION_BUTTON_HEIGHT)
            .build());

        modelSearchField = addRenderableWidget(new EditBox(this.font, searchFieldX(), searchFieldY(), searchFieldWidth(), ACTION_BUTTON_HEIGHT, Component.translatable("modelopener.catalog.search")));
        modelSearchField.setMaxLength(128);
        // The responder is attached after the query is restored, so only real edits call
        // refreshModelSearchResults.
        modelSearchField.setValue(modelSearchQuery);
        modelSearchField.setResponder(value -> {
            modelSearchQuery = value;
            refreshModelSearchResults();
        });
        // Sits right of the search field; its width was sized from the sort label when init ran.
        searchSortButton = addRenderableWidget(Button.builder(searchSortButtonText(), button -> cycleSearchSortMode())
            .bounds(searchReservedX(), searchFieldY(), searchReservedWidth(), ACTION_BUTTON_HEIGHT)
            .build());

        if (parentScreen != null) {
            addRenderableWidget(Button.builder(Component.translatable("modelopener.screen.back"), button -> {
                        if (this.minecraft != null) {
                            this.minecraft.setScreen(parentScreen);
                        }
                    })
                    .bounds(backButtonX(), backButtonY(), 72, ACTION_BUTTON_HEIGHT)
                    .build());
        }
        // Starts loading the catalog in the background before any query is typed. The client
        // singleton may be absent, hence the null check.
        ModelInspectorClient client = ModelInspectorClient.getInstance();
        if (client != null) {
            client.modelCatalogService().preloadAsync();
        }
        // Re-queues the stored query, so after a rebuild the results come back once the debounce
        // passes; this also clears the previous list and scroll.
        refreshModelSearchResults();
    }

    /**
     * Drawing order matters: panel backgrounds first, then vanilla widgets, then icon overlays on
     * top of their buttons, then preview, summary, search rows and status, with tooltips last.
     * Button states and the summary are refreshed here from the current result on every frame.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        ResolvedModelResult result = currentResult();
        PackExtractionAvailability availability = extractionAvailability(result);
        updateButtonStates(result, availability);
        // Cleared before the draw calls below, which set them again only for whatever the mouse is
        // over in this frame.
        hoveredSearchActionTooltip = null;
        hoveredSearchTextTooltip = null;
        hoveredPreviewNameTooltip = null;

        // Dims the area below the HUD safe-area inset rather than the whole screen.
        guiGraphics.fill(0, hudTopInset(), this.width, this.height, 0x66000000);
        drawPreviewPanel(guiGraphics, result);
        drawSummaryPanel(guiGraphics);
        drawSearchResultsPanelFrame(guiGraphics);
        // Must run before drawSummaryContents so the wrapped lines and the empty flag match this
        // frame's result.
        syncSummaryContents(result);
        ScreenRenderHelper.extractRenderState(this, guiGraphics, mouseX, mouseY, partialTick);
        drawUtilityLabels(guiGraphics, availability);
        drawExtractButtonIcon(guiGraphics);
        drawBrowseBlockbenchButtonIcon(guiGraphics);
        drawMetadataActionIcons(guiGraphics);
        drawPreviewContents(guiGraphics, result, mouseX, mouseY);
        drawSummaryContents(guiGraphics);
        renderSummaryScrollbar(guiGraphics, mouseX, mouseY);
        drawSearchResults(guiGraphics, mouseX, mouseY);
        drawStatusMessage(guiGraphics);
        if (hoveredPreviewNameTooltip != null) {
            guiGraphics.setTooltipForNextFrame(this.font, hoveredPreviewNameTooltip, mouseX, mouseY);
        }
        if (hoveredSearchActionTooltip != null) {
            guiGraphics.setTooltipForNextFrame(this.font, hoveredSearchActionTooltip, mouseX, mouseY);
        }
        if (hoveredSearchTextTooltip != null) {
            guiGraphics.setTooltipForNextFrame(this.font, hoveredSearchTextTooltip, mouseX, mouseY);
        }
        // Hover tooltips for the icon-only buttons, which carry no text of their own.
        if (extractPackButton != null && extractPackButton.isHovered()) {
            guiGraphics.setTooltipForNextFrame(this.font, Component.translatable("modelopener.screen.extract.button"), mouseX, mouseY);
        }
        if (browseBlockbenchButton != null && browseBlockbenchButton.isHovered()) {
            guiGraphics.setTooltipForNextFrame(this.font, Component.translatable("modelopener.screen.blockbench.browse"), mouseX, mouseY);
        }
        if (copyFullTraceButton != null && copyFullTraceButton.isHovered()) {
            guiGraphics.setTooltipForNextFrame(this.font, Component.translatable("modelopener.screen.copy_full_trace"), mouseX, mouseY);
        }
        if (reloadTraceButton != null && reloadTraceButton.isHovered()) {
            guiGraphics.setTooltipForNextFrame(this.font, Component.translatable("modelopener.screen.reload_trace"), mouseX, mouseY);
        }
    }

    /**
     * Both the inventory-key check and the debounced search launch depend on this per-tick
     * polling.
     */
    @Override
    public void tick() {
        super.tick();
        handleInventoryCloseBinding();
        runPendingModelSearch();
    }

    /**
     * The summary takes the wheel first when the cursor is over its text and it can scroll. Each
     * notch moves 24 pixels, and a positive scrollY moves toward the top; for example, scrollY 1
     * at offset 50 gives 26.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (hitSummaryPanel(mouseX, mouseY) && summaryMaxScroll() > 0) {
            setSummaryScroll(summaryScroll - scrollY * 24.0D);
            return true;
        }
        if (hitSearchResults(mouseX, mouseY) && modelSearchMaxScroll > 0) {
            modelSearchScroll = Mth.clamp(modelSearchScroll - scrollY * 24.0D, 0.0D, modelSearchMaxScroll);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Custom hit areas are tested before the widgets: scrollbars first, then summary text
     * selection, each consuming a left click. Any other click drops summary focus and the
     * selection drag before the widgets get the event, and search rows are tested only after that.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        double mouseX = click.x();
        double mouseY = click.y();
        int button = click.button();
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && hitSummaryScrollbar(mouseX, mouseY)) {
            startSummaryScrollbarDrag(mouseY);
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && hitSearchScrollbar(mouseX, mouseY)) {
            startSearchScrollbarDrag(mouseY);
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && hitSummaryPanel(mouseX, mouseY)) {
            startSummarySelection(mouseX, mouseY);
            return true;
        }
        // A click anywhere outside the summary text ends its keyboard focus for Ctrl+A and Ctrl+C.
        summaryFocused = false;
        draggingSummarySelection = false;
        if (super.mouseClicked(click, doubled)) {
            return true;
        }
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return false;
        }
        // Cleared here so a press that misses every action leaves no button drawn as pressed.
        pressedSearchActionRow = -1;
        pressedSearchActionIndex = -1;
        if (!hitSearchResults(mouseX, mouseY)) {
            return false;
        }
        // Row under the cursor after scroll. A click in the gap between rows gives -1 and falls
        // through to false.
        int row = searchRowIndexAt(mouseY);
        if (row >= 0 && row < modelSearchResults.size()) {
            DiscoveredModelEntry entry = modelSearchResults.get(row);
            // Disabled actions come back as null, so clicking them runs nothing.
            SearchAction action = hitSearchAction(row, mouseX, mouseY);
            if (action != null) {
                pressedSearchActionRow = row;
                pressedSearchActionIndex = indexOfSearchAction(action);
                // Rows are not widgets, so the vanilla click sound has to be played here.
                playSearchActionClickSound();
                invokeSearchAction(action, entry);
                return true;
            }
            // A click on the row body, or on a disabled action, is consumed but triggers nothing.
            return true;
        }
        return false;
    }

    /**
     * Each drag mode is started by its own kind of click; the selection drag is checked first,
     * then the two scrollbars.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        double mouseX = click.x();
        double mouseY = click.y();
        if (draggingSummarySelection) {
            updateSummarySelection(mouseX, mouseY);
            return true;
        }
        if (draggingSummaryScrollbar) {
            updateSummaryScrollFromDrag(mouseY);
            return true;
        }
        if (draggingModelSearchScrollbar) {
            updateSearchScrollFromDrag(mouseY);
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    /**
     * Release records the selection's final end point, so a click and release with no drag events
     * in between still leaves a position.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        double mouseX = click.x();
        double mouseY = click.y();
        pressedSearchActionRow = -1;
        pressedSearchActionIndex = -1;
        if (draggingSummarySelection) {
            updateSummarySelection(mouseX, mouseY);
            draggingSummarySelection = false;
            return true;
        }
        if (draggingSummaryScrollbar) {
            draggingSummaryScrollbar = false;
            return true;
        }
        if (draggingModelSearchScrollbar) {
            draggingModelSearchScrollbar = false;
            return true;
        }
        return super.mouseReleased(click);
    }

    /**
     * Escape is handled before the widgets, so it closes the screen even while a text field has
     * focus, and it goes through onClose so the executable path is saved.
     */
    @Override
    public boolean keyPressed(KeyEvent input) {
        int keyCode = input.key();
        int scanCode = input.scancode();
        int modifiers = input.modifiers();
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        // Ctrl+A and Ctrl+C are intercepted only while the summary is focused; otherwise they
        // reach the focused text field.
        if (summaryFocused) {
            if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && keyCode == GLFW.GLFW_KEY_A) {
                selectFullSummary();
                return true;
            }
            if ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0 && keyCode == GLFW.GLFW_KEY_C) {
                copySelectedSummaryText();
                return true;
            }
        }
        return super.keyPressed(input);
    }

    @Override
    public boolean charTyped(CharacterEvent input) {
        return super.charTyped(input);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Saves the executable path from the field before handing the close to ModScreenController.
     */
    @Override
    public void onClose() {
        persistBlockbenchExecutable();
        ModScreenController.close(this.minecraft, this);
    }

    /**
     * Edge-triggered: acts only when the key goes from released to pressed between ticks.
     */
    private void handleInventoryCloseBinding() {
        boolean pressed = ModScreenController.isInventoryClosePressed(this.minecraft);
        if (pressed && !inventoryClosePressedLastTick) {
            this.onClose();
        }
        inventoryClosePressedLastTick = pressed;
    }

    /**
     * Draws only the frame; drawPreviewContents fills it after the widgets are drawn.
     */
    private void drawPreviewPanel(GuiGraphicsExtractor guiGraphics, ResolvedModelResult result) {
        int x = previewBoxX();
        int y = previewBoxY();
        int size = previewBoxSize();
        drawGlassPanel(guiGraphics, x, y, size, size, PREVIEW_GLASS_PANEL_BACKGROUND);
    }

    /**
     * Lays out the preview box. It holds a large model render inset 12 pixels, a 16-pixel
     * base-item overlay, and below them the display name and the model file name. Both texts are
     * trimmed to the box width, and hovering shows the full text.
     */
    private void drawPreviewContents(GuiGraphicsExtractor guiGraphics, ResolvedModelResult result, int mouseX, int mouseY) {
        int x = previewBoxX();
        int y = previewBoxY();
        int size = previewBoxSize();
        if (result == null) {
            guiGraphics.centeredText(this.font, emptyStateText(), x + size / 2, y + size / 2 - this.font.lineHeight / 2, SUBTLE_LABEL_COLOR);
            return;
        }
        // In tracker mode the stack comes from the player's hand and can be empty even when a
        // result exists; in that case nothing more is drawn.
        ItemStack stack = previewStack();
        if (stack.isEmpty()) {
            return;
        }
        ModelPreviewRenderer.renderHighResolutionPreview(guiGraphics, stack, x + 12, y + 18, size - 24, size - 60);

        // The corner overlay shows the plain registered item for the snapshot's item id,
        // independent of any model override on the previewed stack.
        ItemStack cornerItem = new ItemStack(BuiltInRegistries.ITEM.getValue(result.snapshot().itemId()));
        int iconX = x + size - 36;
        int iconY = y + size - 50;
        ModelPreviewRenderer.renderCornerOverlay(guiGraphics, cornerItem, x + 8, y + 8, size - 28, size - 42, 16);
        if (mouseX >= iconX && mouseX <= iconX + 16 && mouseY >= iconY && mouseY <= iconY + 16) {
            hoveredPreviewNameTooltip = Component.literal(BuiltInRegistries.ITEM.getKey(cornerItem.getItem()).toString());
        }

        // Box size minus 12 leaves six pixels of margin on each side.
        String label = trimToWidth(result.snapshot().displayName(), size - 12);
        int labelY = y + size - 26;
        int labelWidth = this.font.width(label);
        int labelX = x + (size - labelWidth) / 2;
        guiGraphics.text(this.font, Component.literal(label), labelX, labelY, 0xFFFFFFFF);
        if (mouseX >= labelX && mouseX <= labelX + labelWidth && mouseY >= labelY && mouseY <= labelY + this.font.lineHeight) {
            hoveredPreviewNameTooltip = Component.literal(result.snapshot().displayName());
        }

        String modelFileName = previewModelFileName(result);
        if (!modelFileName.isBlank()) {
            String trimmedFileName = trimToWidth(modelFileName, size - 12);
            int modelFileWidth = this.font.width(trimmedFileName);
            int modelFileX = x + (size - modelFileWidth) / 2;
            // The file name sits one line under the display name, 11 pixels lower.
            int modelFileY = labelY + 11;
            guiGraphics.text(this.font, Component.literal(trimmedFileName), modelFileX, modelFileY, SUBTLE_LABEL_COLOR);
            if (mouseX >= modelFileX && mouseX <= modelFileX + modelFileWidth && mouseY >= modelFileY && mouseY <= modelFileY + this.font.lineHeight) {
                hoveredPreviewNameTooltip = Component.literal(modelFileName);
            }
        }
    }

    private void drawSummaryPanel(GuiGraphicsExtractor guiGraphics) {
        drawGlassPanel(guiGraphics, summaryPanelX(), summaryPanelY(), summaryPanelWidth(), summaryPanelHeight());
    }

    private void drawSearchResultsPanelFrame(GuiGraphicsExtractor guiGraphics) {
        drawGlassPanel(guiGraphics, searchResultsPanelX(), searchResultsPanelY(), searchResultsPanelWidth(), searchResultsPanelHeight());
    }

    /**
     * The pack label appears only when availability names a pack. The executable-path label is
     * always drawn, 12 pixels above its field.
     */
    private void drawUtilityLabels(GuiGraphicsExtractor guiGraphics, PackExtractionAvailability availability) {
        if (availability.packLabel() != null && !availability.packLabel().isBlank()) {
            guiGraphics.text(this.font, resourcePackLabel(availability), extractFieldX(), extractFieldY() - 12, SUBTLE_LABEL_COLOR);
        }
        guiGraphics.text(this.font, Component.translatable("modelopener.screen.blockbench.path"), blockbenchFieldX(), blockbenchFieldY() - 12, SUBTLE_LABEL_COLOR);
    }

    private void drawGlassPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
        drawGlassPanel(guiGraphics, x, y, width, height, GLASS_PANEL_BACKGROUND);
    }

    /**
     * Fill, plus a faint light line along the top edge and a dark line along the bottom edge.
     */
    private void drawGlassPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int backgroundColor) {
        guiGraphics.fill(x, y, x + width, y + height, backgroundColor);
        guiGraphics.fill(x, y, x + width, y + 1, GLASS_PANEL_BORDER);
        guiGraphics.fill(x, y + height - 1, x + width, y + height, 0x30000000);
    }

    private Component resourcePackLabel(PackExtractionAvailability availability) {
        return Component.translatable(
            "modelopener.screen.extract.pack_status_compact",
            resourcePackDisplayName(availability),
            resourcePackKindLabel(availability.mode())
        );
    }

    /**
     * Builds a short pack name, preferring the label and falling back to the id. A label ending in
     * " [id]" loses that suffix, so "My Pack [file/pack]" becomes "My Pack". When only the id is
     * known and it starts with "file/", the prefix is dropped, so "file/pack" becomes "pack".
     */
    private String resourcePackDisplayName(PackExtractionAvailability availability) {
        String label = availability.packLabel();
        String packId = availability.packId();
        if (label == null || label.isBlank()) {
            label = packId;
        }
        if (packId == null || packId.isBlank()) {
            return label;
        }
        String packSuffix = " [" + packId + "]";
        if (label.endsWith(packSuffix)) {
            return label.substring(0, label.length() - packSuffix.length());
        }
        if (label.equals(packId) && packId.startsWith("file/")) {
            return packId.substring("file/".length());
        }
        return label;
    }

    /**
     * Switch expression over every PackExtractionMode constant with no default, so a new constant
     * must get a case here before this compiles.
     */
    private Component resourcePackKindLabel(PackExtractionMode mode) {
        return switch (mode) {
            case DIRECTORY -> Component.translatable("modelopener.screen.extract.kind.directory_short");
            case ARCHIVE -> Component.translatable("modelopener.screen.extract.kind.archive_short");
            case VIRTUAL -> Component.translatable("modelopener.screen.extract.kind.virtual_short");
            case BUILTIN -> Component.translatable("modelopener.screen.extract.kind.builtin_short");
            case UNAVAILABLE -> Component.translatable("modelopener.screen.extract.kind.unavailable_short");
        };
    }

    /**
     * Centres the 16-pixel icon on the 20-pixel button with a 2-pixel inset, and dims it when the
     * button is inactive.
     */
    private void drawExtractButtonIcon(GuiGraphicsExtractor guiGraphics) {
        if (extractPackButton == null) {
            return;
        }

        drawPixelIcon(
            guiGraphics,
            extractPackButton.getX() + (extractPackButton.getWidth() - PIXEL_ICON_SIZE) / 2,
            extractPackButton.getY() + (extractPackButton.getHeight() - PIXEL_ICON_SIZE) / 2,
            PixelIcon.EXTRACT,
            extractPackButton.active
        );
    }

    private void drawBrowseBlockbenchButtonIcon(GuiGraphicsExtractor guiGraphics) {
        if (browseBlockbenchButton == null) {
            return;
        }

        drawPixelIcon(
            guiGraphics,
            browseBlockbenchButton.getX() + (browseBlockbenchButton.getWidth() - PIXEL_ICON_SIZE) / 2,
            browseBlockbenchButton.getY() + (browseBlockbenchButton.getHeight() - PIXEL_ICON_SIZE) / 2,
            PixelIcon.BROWSE_BLOCKBENCH,
            browseBlockbenchButton.active
        );
    }

    private void drawMetadataActionIcons(GuiGraphicsExtractor guiGraphics) {
        drawIconButtonOverlay(guiGraphics, copyFullTraceButton, PixelIcon.COPY_METADATA);
        drawIconButtonOverlay(guiGraphics, reloadTraceButton, PixelIcon.REFRESH);
    }

    /**
     * Centres the icon on any icon-only button and skips a null button.
     */
    private void drawIconButtonOverlay(GuiGraphicsExtractor guiGraphics, Button button, PixelIcon icon) {
        if (button == null) {
            return;
        }
        drawPixelIcon(
            guiGraphics,
            button.getX() + (button.getWidth() - PIXEL_ICON_SIZE) / 2,
            button.getY() + (button.getHeight() - PIXEL_ICON_SIZE) / 2,
            icon,
            button.active
        );
    }

    /**
     * The header shows the result count once results exist; with no results, the centred state
     * message replaces the list. Otherwise max scroll is recomputed from the row count, the list
     * is clipped to the viewport, and rows wholly outside it are skipped.
     */
    private void drawSearchResults(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        String headerText = searchHeaderText();
        if (!headerText.isBlank()) {
            guiGraphics.text(this.font, Component.literal(trimToWidth(headerText, searchResultsContentWidth() - 6)), searchResultsContentX(), searchHeaderY(), 0xFFE8E8E8);
        }

        if (modelSearchResults.isEmpty()) {
            drawSearchEmptyState(guiGraphics, searchStateMessage());
            return;
        }

        // Example: 10 rows give 10*64-6 = 634 pixels, so with a 300-pixel viewport the max scroll
        // is 334.
        modelSearchMaxScroll = Math.max(0, searchContentHeight() - searchResultsViewportHeight());
        modelSearchScroll = Mth.clamp(modelSearchScroll, 0.0D, modelSearchMaxScroll);
        guiGraphics.enableScissor(searchResultsContentX(), searchResultsContentY(), searchResultsContentX() + searchResultsContentWidth(), searchResultsContentY() + searchResultsViewportHeight());

        int startY = searchResultsContentY() - (int) modelSearchScroll;
        for (int i = 0; i < modelSearchResults.size(); i++) {
            int rowY = startY + i * searchRowStep();
            // Skips rows entirely above or below the viewport; partly visible rows are drawn and
            // clipped by the scissor.
            if (rowY + SEARCH_ROW_HEIGHT < searchResultsContentY() || rowY > searchResultsContentY() + searchResultsViewportHeight()) {
                continue;
            }
            renderSearchRow(guiGraphics, searchResultsContentX(), rowY, searchResultsContentWidth(), mouseX, mouseY, i, modelSearchResults.get(i));
        }

        guiGraphics.disableScissor();
        renderSearchScrollbar(guiGraphics, mouseX, mouseY);
    }

    /**
     * Draws one row: a bordered background, lighter when hovered, and a 42-pixel preview of the
     * cached stack with the base item in its corner. Three text lines follow (model id, base item
     * id, then selector summary or pack label), with the action buttons right-aligned.
     * hitSearchAction recomputes the same action geometry for clicks, so the two must change
     * together.
     */
    private void renderSearchRow(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int mouseX, int mouseY, int index, DiscoveredModelEntry entry) {
        boolean hovered = rowHit(index, mouseX, mouseY);
        int outline = hovered ? 0xFF8A8A8A : 0xFF373737;
        int background = hovered ? 0x4C303030 : 0x38181818;

        guiGraphics.fill(x, y, x + width, y + SEARCH_ROW_HEIGHT - 1, outline);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + SEARCH_ROW_HEIGHT - 2, background);

        // The stack is built once per entry object and reused on later frames until the next query
        // clears the cache.
        ItemStack stack = searchPreviewCache.computeIfAbsent(entry, this::buildPreviewStack);
        ItemStack badge = new ItemStack(BuiltInRegistries.ITEM.getValue(entry.baseItemId()));

        int iconX = x + 8;
        int iconY = y + 8;
        int iconSize = 42;

        guiGraphics.fill(iconX, iconY, iconX + iconSize, iconY + iconSize, 0x70404040);
        guiGraphics.fill(iconX + 1, iconY + 1, iconX + iconSize - 1, iconY + iconSize - 1, 0xFF121212);
        ModelPreviewRenderer.renderEntityMenuPreview(guiGraphics, stack, iconX + 2, iconY + 2, iconSize - 4, iconSize - 4, index);
        ModelPreviewRenderer.renderCornerOverlay(guiGraphics, badge, iconX + 2, iconY + 2, iconSize - 4, iconSize - 4, 10);
        int badgeX = iconX + iconSize - 18;
        int badgeY = iconY + iconSize - 18;
        if (mouseX >= badgeX && mouseX <= badgeX + 16 && mouseY >= badgeY && mouseY <= badgeY + 16) {
            hoveredSearchTextTooltip = Component.literal(BuiltInRegistries.ITEM.getKey(badge.getItem()).toString());
        }

        // Actions take 6*18 + 5*4 = 128 pixels and end 8 pixels before the row's right edge. The
        // text gets the space to their left, but never less than 90 pixels.
        int actionX = x + width - 8 - searchActionsWidth();
        int textStartX = iconX + iconSize + 12;
        int textWidth = Math.max(90, actionX - textStartX - 10);

        // Entries without a final model id show as "<special>", the same name the sort uses.
        drawSearchRowText(
            guiGraphics,
            entry.finalModelId() == null ? "<special>" : entry.finalModelId().toString(),
            textStartX,
            y + 8,
            textWidth,
            0xFFA0E0FF,
            mouseX,
            mouseY
        );
        drawSearchRowText(guiGraphics, entry.baseItemId().toString(), textStartX, y + 21, textWidth, 0xFFFFFFFF, mouseX, mouseY);

        // The third line prefers the selector summary and falls back to the pack's short label;
        // when both are blank, no line is drawn.
        String metaLine = entry.selectorSummary().isBlank() ? (entry.source() == null ? "" : entry.source().shortLabel()) : entry.selectorSummary();
        if (!metaLine.isBlank()) {
            drawSearchRowText(guiGraphics, metaLine, textStartX, y + 34, textWidth, 0xFFC8C8C8, mouseX, mouseY);
        }

        for (int actionIndex = 0; actionIndex < SEARCH_ACTIONS.length; actionIndex++) {
            SearchAction action = SEARCH_ACTIONS[actionIndex];
            int buttonX = searchActionX(actionX, actionIndex);
            int buttonY = y + 20;
            // Enabled state is rechecked every frame; for OPEN_FOLDER the answer comes from the
            // per-entry cache.
            boolean enabled = canUseSearchAction(action, entry);
            boolean actionHovered = mouseX >= buttonX
                && mouseX <= buttonX + SEARCH_ACTION_SIZE
                && mouseY >= buttonY
                && mouseY <= buttonY + SEARCH_ACTION_SIZE;
            drawSearchActionIcon(guiGraphics, buttonX, buttonY, index, actionIndex, action, enabled, actionHovered);
            if (actionHovered) {
                hoveredSearchActionTooltip = Component.translatable(action.tooltipKey);
            }
        }
    }

    /**
     * Text is trimmed to width, and a tooltip with the full text appears only when trimming
     * actually cut something.
     */
    private void drawSearchRowText(GuiGraphicsExtractor guiGraphics, String text, int x, int y, int width, int color, int mouseX, int mouseY) {
        String trimmed = trimToWidth(text, width);
        guiGraphics.text(this.font, Component.literal(trimmed), x, y, color);
        if (!Objects.equals(trimmed, text) && mouseX >= x && mouseX <= x + this.font.width(trimmed) && mouseY >= y && mouseY <= y + this.font.lineHeight) {
            hoveredSearchTextTooltip = Component.literal(text);
        }
    }

    /**
     * A button is highlighted while hovered or while it matches the press recorded in
     * mouseClicked. When pressed, its icon also shifts one pixel right and down.
     */
    private void drawSearchActionIcon(GuiGraphicsExtractor guiGraphics, int x, int y, int row, int index, SearchAction action, boolean enabled, boolean hovered) {
        boolean pressed = pressedSearchActionRow == row && pressedSearchActionIndex == index;
        guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, ICON_BUTTON_TEXTURES.get(enabled, hovered || pressed), x, y, SEARCH_ACTION_SIZE, SEARCH_ACTION_SIZE);
        int inset = pressed ? 1 : 0;
        drawPixelIcon(guiGraphics, x + 1 + inset, y + 1 + inset, action.icon, enabled);
    }

    /**
     * Drawn disabled when the list fits in the viewport; the hit area is the whole track.
     */
    private void renderSearchScrollbar(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        drawScrollbar(
            guiGraphics,
            searchScrollbarX(),
            searchScrollbarY(),
            searchScrollbarHeight(),
            searchScrollbarThumbY(),
            searchScrollbarThumbHeight(),
            draggingModelSearchScrollbar,
            mouseX,
            mouseY,
            searchScrollbarX(),
            searchScrollbarY(),
            SEARCH_SCROLLBAR_WIDTH,
            searchScrollbarHeight(),
            modelSearchMaxScroll <= 0
        );
    }

    /**
     * Wraps the status to statusWidth and draws it line by line, each line one font height plus a
     * pixel below the previous one.
     */
    private void drawStatusMessage(GuiGraphicsExtractor guiGraphics) {
        if (statusMessage.getString().isBlank()) {
            return;
        }

        int lineY = statusY();
        List<FormattedCharSequence> lines = this.font.split(statusMessage, statusWidth());
        for (FormattedCharSequence line : lines) {
            guiGraphics.text(this.font, line, statusX(), lineY, statusColor);
            lineY += this.font.lineHeight + 1;
        }
    }

    /**
     * Runs every frame so availability follows the result as it changes. Copy-path and open-folder
     * need a final model path, the open-in-editor button asks the bridge, and extract needs both
     * an extractable pack and a valid folder name. Reload and browse stay enabled.
     */
    private void updateButtonStates(ResolvedModelResult result, PackExtractionAvailability availability) {
        boolean hasResult = result != null;
        if (targetButton != null) {
            targetButton.setMessage(Component.translatable("modelopener.screen.target", target.labelText()));
        }
        if (openInBlockbenchButton != null) {
            openInBlockbenchButton.active = hasResult && canOpenInBlockbench(result);
        }
        if (copyItemIdButton != null) {
            copyItemIdButton.active = hasResult;
        }
        if (copyItemPathButton != null) {
            copyItemPathButton.active = hasResult;
        }
        if (copyModelPathButton != null) {
            copyModelPathButton.active = hasResult && result.finalModelPath() != null;
        }
        if (openFolderButton != null) {
            openFolderButton.active = hasResult && result.finalModelPath() != null;
        }
        if (copyFullTraceButton != null) {
            copyFullTraceButton.active = hasResult;
        }
        if (reloadTraceButton != null) {
            reloadTraceButton.active = true;
        }
        if (extractPackButton != null) {
            extractPackButton.active = canExtractPack(availability);
        }
        if (browseBlockbenchButton != null) {
            browseBlockbenchButton.active = true;
        }
    }

    /**
     * Writes only to the in-memory config, storing null as empty. Persistence happens in
     * persistBlockbenchExecutable or after a file is chosen.
     */
    private void updateBlockbenchExecutable(String path) {
        configManager.get().blockbenchExecutable = path == null ? "" : path;
    }

    /**
     * Copies the field's current value into the config, then saves it. When no field has been
     * built, only the save runs.
     */
    private void persistBlockbenchExecutable() {
        if (blockbenchPathField != null) {
            updateBlockbenchExecutable(blockbenchPathField.getValue());
        }
        configManager.save();
    }

    /**
     * Opens a system file chooser at the configured path when that path parses; an unparseable
     * path just opens with no initial location. A chosen file updates the config, the field and
     * the saved file together, cancelling changes nothing, and an IOException becomes an error
     * status.
     */
    private void chooseBlockbenchExecutable() {
        try {
            Path initialValue = null;
            String currentValue = Objects.requireNonNullElse(configManager.get().blockbenchExecutable, "").trim();
            if (!currentValue.isBlank()) {
                try {
                    initialValue = Path.of(currentValue);
                } catch (Exception ignored) {
                    initialValue = null;
                }
            }
            Optional<Path> selected = SystemOpenHelper.chooseFile(
                initialValue,
                Component.translatable("modelopener.screen.blockbench.choose_title").getString()
            );
            if (selected.isEmpty()) {
                return;
            }

            String selectedPath = selected.get().toString();
            updateBlockbenchExecutable(selectedPath);
            if (blockbenchPathField != null) {
                blockbenchPathField.setValue(selectedPath);
            }
            configManager.save();
            setStatus(Component.translatable("modelopener.screen.blockbench.path_saved"), 0xFF9BE37B);
        } catch (IOException exception) {
            setStatus(Component.translatable("modelopener.screen.blockbench.path_failed", exception.getMessage()), 0xFFFF8B8B);
        }
    }

    /**
     * In tracker mode, uses the result for the chosen hand. If the tracker has none for that hand,
     * its preferred result is shown instead, and that result may belong to the other hand.
     */
    private ResolvedModelResult currentResult() {
        if (isContextMode()) {
            return contextualResult;
        }
        ResolvedModelResult result = tracker.getResult(target);
        return result != null ? result : tracker.getPreferredResult();
    }

    /**
     * Plain-text form of the summary, lines joined with newlines; with no result it is the
     * empty-state text.
     */
    private String buildSummaryText(ResolvedModelResult result) {
        if (result == null) {
            return emptyStateText().getString();
        }
        return String.join("\n", buildMetadataLines(result).stream()
            .map(SummaryLine::text)
            .toList());
    }

    /**
     * Builds the summary as label/value entries separated by blank lines. Optional names, trim,
     * bundle, projectiles and map id are left out when empty; damage appears only for damageable
     * items and enchantments only when present. Custom model data and dyed colour get their own
     * layouts with swatches, special-model fields and warnings go under headers, and trailing
     * blanks are trimmed.
     */
    private List<SummaryLine> buildMetadataLines(ResolvedModelResult result) {
        List<SummaryLine> lines = new ArrayList<>();
        if (result == null) {
            lines.add(new SummaryLine(emptyStateText().getString(), null));
            return List.copyOf(lines);
        }
        addMetadataField(lines, "Item ID", result.snapshot().itemId());
        addMetadataField(lines, "Display name", result.snapshot().displayName());
        addMetadataFieldIfPresent(lines, "Custom name", result.snapshot().customNameSummary());
        addMetadataFieldIfPresent(lines, "Item name", result.snapshot().itemNameSummary());
        addMetadataField(lines, "Target", result.target().label());
        addMetadataField(lines, "Stack count", result.snapshot().count());
        if (result.snapshot().maxDamage() > 0) {
            addMetadataField(lines, "Damage", result.snapshot().damage() + " / " + result.snapshot().maxDamage());
        }
        addCustomModelDataField(lines, result.snapshot().customModelDataSummary());
        addColorField(lines, "Dyed color", result.snapshot().dyedColorSummary());
        addMetadataFieldIfPresent(lines, "Trim", result.snapshot().trimSummary());
        addMetadataFieldIfPresent(lines, "Bundle contents", result.snapshot().bundleSummary());
        addMetadataFieldIfPresent(lines, "Charged projectiles", result.snapshot().chargedProjectilesSummary());
        addMetadataFieldIfPresent(lines, "Map ID", result.snapshot().mapIdSummary());
        if (!result.snapshot().enchantments().isEmpty()) {
            addMetadataField(lines, "Enchantments", result.snapshot().enchantments());
        }
        addMetadataField(lines, "Components hash", result.snapshot().componentsHash());
        addMetadataField(lines, "Item model", Objects.toString(result.effectiveItemModelId(), "<none>"));
        addMetadataField(lines, "Model node type", result.finalNodeType());
        addMetadataField(lines, "Model ID", Objects.toString(result.finalModelIdentifier(), "<none>"));
        addMetadataField(lines, "Model path", Objects.toString(result.finalModelPath(), "<none>"));
        addMetadataField(lines, "Item definition path", Objects.toString(result.itemDefinitionPath(), "<none>"));
        if (result.itemDefinitionSource() != null) {
            addMetadataField(lines, "Source pack", result.itemDefinitionSource().shortLabel());
        }
        if (result.finalSpecialModel() != null) {
            addMetadataField(lines, "Special model", result.finalSpecialModel().typeName());
            addMetadataField(lines, "Base model", Objects.toString(result.finalSpecialModel().baseModelId(), "<none>"));
            if (!result.finalSpecialModel().fields().isEmpty()) {
                addSectionHeader(lines, "Special fields");
                for (var entry : result.finalSpecialModel().fields().entrySet()) {
                    lines.add(new SummaryLine(entry.getKey() + ": " + entry.getValue(), null));
                }
                addBlankLine(lines);
            }
        }
        if (!result.warnings().isEmpty()) {
            addSectionHeader(lines, "Warnings");
            result.warnings().forEach(warning -> lines.add(new SummaryLine("- " + warning, null)));
        }

        trimTrailingBlankLines(lines);
        return List.copyOf(lines);
    }

    private static void addMetadataField(List<SummaryLine> lines, String label, Object value) {
        lines.add(new SummaryLine(metadataLabel(label) + ": " + Objects.toString(value, "<none>"), null));
        addBlankLine(lines);
    }

    private static void addMetadataFieldIfPresent(List<SummaryLine> lines, String label, String value) {
        if (!isEmptyMetadataValue(value)) {
            addMetadataField(lines, label, value);
        }
    }

    private static void addSectionHeader(List<SummaryLine> lines, String title) {
        lines.add(new SummaryLine(metadataLabel(title) + ":", null));
    }

    /**
     * Maps an English label to its translation key and returns the translated text. A label with
     * no case here is returned unchanged, so a new label shows as given until a key is added.
     */
    private static String metadataLabel(String label) {
        String key = switch (label) {
            case "Item ID" -> "modelopener.metadata.item_id";
            case "Display name" -> "modelopener.metadata.display_name";
            case "Custom name" -> "modelopener.metadata.custom_name";
            case "Item name" -> "modelopener.metadata.item_name";
            case "Target" -> "modelopener.metadata.target";
            case "Stack count" -> "modelopener.metadata.stack_count";
            case "Damage" -> "modelopener.metadata.damage";
            case "Custom model data" -> "modelopener.metadata.custom_model_data";
            case "Dyed color" -> "modelopener.metadata.dyed_color";
            case "Trim" -> "modelopener.metadata.trim";
            case "Bundle contents" -> "modelopener.metadata.bundle_contents";
            case "Charged projectiles" -> "modelopener.metadata.charged_projectiles";
            case "Map ID" -> "modelopener.metadata.map_id";
            case "Enchantments" -> "modelopener.metadata.enchantments";
            case "Components hash" -> "modelopener.metadata.components_hash";
            case "Item model" -> "modelopener.metadata.item_model";
            case "Model node type" -> "modelopener.metadata.model_node_type";
            case "Model ID" -> "modelopener.metadata.model_id";
            case "Model path" -> "modelopener.metadata.model_path";
            case "Item definition path" -> "modelopener.metadata.item_definition_path";
            case "Source pack" -> "modelopener.metadata.source_pack";
            case "Special model" -> "modelopener.metadata.special_model";
            case "Base model" -> "modelopener.metadata.base_model";
            case "Special fields" -> "modelopener.metadata.special_fields";
            case "Warnings" -> "modelopener.metadata.warnings";
            default -> null;
        };
        return key == null ? label : Component.translatable(key).getString();
    }

    private static void addBlankLine(List<SummaryLine> lines) {
        lines.add(new SummaryLine("", null));
    }

    /**
     * Removes every blank line at the end, so the summary ends on content.
     */
    private static void trimTrailingBlankLines(List<SummaryLine> lines) {
        while (!lines.isEmpty() && lines.get(lines.size() - 1).text().isBlank()) {
            lines.remove(lines.size() - 1);
        }
    }

    /**
     * Splits the summary at each ", " that comes before flags=, strings= or colors=, so commas
     * inside a list stay intact. Each colour becomes its own line with a swatch, and the other
     * parts are indented as they are. Example: "floats=[1.0], colors=[16711680]" gives "
     * floats=[1.0]" and "  colors[0]: #FF0000 (16711680)" with swatch 0xFFFF0000.
     */
    private static void addCustomModelDataField(List<SummaryLine> lines, String summary) {
        if (summary == null || summary.isBlank() || "<none>".equals(summary)) {
            addMetadataField(lines, "Custom model data", "<none>");
            return;
        }
        lines.add(new SummaryLine(metadataLabel("Custom model data") + ":", null));
        for (String part : summary.split(", (?=flags=|strings=|colors=)", -1)) {
            if (part.startsWith("colors=")) {
                List<Integer> colors = extractCustomModelDataColors(part);
                if (colors.isEmpty()) {
                    lines.add(new SummaryLine("  colors: []", null));
                    continue;
                }
                for (int index = 0; index < colors.size(); index++) {
                    // Masks off any high bits of the stored value, then forces the swatch to full
                    // alpha.
                    int rgb = colors.get(index) & 0x00FFFFFF;
                    lines.add(new SummaryLine("  colors[" + index + "]: " + formatRgb(rgb), 0xFF000000 | rgb));
                }
            } else {
                lines.add(new SummaryLine("  " + part, null));
            }
        }
        addBlankLine(lines);
    }

    /**
     * When a number can be read, the value shows as a hex colour with a swatch. Otherwise
     * non-empty text shows as a plain field, and an empty value is omitted.
     */
    private static void addColorField(List<SummaryLine> lines, String label, String value) {
        Integer rgb = extractRgb(value);
        if (rgb == null) {
            if (!isEmptyMetadataValue(value)) {
                addMetadataField(lines, label, value);
            }
            return;
        }
        lines.add(new SummaryLine(
            metadataLabel(label) + ": " + formatRgb(rgb),
            0xFF000000 | rgb
        ));
        addBlankLine(lines);
    }

    /**
     * Returns every signed integer inside the first colors=[...] list, in order; without such a
     * list the result is empty. A number outside int range makes parseInt throw.
     */
    private static List<Integer> extractCustomModelDataColors(String value) {
        Matcher matcher = SUMMARY_CUSTOM_MODEL_DATA_COLOR_PATTERN.matcher(value);
        if (!matcher.find()) {
            return List.of();
        }

        List<Integer> colors = new ArrayList<>();
        Matcher numberMatcher = SUMMARY_INTEGER_PATTERN.matcher(matcher.group(1));
        while (numberMatcher.find()) {
            colors.add(Integer.parseInt(numberMatcher.group()));
        }
        return List.copyOf(colors);
    }

    /**
     * Prefers an explicit rgb=N, otherwise takes the first integer anywhere in the text, and masks
     * the result to 24 bits. Example: "rgb=-1" gives 0xFFFFFF.
     */
    private static Integer extractRgb(String value) {
        if (isEmptyMetadataValue(value)) {
            return null;
        }
        Matcher rgbMatcher = SUMMARY_RGB_PATTERN.matcher(value);
        if (rgbMatcher.find()) {
            return Integer.parseInt(rgbMatcher.group(1)) & 0x00FFFFFF;
        }
        Matcher numberMatcher = SUMMARY_INTEGER_PATTERN.matcher(value);
        if (numberMatcher.find()) {
            return Integer.parseInt(numberMatcher.group()) & 0x00FFFFFF;
        }
        return null;
    }

    private static boolean isEmptyMetadataValue(String value) {
        return value == null || value.isBlank() || "null".equals(value) || "<none>".equals(value);
    }

    /**
     * Formats as hex and decimal; for example, 0xFF8800 gives "#FF8800 (16746496)".
     */
    private static String formatRgb(int rgb) {
        int colorValue = rgb & 0x00FFFFFF;
        return String.format("#%06X (%d)", colorValue, colorValue);
    }

    /**
     * Called on every edit and on each init. It clears the per-entry caches, the pressed button
     * and the scroll, and drops the current list. A blank query stops here with nothing loading;
     * otherwise the list shows the loading state until tick() sends the query.
     */
    private void refreshModelSearchResults() {
        String query = modelSearchQuery == null ? "" : modelSearchQuery.trim();
        searchPreviewCache.clear();
        searchFolderAvailabilityCache.clear();
        pressedSearchActionRow = -1;
        pressedSearchActionIndex = -1;
        modelSearchScroll = 0.0D;
        modelSearchMaxScroll = 0;
        // Invalidates any search still in flight.
        modelSearchRequestId++;
        if (query.isBlank()) {
            modelSearchResults = List.of();
            modelSearchLoading = false;
            modelSearchQueued = false;
            return;
        }
        modelSearchResults = List.of();
        modelSearchLoading = true;
        // Debounced: tick() starts the search once this time has passed.
        modelSearchQueued = true;
        modelSearchQueuedAtMs = Util.getMillis() + SEARCH_DEBOUNCE_MS;
    }

    /**
     * Empty while loading or when there are no results, so the count shows only for a finished,
     * non-empty search.
     */
    private String searchHeaderText() {
        String query = modelSearchQuery == null ? "" : modelSearchQuery.trim();
        if (query.isBlank() || modelSearchLoading || modelSearchResults.isEmpty()) {
            return "";
        }
        return Component.translatable("modelopener.catalog.status.result_count", modelSearchResults.size(), query).getString();
    }

    /**
     * A null value copies as an empty string.
     */
    private static void copy(String value) {
        ClipboardHelper.copy(value == null ? "" : value);
    }

    /**
     * Copies the result's full trace report rather than the on-screen summary, or the empty-state
     * text when there is no result.
     */
    private void copyCurrentSummary() {
        copy(currentResult() == null ? buildSummaryText(null) : currentResult().buildFullTraceReport());
    }

    /**
     * Without the client singleton, extraction is reported as unavailable, which keeps the extract
     * button disabled.
     */
    private PackExtractionAvailability extractionAvailability(ResolvedModelResult result) {
        ModelInspectorClient client = ModelInspectorClient.getInstance();
        if (client == null) {
            return PackExtractionAvailability.unavailable();
        }
        return client.resourcePackExtractionBridge().availability(result);
    }

    /**
     * Both conditions are needed; requestExtractPack checks them again one at a time to give a
     * specific message.
     */
    private boolean canExtractPack(PackExtractionAvailability availability) {
        return availability.extractable() && hasValidExtractFolderName();
    }

    /**
     * Accepts only a single plain folder name. Blank, "." and "..", any slash or backslash, and
     * the characters <>:"|?* are all rejected, and the Path must be relative with exactly one
     * element. Example: "mypack" passes, while "a/b" and "a:b" fail.
     */
    private boolean hasValidExtractFolderName() {
        String folderName = extractFolderName == null ? "" : extractFolderName.trim();
        if (folderName.isBlank() || ".".equals(folderName) || "..".equals(folderName)) {
            return false;
        }
        if (folderName.contains("/") || folderName.contains("\\") || containsInvalidWindowsCharacter(folderName)) {
            return false;
        }
        Path candidate = Path.of(folderName);
        return !candidate.isAbsolute() && candidate.getNameCount() == 1;
    }

    /**
     * Asks the bridge, and answers false while the client singleton is absent.
     */
    private boolean canOpenInBlockbench(ResolvedModelResult result) {
        return ModelInspectorClient.getInstance() != null && ModelInspectorClient.getInstance().blockbenchBridge().canOpen(result);
    }

    private boolean canOpenInBlockbench(DiscoveredModelEntry entry) {
        return ModelInspectorClient.getInstance() != null && ModelInspectorClient.getInstance().blockbenchBridge().canOpen(entry);
    }

    /**
     * A null entry cannot be opened; otherwise the directory check's result is cached per entry.
     */
    private boolean canOpenFolder(DiscoveredModelEntry entry) {
        if (entry == null) {
            return false;
        }
        return searchFolderAvailabilityCache.computeIfAbsent(entry, this::hasDirectResourcePackFolder);
    }

    /**
     * True only when the pack id starts with "file/" and the rest names an existing directory
     * inside the resource pack folder. Both paths are normalized first, and a remainder that
     * normalizes outside that folder fails the startsWith test. A pack that is a file rather than
     * a directory gives false.
     */
    private boolean hasDirectResourcePackFolder(DiscoveredModelEntry entry) {
        if (entry.source() == null || entry.source().packId() == null || !entry.source().packId().startsWith("file/")) {
            return false;
        }
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return false;
        }

        Path rootPath = client.getResourcePackDirectory().toAbsolutePath().normalize();
        Path directoryPath = rootPath.resolve(entry.source().packId().substring("file/".length())).toAbsolutePath().normalize();
        return directoryPath.startsWith(rootPath) && Files.isDirectory(directoryPath);
    }

    /**
     * Copying the item id and the metadata is always possible. Each path copy needs its path, and
     * the open actions ask the bridge or the folder check.
     */
    private boolean canUseSearchAction(SearchAction action, DiscoveredModelEntry entry) {
        return switch (action) {
            case OPEN_BLOCKBENCH -> canOpenInBlockbench(entry);
            case OPEN_FOLDER -> canOpenFolder(entry);
            case COPY_ITEM_ID -> true;
            case COPY_ITEM_PATH -> entry.itemDefinitionPath() != null;
            case COPY_MODEL_PATH -> entry.finalModelPath() != null;
            case COPY_METADATA -> true;
        };
    }

    /**
     * A missing path copies as an empty string; the enabled check already keeps row clicks from
     * reaching that case.
     */
    private void invokeSearchAction(SearchAction action, DiscoveredModelEntry entry) {
        switch (action) {
            case OPEN_BLOCKBENCH -> openSearchEntryInBlockbench(entry);
            case OPEN_FOLDER -> openSearchEntryFolder(entry);
            case COPY_ITEM_ID -> copy(entry.baseItemId().toString());
            case COPY_ITEM_PATH -> copy(entry.itemDefinitionPath() == null ? "" : entry.itemDefinitionPath().toString());
            case COPY_MODEL_PATH -> copy(entry.finalModelPath() == null ? "" : entry.finalModelPath().toString());
            case COPY_METADATA -> copy(buildSearchMetadataReport(entry));
        }
    }

    /**
     * Context mode re-resolves the subject. Tracker mode asks the tracker to refresh, and the new
     * result is read back through currentResult on later frames.
     */
    private void reloadCurrent() {
        if (isContextMode()) {
            contextualResult = contextualService == null || contextualSubject == null ? null : contextualService.resolve(contextualSubject);
        } else {
            tracker.forceRefresh();
        }
    }

    /**
     * Shows the bridge's message in the success colour or the error colour, depending on the
     * outcome.
     */
    private void openInBlockbench() {
        ResolvedModelResult result = currentResult();
        if (result == null) {
            setStatus(Component.translatable("modelopener.screen.status.no_result"), 0xFFFF8B8B);
            return;
        }

        BlockbenchOpenResult openResult = ModelInspectorClient.getInstance().blockbenchBridge().open(result);
        setStatus(openResult.message(), openResult.success() ? 0xFF9BE37B : 0xFFFF8B8B);
    }

    /**
     * Resolves the model's original file through the bridge and opens its parent directory with
     * the system opener. Each failed step sets an error status instead of throwing.
     */
    private void openCurrentModelFolder() {
        ResolvedModelResult result = currentResult();
        if (result == null) {
            setStatus(Component.translatable("modelopener.screen.status.no_result"), 0xFFFF8B8B);
            return;
        }

        ModelInspectorClient client = ModelInspectorClient.getInstance();
        if (client == null) {
            setStatus(Component.translatable("modelopener.screen.status.blockbench.client_not_ready"), 0xFFFF8B8B);
            return;
        }

        Optional<Path> originalFile = client.blockbenchBridge().resolveOriginalModelFile(result);
        if (originalFile.isEmpty()) {
            setStatus(Component.translatable("modelopener.catalog.status.folder_unavailable"), 0xFFFF8B8B);
            return;
        }

        try {
            Path folder = originalFile.get().getParent();
            if (folder == null) {
                setStatus(Component.translatable("modelopener.catalog.status.folder_unavailable"), 0xFFFF8B8B);
                return;
            }
            SystemOpenHelper.openDirectory(folder);
            setStatus(Component.translatable("modelopener.catalog.status.folder_opened", folder), 0xFF9BE37B);
        } catch (IOException exception) {
            setStatus(Component.translatable("modelopener.catalog.status.folder_failed", exception.getMessage()), 0xFFFF8B8B);
        }
    }

    /**
     * Same flow as openInBlockbench, but for a catalog entry; with no client singleton it returns
     * without a status.
     */
    private void openSearchEntryInBlockbench(DiscoveredModelEntry entry) {
        ModelInspectorClient client = ModelInspectorClient.getInstance();
        if (client == null) {
            return;
        }
        BlockbenchOpenResult result = client.blockbenchBridge().open(entry);
        setStatus(result.message(), result.success() ? 0xFF9BE37B : 0xFFFF8B8B);
    }

    private void openSearchEntryFolder(DiscoveredModelEntry entry) {
        ModelInspectorClient client = ModelInspectorClient.getInstance();
        if (client == null) {
            return;
        }

        Optional<Path> originalFile = client.blockbenchBridge().resolveOriginalModelFile(entry);
        if (originalFile.isEmpty()) {
            setStatus(Component.translatable("modelopener.catalog.status.folder_unavailable"), 0xFFFF8B8B);
            return;
        }

        try {
            Path folder = originalFile.get().getParent();
            if (folder == null) {
                setStatus(Component.translatable("modelopener.catalog.status.folder_unavailable"), 0xFFFF8B8B);
                return;
            }
            SystemOpenHelper.openDirectory(folder);
            setStatus(Component.translatable("modelopener.catalog.status.folder_opened", folder), 0xFF9BE37B);
        } catch (IOException exception) {
            setStatus(Component.translatable("modelopener.catalog.status.folder_failed", exception.getMessage()), 0xFFFF8B8B);
        }
    }

    /**
     * Checks in order that the pack is extractable, the folder name is valid and the resolved path
     * stays inside the resource pack folder. An existing folder goes through a confirmation screen
     * first; a new one is extracted without overwrite.
     */
    private void requestExtractPack() {
        ResolvedModelResult result = currentResult();
        PackExtractionAvailability availability = extractionAvailability(result);
        if (!availability.extractable()) {
            ModelInspectorClient client = ModelInspectorClient.getInstance();
            setStatus(
                client == null
                    ? Component.translatable("modelopener.screen.status.extract.unavailable")
                    : client.resourcePackExtractionBridge().describeAvailability(result),
                0xFFFF8B8B
            );
            return;
        }

        if (!hasValidExtractFolderName()) {
            setStatus(Component.translatable("modelopener.screen.status.extract.invalid_name"), 0xFFFF8B8B);
            return;
        }

        Path targetFolder = requestedExtractPath();
        if (targetFolder == null) {
            setStatus(Component.translatable("modelopener.screen.status.extract.invalid_name"), 0xFFFF8B8B);
            return;
        }

        if (Files.exists(targetFolder)) {
            confirmOverwrite(targetFolder.getFileName().toString());
            return;
        }

        performExtract(false);
    }

    /**
     * The callback returns to this screen first, then extracts with overwrite only if the user
     * confirmed. Cancelling simply comes back.
     */
    private void confirmOverwrite(String folderName) {
        if (this.minecraft == null) {
            setStatus(Component.translatable("modelopener.screen.status.extract.client_not_ready"), 0xFFFF8B8B);
            return;
        }
        this.minecraft.setScreen(new ConfirmScreen(
            confirmed -> {
                if (this.minecraft != null) {
                    this.minecraft.setScreen(this);
                }
                if (confirmed) {
                    performExtract(true);
                }
            },
            Component.translatable("modelopener.screen.extract.confirm_title"),
            Component.translatable("modelopener.screen.extract.confirm_message", folderName)
        ));
    }

    /**
     * Extracts using the result that is current when this runs, which after a confirmation is the
     * result at that moment.
     */
    private void performExtract(boolean overwrite) {
        ModelInspectorClient client = ModelInspectorClient.getInstance();
        if (client == null) {
            setStatus(Component.translatable("modelopener.screen.status.extract.client_not_ready"), 0xFFFF8B8B);
            return;
        }

        PackExtractionResult result = client.resourcePackExtractionBridge().extract(currentResult(), extractFolderName, overwrite);
        setStatus(result.message(), result.success() ? 0xFF9BE37B : 0xFFFF8B8B);
    }

    /**
     * Resolves the trimmed name under the resource pack folder, and returns null if normalization
     * would leave that folder.
     */
    private Path requestedExtractPath() {
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return null;
        }

        String folderName = extractFolderName == null ? "" : extractFolderName.trim();
        Path rootPath = client.getResourcePackDirectory().toAbsolutePath().normalize();
        Path targetFolder = rootPath.resolve(folderName).toAbsolutePath().normalize();
        if (!targetFolder.startsWith(rootPath)) {
            return null;
        }
        return targetFolder;
    }

    /**
     * Context mode previews the subject's own stack. Tracker mode reads the live stack from the
     * hand the result names, or returns EMPTY when there is no player or no result.
     */
    private ItemStack previewStack() {
        if (contextualSubject != null) {
            return contextualSubject.stack();
        }
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) {
            return ItemStack.EMPTY;
        }
        ResolvedModelResult result = currentResult();
        if (result == null) {
            return ItemStack.EMPTY;
        }
        return client.player.getItemInHand(result.target() == InspectionTarget.OFF_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
    }

    /**
     * Builds a plain-text report of one catalog entry for the clipboard, one field per line, with
     * the selectors as a dashed list when there are any.
     */
    private String buildSearchMetadataReport(DiscoveredModelEntry entry) {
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
        return String.join("\n", lines);
    }

    /**
     * Builds the preview stack for a catalog entry from its base item, plus the item_model
     * override when set, plus custom model data rebuilt from the selector lines. The colors list
     * is always empty, and the component is added only when some float, flag or string was parsed.
     */
    private ItemStack buildPreviewStack(DiscoveredModelEntry entry) {
        Item item = BuiltInRegistries.ITEM.getValue(entry.baseItemId());
        if (item == null) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = new ItemStack(item);
        if (entry.effectiveItemModelId() != null) {
            stack.set(DataComponents.ITEM_MODEL, entry.effectiveItemModelId());
        }

        List<Float> floats = new ArrayList<>();
        List<Boolean> flags = new ArrayList<>();
        List<String> strings = new ArrayList<>();
        for (String selector : entry.selectors()) {
            applySelector(selector, floats, flags, strings);
        }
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

    /**
     * Tries the float, flag and string forms in that order and applies only the first one that
     * matches the whole line; other lines are ignored. Example:
     * "minecraft:custom_model_data(float)[2]>=1.5" grows floats to [0.0, 0.0, 1.5].
     */
    private static void applySelector(String line, List<Float> floats, List<Boolean> flags, List<String> strings) {
        Matcher floatMatcher = CMD_FLOAT_PATTERN.matcher(line);
        if (floatMatcher.matches()) {
            int index = Integer.parseInt(floatMatcher.group(1));
            float value = Float.parseFloat(floatMatcher.group(2));
            ensureSize(floats, index, 0.0F);
            floats.set(index, value);
            return;
        }

        Matcher flagMatcher = CMD_FLAG_PATTERN.matcher(line);
        if (flagMatcher.matches()) {
            int index = Integer.parseInt(flagMatcher.group(1));
            boolean value = Boolean.parseBoolean(flagMatcher.group(3));
            ensureSize(flags, index, false);
            flags.set(index, value);
            return;
        }

        Matcher stringMatcher = CMD_STRING_PATTERN.matcher(line);
        if (stringMatcher.matches()) {
            int index = Integer.parseInt(stringMatcher.group(1));
            String value = stringMatcher.group(2);
            ensureSize(strings, index, "");
            strings.set(index, "<none>".equals(value) ? "" : value);
        }
    }

    /**
     * Pads the list with the fill value until the index is valid, so selectors can arrive in any
     * order.
     */
    private static <T> void ensureSize(List<T> list, int index, T fill) {
        while (list.size() <= index) {
            list.add(fill);
        }
    }

    private boolean isContextMode() {
        return contextualSubject != null;
    }

    /**
     * A null message becomes empty, which hides the status line.
     */
    private void setStatus(Component message, int color) {
        this.statusMessage = message == null ? Component.empty() : message;
        this.statusColor = color;
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it keeps the longest prefix that fits
     * alongside "..." and appends the ellipsis; when the width is narrower than the ellipsis, the
     * result is just "...".
     */
    private String trimToWidth(String value, int maxWidth) {
        if (value == null) {
            return "";
        }
        if (this.font.width(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "...";
        int targetWidth = Math.max(0, maxWidth - this.font.width(ellipsis));
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < value.length(); index++) {
            char ch = value.charAt(index);
            if (this.font.width(builder.toString() + ch) > targetWidth) {
                break;
            }
            builder.append(ch);
        }
        return builder.append(ellipsis).toString();
    }

    /**
     * Returns the last segment of the final model path, so "models/item/foo" gives "foo"; empty
     * when there is no path.
     */
    private static String previewModelFileName(ResolvedModelResult result) {
        if (result == null || result.finalModelPath() == null) {
            return "";
        }
        String modelPath = result.finalModelPath().getPath();
        int slash = modelPath.lastIndexOf('/');
        return slash >= 0 ? modelPath.substring(slash + 1) : modelPath;
    }

    /**
     * The layout helpers derive every position from the screen size. The panel is 40 pixels
     * narrower than the screen, capped at 980, and centred. Example: a 1000-wide screen gives a
     * 960-wide panel at x 20, the preview at x 38, the action column at 232, and the summary panel
     * at 476, 486 wide.
     */
    private int panelWidth() {
        return Math.min(this.width - 40, 980);
    }

    /**
     * Never less than 320 pixels tall, whatever the screen height.
     */
    private int panelHeight() {
        return Math.max(320, this.height - 36);
    }

    private int panelX() {
        return (this.width - panelWidth()) / 2;
    }

    /**
     * Centred vertically, but kept at least 18 pixels below the HUD safe-area inset.
     */
    private int panelY() {
        return Math.max(hudTopInset() + 18, (this.height - panelHeight()) / 2);
    }

    private int hudTopInset() {
        return HudSafeAreaHelper.topInset(this.minecraft);
    }

    /**
     * The preview box is a fixed 170-pixel square, and the summary panel uses the same height.
     */
    private int previewBoxSize() {
        return 170;
    }

    private int previewBoxX() {
        return panelX() + 18;
    }

    private int previewBoxY() {
        return panelY() + 38;
    }

    private int actionColumnX() {
        return previewBoxX() + previewBoxSize() + 24;
    }

    private int actionColumnWidth() {
        return 220;
    }

    private int actionButtonsStartY() {
        return previewBoxY();
    }

    private int summaryPanelX() {
        return actionColumnX() + actionColumnWidth() + 24;
    }

    private int summaryPanelY() {
        return previewBoxY();
    }

    private int summaryPanelWidth() {
        return Math.max(200, panelX() + panelWidth() - 18 - summaryPanelX());
    }

    private int summaryPanelHeight() {
        return previewBoxSize();
    }

    private int summaryTextBoxX() {
        return summaryPanelX() + 8;
    }

    private int summaryTextBoxY() {
        return summaryPanelY() + 8;
    }

    /**
     * Leaves room on the right for the 6-pixel gap and 48 more pixels, which cover the copy and
     * reload buttons spanning the 44 pixels just left of the scrollbar.
     */
    private int summaryTextBoxWidth() {
        return Math.max(80, summaryScrollbarX() - summaryTextBoxX() - SUMMARY_SCROLLBAR_GAP - 48);
    }

    private int summaryTextBoxHeight() {
        return summaryPanelHeight() - 16;
    }

    private int summaryTextViewportX() {
        return summaryTextBoxX();
    }

    private int summaryTextViewportY() {
        return summaryTextBoxY();
    }

    private int summaryTextViewportWidth() {
        return summaryTextBoxWidth();
    }

    private int summaryTextViewportHeight() {
        return summaryTextBoxHeight();
    }

    private int extractFieldX() {
        return previewBoxX();
    }

    /**
     * Utility controls start 34 pixels under the preview box, leaving space for the pack label
     * drawn 12 pixels above the field.
     */
    private int extractFieldY() {
        return previewBoxY() + previewBoxSize() + 34;
    }

    private int extractFieldWidth() {
        return 190;
    }

    private int extractButtonX() {
        return extractFieldX() + extractFieldWidth() + 6;
    }

    /**
     * Equals the extract field, gap and square button combined, so the target button spans that
     * whole row.
     */
    private int utilityButtonWidth() {
        return extractFieldWidth() + ACTION_BUTTON_HEIGHT + 6;
    }

    private int summaryActionButtonY() {
        return summaryPanelY() + 6;
    }

    /**
     * Reload sits 4 pixels left of the scrollbar, and copy sits 4 pixels left of reload.
     */
    private int summaryReloadButtonX() {
        return summaryScrollbarX() - UTILITY_GAP_SMALL / 2 - SEARCH_ACTION_SIZE;
    }

    private int summaryCopyButtonX() {
        return summaryReloadButtonX() - UTILITY_GAP_SMALL / 2 - SEARCH_ACTION_SIZE;
    }

    private int targetButtonY() {
        return extractFieldY() + ACTION_BUTTON_HEIGHT + UTILITY_GAP_SMALL;
    }

    private int blockbenchFieldX() {
        return extractFieldX();
    }

    /**
     * Context mode has no target button, so the path field moves up into that row.
     */
    private int blockbenchFieldY() {
        return isContextMode() ? extractFieldY() + ACTION_BUTTON_HEIGHT + UTILITY_GAP_LARGE : targetButtonY() + ACTION_BUTTON_HEIGHT + UTILITY_GAP_LARGE;
    }

    private int blockbenchFieldWidth() {
        return extractFieldWidth();
    }

    private int blockbenchBrowseButtonX() {
        return blockbenchFieldX() + blockbenchFieldWidth() + 6;
    }

    /**
     * Row below the path field in the left column; the status message goes one row below this.
     */
    private int modelSearchFieldY() {
        return blockbenchFieldY() + ACTION_BUTTON_HEIGHT + UTILITY_GAP_LARGE;
    }

    private int statusX() {
        return extractFieldX();
    }

    private int statusY() {
        return modelSearchFieldY() + ACTION_BUTTON_HEIGHT + UTILITY_GAP_SMALL;
    }

    /**
     * The status wraps within the space between the left column and the summary panel, and never
     * narrower than 200.
     */
    private int statusWidth() {
        return Math.max(200, summaryPanelX() - extractFieldX() - 20);
    }

    private int searchResultsPanelX() {
        return summaryPanelX();
    }

    /**
     * The search panel sits below the summary and fills the rest of the panel height, at least 140
     * pixels.
     */
    private int searchResultsPanelY() {
        return summaryPanelY() + summaryPanelHeight() + 16;
    }

    private int searchResultsPanelWidth() {
        return summaryPanelWidth();
    }

    private int searchResultsPanelHeight() {
        return Math.max(140, panelY() + panelHeight() - 18 - searchResultsPanelY());
    }

    private int backButtonX() {
        return previewBoxX();
    }

    /**
     * The Back button sits 12 pixels above the panel's bottom edge.
     */
    private int backButtonY() {
        return panelY() + panelHeight() - 12 - ACTION_BUTTON_HEIGHT;
    }

    private int searchFieldX() {
        return searchResultsPanelX() + 8;
    }

    private int searchFieldY() {
        return searchResultsPanelY() + 8;
    }

    /**
     * Before init there is no font, so a fixed 156 is used; after that the width grows with the
     * sort label.
     */
    private int searchReservedWidth() {
        if (this.font == null) {
            return 156;
        }
        return Math.max(156, this.font.width(searchSortButtonText()) + 20);
    }

    private int searchReservedX() {
        return searchFieldX() + searchFieldWidth() + UTILITY_GAP_SMALL;
    }

    private int searchFieldWidth() {
        return Math.max(160, searchResultsPanelWidth() - 16 - searchReservedWidth() - UTILITY_GAP_SMALL);
    }

    private int searchHeaderY() {
        return searchFieldY() + ACTION_BUTTON_HEIGHT + UTILITY_GAP_SMALL;
    }

    private int searchResultsContentX() {
        return searchResultsPanelX() + 8;
    }

    private int searchResultsContentY() {
        return searchHeaderY() + 16;
    }

    /**
     * Leaves 30 pixels on the right of the panel for the scrollbar and margins.
     */
    private int searchResultsContentWidth() {
        return searchResultsPanelWidth() - 12 - 18;
    }

    /**
     * The viewport runs from below the header to 8 pixels above the panel bottom, and is never
     * under 24 pixels.
     */
    private int searchResultsViewportHeight() {
        return Math.max(24, searchResultsPanelY() + searchResultsPanelHeight() - 8 - searchResultsContentY());
    }

    private int searchScrollbarX() {
        return searchResultsPanelX() + searchResultsPanelWidth() - 8 - SEARCH_SCROLLBAR_WIDTH;
    }

    private int searchScrollbarY() {
        return searchResultsContentY();
    }

    private int searchScrollbarHeight() {
        return searchResultsViewportHeight();
    }

    private int searchRowStep() {
        return SEARCH_ROW_HEIGHT + SEARCH_ROW_GAP;
    }

    /**
     * Rows times the 64-pixel step, minus the gap after the last row; for example, 3 rows give
     * 186.
     */
    private int searchContentHeight() {
        if (modelSearchResults.isEmpty()) {
            return 0;
        }
        return modelSearchResults.size() * searchRowStep() - SEARCH_ROW_GAP;
    }

    private int searchActionsWidth() {
        return SEARCH_ACTIONS.length * SEARCH_ACTION_SIZE + (SEARCH_ACTIONS.length - 1) * SEARCH_ACTION_GAP;
    }

    private int searchActionX(int actionsStartX, int index) {
        return actionsStartX + index * (SEARCH_ACTION_SIZE + SEARCH_ACTION_GAP);
    }

    /**
     * Covers only the clipped viewport, so clicks on rows scrolled out of view are ignored.
     */
    private boolean hitSearchResults(double mouseX, double mouseY) {
        return mouseX >= searchResultsContentX()
            && mouseX <= searchResultsContentX() + searchResultsContentWidth()
            && mouseY >= searchResultsContentY()
            && mouseY <= searchResultsContentY() + searchResultsViewportHeight();
    }

    /**
     * Same row geometry as drawSearchResults, used for the hover highlight.
     */
    private boolean rowHit(int index, double mouseX, double mouseY) {
        int rowY = searchResultsContentY() - (int) modelSearchScroll + index * searchRowStep();
        return mouseX >= searchResultsContentX()
            && mouseX <= searchResultsContentX() + searchResultsContentWidth()
            && mouseY >= rowY
            && mouseY <= rowY + SEARCH_ROW_HEIGHT;
    }

    /**
     * Maps a y coordinate to a row index using the 64-pixel step. Example with no scroll: 70
     * pixels below the top gives row 1 at offset 6, while 60 below lands at offset 60 of row 0,
     * which is in the gap.
     */
    private int searchRowIndexAt(double mouseY) {
        int relativeY = (int) (mouseY - searchResultsContentY() + modelSearchScroll);
        if (relativeY < 0) {
            return -1;
        }
        int row = relativeY / searchRowStep();
        int rowOffset = relativeY % searchRowStep();
        // The gap between rows belongs to no row.
        if (rowOffset >= SEARCH_ROW_HEIGHT) {
            return -1;
        }
        return row;
    }

    /**
     * Recomputes the action button positions exactly as renderSearchRow lays them out: row top
     * plus 20, right-aligned. It returns the action under the cursor only when that action is
     * usable for the entry.
     */
    private SearchAction hitSearchAction(int index, double mouseX, double mouseY) {
        if (index < 0 || index >= modelSearchResults.size()) {
            return null;
        }

        int rowY = searchResultsContentY() - (int) modelSearchScroll + index * searchRowStep();
        int actionX = searchResultsContentX() + searchResultsContentWidth() - 8 - searchActionsWidth();
        int buttonY = rowY + 20;
        for (int actionIndex = 0; actionIndex < SEARCH_ACTIONS.length; actionIndex++) {
            int buttonX = searchActionX(actionX, actionIndex);
            if (mouseX >= buttonX
                && mouseX <= buttonX + SEARCH_ACTION_SIZE
                && mouseY >= buttonY
                && mouseY <= buttonY + SEARCH_ACTION_SIZE) {
                SearchAction action = SEARCH_ACTIONS[actionIndex];
                return canUseSearchAction(action, modelSearchResults.get(index)) ? action : null;
            }
        }
        return null;
    }

    private boolean hitSearchScrollbar(double mouseX, double mouseY) {
        return mouseX >= searchScrollbarX()
            && mouseX <= searchScrollbarX() + SEARCH_SCROLLBAR_WIDTH
            && mouseY >= searchScrollbarY()
            && mouseY <= searchScrollbarY() + searchScrollbarHeight();
    }

    /**
     * Grabbing the thumb keeps the grab offset; clicking the track elsewhere centres the thumb on
     * the cursor and scrolls there at once. Does nothing when the list does not scroll.
     */
    private void startSearchScrollbarDrag(double mouseY) {
        if (modelSearchMaxScroll <= 0) {
            return;
        }
        int thumbY = searchScrollbarThumbY();
        int thumbHeight = searchScrollbarThumbHeight();
        if (mouseY >= thumbY && mouseY <= thumbY + thumbHeight) {
            modelSearchScrollbarDragOffset = mouseY - thumbY;
        } else {
            modelSearchScrollbarDragOffset = thumbHeight / 2.0D;
            updateSearchScrollFromDrag(mouseY);
        }
        draggingModelSearchScrollbar = true;
    }

    /**
     * Converts thumb position to scroll. The thumb top moves over travel = track height minus
     * thumb height, and the fraction travelled times max scroll gives the offset. Example: travel
     * 150, thumb top 75 below the track and max scroll 600 give scroll 300.
     */
    private void updateSearchScrollFromDrag(double mouseY) {
        int trackY = searchScrollbarY();
        int thumbHeight = searchScrollbarThumbHeight();
        int travel = Math.max(1, searchScrollbarHeight() - thumbHeight);
        double clampedY = Mth.clamp(mouseY - modelSearchScrollbarDragOffset, trackY, trackY + travel);
        double thumbOffset = (clampedY - trackY) / travel;
        modelSearchScroll = Mth.clamp(thumbOffset * modelSearchMaxScroll, 0.0D, modelSearchMaxScroll);
    }

    /**
     * Thumb height is the viewport squared over the content height, clamped between 26 and the
     * viewport; for example, viewport 200 and content 800 give 50.
     */
    private int searchScrollbarThumbHeight() {
        if (modelSearchMaxScroll <= 0) {
            return searchResultsViewportHeight();
        }
        int height = (int) Math.round((double) searchResultsViewportHeight() * searchResultsViewportHeight() / Math.max(searchResultsViewportHeight(), searchContentHeight()));
        return Mth.clamp(height, MIN_SCROLLBAR_THUMB_HEIGHT, searchResultsViewportHeight());
    }

    /**
     * Inverse of updateSearchScrollFromDrag: the scroll fraction times travel, rounded, added to
     * the track top.
     */
    private int searchScrollbarThumbY() {
        if (modelSearchMaxScroll <= 0) {
            return searchScrollbarY();
        }
        int thumbHeight = searchScrollbarThumbHeight();
        int travel = Math.max(1, searchScrollbarHeight() - thumbHeight);
        double progress = modelSearchScroll / modelSearchMaxScroll;
        return searchScrollbarY() + (int) Math.round(progress * travel);
    }

    /**
     * Called every frame. It rebuilds the metadata lines but rewraps only when their joined text
     * differs from the cache. A change resets scroll to the top and clears the selection, because
     * old positions would point into different lines; no change just reclamps the scroll.
     */
    private void syncSummaryContents(ResolvedModelResult result) {
        summaryEmptyState = result == null;
        List<SummaryLine> metadataLines = result == null
            ? List.of(new SummaryLine(emptyStateText().getString(), null))
            : buildMetadataLines(result);
        String metadataText = String.join("\n", metadataLines.stream().map(SummaryLine::text).toList());
        if (Objects.equals(metadataText, summaryTextCache)) {
            summaryScroll = Mth.clamp(summaryScroll, 0.0D, summaryMaxScroll());
            return;
        }

        summaryTextCache = metadataText;
        summaryWrappedLines = wrapSummaryText(metadataLines, summaryTextViewportWidth());
        summaryContentHeight = summaryWrappedLines.size() * SUMMARY_LINE_HEIGHT;
        summaryScroll = 0.0D;
        clearSummarySelection();
    }

    /**
     * A non-positive width gives no lines at all.
     */
    private List<SummaryLine> wrapSummaryText(List<SummaryLine> metadataLines, int width) {
        if (width <= 0) {
            return List.of();
        }

        List<SummaryLine> lines = new ArrayList<>();
        for (SummaryLine rawLine : metadataLines) {
            wrapSummaryLine(lines, rawLine.text(), rawLine.swatchColor(), width);
        }
        return List.copyOf(lines);
    }

    /**
     * Breaks one entry into pieces at most lineWidth wide. Swatch lines wrap narrower to leave
     * room for the box, but never below 24, and leading whitespace is stripped from each
     * continuation. An empty entry stays one empty piece, which keeps the blank separators.
     */
    private void wrapSummaryLine(List<SummaryLine> lines, String rawLine, Integer swatchColor, int width) {
        if (rawLine.isEmpty()) {
            lines.add(new SummaryLine("", null));
            return;
        }
        int lineWidth = swatchColor == null ? width : Math.max(24, width - SUMMARY_COLOR_SWATCH_SIZE - SUMMARY_COLOR_SWATCH_GAP);
        String remaining = rawLine;
        boolean first = true;
        while (!remaining.isEmpty()) {
            int split = summaryLineSplitIndex(remaining, lineWidth);
            // Only the first wrapped piece keeps the colour swatch.
            lines.add(new SummaryLine(remaining.substring(0, split), first ? swatchColor : null));
            remaining = remaining.substring(split).stripLeading();
            first = false;
        }
    }

    /**
     * Returns how many characters fit on this piece. That is all of them if the text fits;
     * otherwise it splits at the last whitespace before the overflow, or failing that takes as
     * many characters as fit, and always at least one so wrapping advances. Example: when "Model
     * path: abc" overflows at its "a", it splits at the space after the colon and the next piece
     * is "abc".
     */
    private int summaryLineSplitIndex(String text, int width) {
        if (this.font.width(text) <= width) {
            return text.length();
        }

        int lastWhitespace = -1;
        int fallbackIndex = 1;
        for (int index = 1; index <= text.length(); index++) {
            char current = text.charAt(index - 1);
            if (Character.isWhitespace(current)) {
                lastWhitespace = index - 1;
            }

            String prefix = text.substring(0, index);
            if (this.font.width(prefix) > width) {
                return lastWhitespace > 0 ? lastWhitespace : fallbackIndex;
            }
            fallbackIndex = index;
        }

        return fallbackIndex;
    }

    /**
     * Draws the visible wrapped lines with the selection highlight behind the text and an optional
     * bordered swatch before it. In the empty state it draws one centred message instead.
     */
    private void drawSummaryContents(GuiGraphicsExtractor guiGraphics) {
        int textWidth = summaryTextViewportWidth();
        int viewportHeight = summaryTextViewportHeight();
        if (textWidth <= 0 || viewportHeight <= 0) {
            return;
        }

        if (summaryEmptyState) {
            guiGraphics.centeredText(this.font, emptyStateText(), summaryPanelX() + summaryPanelWidth() / 2, summaryPanelY() + summaryPanelHeight() / 2 - this.font.lineHeight / 2, SUBTLE_LABEL_COLOR);
            return;
        }

        guiGraphics.enableScissor(summaryTextViewportX(), summaryTextViewportY(), summaryTextViewportX() + textWidth, summaryTextViewportY() + viewportHeight);
        int startY = summaryTextViewportY() - (int) summaryScroll;
        for (int index = 0; index < summaryWrappedLines.size(); index++) {
            int lineY = startY + index * SUMMARY_LINE_HEIGHT;
            if (lineY + SUMMARY_LINE_HEIGHT < summaryTextViewportY() || lineY > summaryTextViewportY() + viewportHeight) {
                continue;
            }
            drawSummarySelection(guiGraphics, index, lineY);
            SummaryLine line = summaryWrappedLines.get(index);
            int drawX = summaryTextViewportX();
            if (line.swatchColor() != null) {
                int swatchY = lineY + 1;
                guiGraphics.fill(drawX, swatchY, drawX + SUMMARY_COLOR_SWATCH_SIZE, swatchY + SUMMARY_COLOR_SWATCH_SIZE, 0xFF000000);
                guiGraphics.fill(drawX + 1, swatchY + 1, drawX + SUMMARY_COLOR_SWATCH_SIZE - 1, swatchY + SUMMARY_COLOR_SWATCH_SIZE - 1, line.swatchColor());
                drawX += SUMMARY_COLOR_SWATCH_SIZE + SUMMARY_COLOR_SWATCH_GAP;
            }
            guiGraphics.text(this.font, line.text(), drawX, lineY, 0xFFE8E8E8);
        }
        guiGraphics.disableScissor();
    }

    /**
     * Highlights the selected span of this line: from the start character on the first selected
     * line to the end character on the last, and the full text on lines between. Offsets are
     * clamped to the line length before measuring.
     */
    private void drawSummarySelection(GuiGraphicsExtractor guiGraphics, int lineIndex, int lineY) {
        if (!hasSummarySelection()) {
            return;
        }

        SummaryPosition start = normalizedSummarySelectionStart();
        SummaryPosition end = normalizedSummarySelectionEnd();
        if (lineIndex < start.line() || lineIndex > end.line()) {
            return;
        }

        SummaryLine line = summaryWrappedLines.get(lineIndex);
        int startCharacter = lineIndex == start.line() ? start.character() : 0;
        int endCharacter = lineIndex == end.line() ? end.character() : line.text().length();
        if (endCharacter <= startCharacter) {
            return;
        }

        int lineTextX = summaryLineTextX(line);
        int startX = lineTextX + this.font.width(line.text().substring(0, Mth.clamp(startCharacter, 0, line.text().length())));
        int endX = lineTextX + this.font.width(line.text().substring(0, Mth.clamp(endCharacter, 0, line.text().length())));
        guiGraphics.fill(startX, lineY - 1, endX, lineY + SUMMARY_LINE_HEIGHT, SUMMARY_SELECTION_COLOR);
    }

    private Component emptyStateText() {
        return Component.translatable("modelopener.screen.empty");
    }

    /**
     * A click puts anchor and focus at the same position, which counts as no selection until the
     * cursor moves.
     */
    private void startSummarySelection(double mouseX, double mouseY) {
        summaryFocused = true;
        draggingSummarySelection = true;
        SummaryPosition position = summaryPositionAt(mouseX, mouseY);
        summarySelectionAnchor = position;
        summarySelectionFocus = position;
    }

    private void updateSummarySelection(double mouseX, double mouseY) {
        summarySelectionFocus = summaryPositionAt(mouseX, mouseY);
    }

    private void clearSummarySelection() {
        summarySelectionAnchor = null;
        summarySelectionFocus = null;
    }

    /**
     * Selects from the first character to the end of the last wrapped piece.
     */
    private void selectFullSummary() {
        if (summaryWrappedLines.isEmpty()) {
            clearSummarySelection();
            return;
        }
        int lastLine = summaryWrappedLines.size() - 1;
        summarySelectionAnchor = new SummaryPosition(0, 0);
        summarySelectionFocus = new SummaryPosition(lastLine, summaryWrappedLines.get(lastLine).text().length());
    }

    /**
     * Copies the selection, or the whole unwrapped summary when nothing is selected.
     */
    private void copySelectedSummaryText() {
        copy(hasSummarySelection() ? selectedSummaryText() : summaryTextCache);
    }

    /**
     * Pieces are joined with newlines, so a copied selection also has a line break at each wrap
     * point.
     */
    private String selectedSummaryText() {
        if (!hasSummarySelection()) {
            return "";
        }
        SummaryPosition start = normalizedSummarySelectionStart();
        SummaryPosition end = normalizedSummarySelectionEnd();
        List<String> lines = new ArrayList<>();
        for (int lineIndex = start.line(); lineIndex <= end.line(); lineIndex++) {
            String line = summaryWrappedLines.get(lineIndex).text();
            int startCharacter = lineIndex == start.line() ? start.character() : 0;
            int endCharacter = lineIndex == end.line() ? end.character() : line.length();
            lines.add(line.substring(Mth.clamp(startCharacter, 0, line.length()), Mth.clamp(endCharacter, 0, line.length())));
        }
        return String.join("\n", lines);
    }

    private boolean hasSummarySelection() {
        return summarySelectionAnchor != null
            && summarySelectionFocus != null
            && !summarySelectionAnchor.equals(summarySelectionFocus);
    }

    /**
     * Orders anchor and focus by line and then by character, so a backward drag selects the same
     * span as a forward one.
     */
    private SummaryPosition normalizedSummarySelectionStart() {
        return compareSummaryPositions(summarySelectionAnchor, summarySelectionFocus) <= 0 ? summarySelectionAnchor : summarySelectionFocus;
    }

    private SummaryPosition normalizedSummarySelectionEnd() {
        return compareSummaryPositions(summarySelectionAnchor, summarySelectionFocus) <= 0 ? summarySelectionFocus : summarySelectionAnchor;
    }

    /**
     * Compares by line first, then by character within the line.
     */
    private static int compareSummaryPositions(SummaryPosition first, SummaryPosition second) {
        if (first.line() != second.line()) {
            return Integer.compare(first.line(), second.line());
        }
        return Integer.compare(first.character(), second.character());
    }

    /**
     * The line index is y plus scroll divided by the line height, clamped to existing lines, so
     * dragging above or below the text selects to the first or last line. The character comes from
     * x measured from that line's text start.
     */
    private SummaryPosition summaryPositionAt(double mouseX, double mouseY) {
        if (summaryWrappedLines.isEmpty()) {
            return new SummaryPosition(0, 0);
        }

        int lineIndex = (int) Math.floor((mouseY - summaryTextViewportY() + summaryScroll) / SUMMARY_LINE_HEIGHT);
        lineIndex = Mth.clamp(lineIndex, 0, summaryWrappedLines.size() - 1);
        SummaryLine line = summaryWrappedLines.get(lineIndex);
        int localX = (int) Math.round(mouseX - summaryLineTextX(line));
        return new SummaryPosition(lineIndex, summaryCharacterAtX(line.text(), localX));
    }

    /**
     * Text on a swatch line starts after the swatch and its gap.
     */
    private int summaryLineTextX(SummaryLine line) {
        return summaryTextViewportX() + (line.swatchColor() == null ? 0 : SUMMARY_COLOR_SWATCH_SIZE + SUMMARY_COLOR_SWATCH_GAP);
    }

    /**
     * Positions left of the text give 0, and positions past its width give its length. Example
     * with two 6-pixel characters: x 2 gives 0, x 4 gives 1 (the first character's midpoint is 3),
     * and x 10 gives 2.
     */
    private int summaryCharacterAtX(String text, int localX) {
        if (localX <= 0 || text.isEmpty()) {
            return 0;
        }
        if (localX >= this.font.width(text)) {
            return text.length();
        }

        // Snaps to the nearer edge of the character under the cursor.
        for (int index = 1; index <= text.length(); index++) {
            int leftWidth = this.font.width(text.substring(0, index - 1));
            int rightWidth = this.font.width(text.substring(0, index));
            if (localX < (leftWidth + rightWidth) / 2) {
                return index - 1;
            }
        }
        return text.length();
    }

    private static Component bool(boolean value) {
        return Component.translatable(value ? "modelopener.boolean.true" : "modelopener.boolean.false");
    }

    private String normalizeMultiline(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\r\n", "\n").replace('\r', '\n');
    }

    private static String fallback(String key) {
        return Component.translatable(key).getString();
    }

    /**
     * Sends the queued query once the debounce deadline passes. The request id is captured before
     * the async call, and the completion hops to the client thread through minecraft.execute, so
     * screen state only changes on that thread. A failure logs the error, empties the list and
     * sets a status; success sorts the results and clamps the scroll.
     */
    private void runPendingModelSearch() {
        if (!modelSearchQueued || Util.getMillis() < modelSearchQueuedAtMs) {
            return;
        }

        modelSearchQueued = false;
        String query = modelSearchQuery == null ? "" : modelSearchQuery.trim();
        int requestId = modelSearchRequestId;
        ModelInspectorClient client = ModelInspectorClient.getInstance();
        // A blank query, a missing client singleton or a missing game instance ends loading with
        // an empty list instead of searching.
        if (query.isBlank() || client == null || minecraft == null) {
            if (requestId == modelSearchRequestId) {
                modelSearchResults = List.of();
                modelSearchLoading = false;
            }
            return;
        }

        client.modelCatalogService().searchAsync(query).whenComplete((results, throwable) -> minecraft.execute(() -> {
            // A newer query has replaced this one.
            if (requestId != modelSearchRequestId) {
                return;
            }

            if (throwable != null) {
                ModelInspectorClient.LOGGER.error("Model search failed for query {}", query, throwable);
                modelSearchResults = List.of();
                modelSearchLoading = false;
                setStatus(Component.translatable("modelopener.catalog.status.search_failed"), 0xFFFF8B8B);
                return;
            }

            // Sorts with the mode active at completion. Max scroll is set here so the scrollbar
            // state is correct before the next draw recomputes it.
            modelSearchResults = sortSearchResults(results);
            modelSearchLoading = false;
            modelSearchMaxScroll = Math.max(0, searchContentHeight() - searchResultsViewportHeight());
            modelSearchScroll = Mth.clamp(modelSearchScroll, 0.0D, modelSearchMaxScroll);
        }));
    }

    /**
     * Moves to the next sort mode, relabels the button, and re-sorts any shown results, scrolling
     * back to the top.
     */
    private void cycleSearchSortMode() {
        searchSortMode = searchSortMode.next();
        if (searchSortButton != null) {
            searchSortButton.setMessage(searchSortButtonText());
        }
        if (!modelSearchResults.isEmpty()) {
            modelSearchResults = sortSearchResults(modelSearchResults);
            modelSearchScroll = 0.0D;
        }
    }

    private Component searchSortButtonText() {
        return Component.translatable("modelopener.catalog.filter.button", Component.translatable(searchSortMode.labelKey));
    }

    /**
     * Picks the message for an empty list: searching, a prompt when there is no query, or no
     * results.
     */
    private Component searchStateMessage() {
        if (modelSearchLoading) {
            return Component.translatable("modelopener.catalog.status.searching");
        }
        if (modelSearchQuery == null || modelSearchQuery.trim().isBlank()) {
            return Component.translatable("modelopener.catalog.status.empty_prompt");
        }
        return Component.translatable("modelopener.catalog.no_results");
    }

    private void drawSearchEmptyState(GuiGraphicsExtractor guiGraphics, Component message) {
        guiGraphics.centeredText(
            this.font,
            message,
            searchResultsContentX() + searchResultsContentWidth() / 2,
            searchResultsContentY() + searchResultsViewportHeight() / 2 - SEARCH_EMPTY_STATE_OFFSET_Y,
            0xFFC8C8C8
        );
    }

    /**
     * Null or empty input gives an empty list; otherwise the result is a sorted immutable copy and
     * the caller's list is left unchanged.
     */
    private List<DiscoveredModelEntry> sortSearchResults(List<DiscoveredModelEntry> results) {
        if (results == null || results.isEmpty()) {
            return List.of();
        }
        List<DiscoveredModelEntry> sorted = new ArrayList<>(results);
        sorted.sort(searchSortComparator());
        return List.copyOf(sorted);
    }

    /**
     * Alphabetical orders by display name, then base item id, both case-insensitive. Model size
     * puts the largest resources first and entries with no size (weight -1) last. Name length puts
     * the shortest display names first. Ties in the last two fall back to the ascending
     * case-insensitive name.
     */
    private Comparator<DiscoveredModelEntry> searchSortComparator() {
        return switch (searchSortMode) {
            case ALPHABETICAL -> Comparator
                .comparing(InspectorScreen::searchDisplayName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(entry -> entry.baseItemId().toString(), String.CASE_INSENSITIVE_ORDER);
            case MODEL_SIZE -> Comparator
                .comparingLong(InspectorScreen::searchModelWeightBytes)
                .reversed()
                .thenComparing(InspectorScreen::searchDisplayName, String.CASE_INSENSITIVE_ORDER);
            case NAME_LENGTH -> Comparator
                .comparingInt((DiscoveredModelEntry entry) -> searchDisplayName(entry).length())
                .thenComparing(InspectorScreen::searchDisplayName, String.CASE_INSENSITIVE_ORDER);
        };
    }

    private static String searchDisplayName(DiscoveredModelEntry entry) {
        return entry.finalModelId() == null ? "<special>" : entry.finalModelId().toString();
    }

    /**
     * Resource size in bytes for plain models, or -1 when the entry has no plain model info.
     */
    private static long searchModelWeightBytes(DiscoveredModelEntry entry) {
        return entry.plainModelInfo() == null ? -1L : entry.plainModelInfo().resourceSizeBytes();
    }

    /**
     * Hit test for the summary text viewport; the scrollbar and the icon buttons lie outside it.
     */
    private boolean hitSummaryPanel(double mouseX, double mouseY) {
        return mouseX >= summaryTextViewportX()
            && mouseX <= summaryTextViewportX() + summaryTextViewportWidth()
            && mouseY >= summaryTextViewportY()
            && mouseY <= summaryTextViewportY() + summaryTextViewportHeight();
    }

    private boolean hitSummaryScrollbar(double mouseX, double mouseY) {
        return mouseX >= summaryScrollbarX()
            && mouseX <= summaryScrollbarX() + SEARCH_SCROLLBAR_WIDTH
            && mouseY >= summaryScrollbarY()
            && mouseY <= summaryScrollbarY() + summaryScrollbarHeight();
    }

    private int summaryScrollbarX() {
        return summaryPanelX() + summaryPanelWidth() - 8 - SEARCH_SCROLLBAR_WIDTH;
    }

    private int summaryScrollbarY() {
        return summaryTextViewportY();
    }

    private int summaryScrollbarHeight() {
        return summaryTextViewportHeight();
    }

    /**
     * Same sizing rule as the search thumb, applied to the wrapped summary height.
     */
    private int summaryScrollbarThumbHeight() {
        if (summaryMaxScroll() <= 0) {
            return summaryScrollbarHeight();
        }
        int height = (int) Math.round((double) summaryScrollbarHeight() * summaryScrollbarHeight() / Math.max(summaryScrollbarHeight(), summaryContentHeight));
        return Mth.clamp(height, MIN_SCROLLBAR_THUMB_HEIGHT, summaryScrollbarHeight());
    }

    private int summaryScrollbarThumbY() {
        int maxScroll = summaryMaxScroll();
        if (maxScroll <= 0) {
            return summaryScrollbarY();
        }
        int thumbHeight = summaryScrollbarThumbHeight();
        int travel = Math.max(1, summaryScrollbarHeight() - thumbHeight);
        double progress = summaryScroll / maxScroll;
        return summaryScrollbarY() + (int) Math.round(progress * travel);
    }

    /**
     * How far the summary can scroll; zero when the text fits.
     */
    private int summaryMaxScroll() {
        return Math.max(0, summaryContentHeight - summaryTextViewportHeight());
    }

    private void setSummaryScroll(double value) {
        summaryScroll = Mth.clamp(value, 0.0D, summaryMaxScroll());
    }

    /**
     * Same grab logic as startSearchScrollbarDrag, applied to the summary scrollbar.
     */
    private void startSummaryScrollbarDrag(double mouseY) {
        if (summaryMaxScroll() <= 0) {
            return;
        }

        int thumbY = summaryScrollbarThumbY();
        int thumbHeight = summaryScrollbarThumbHeight();
        if (mouseY >= thumbY && mouseY <= thumbY + thumbHeight) {
            summaryScrollbarDragOffset = mouseY - thumbY;
        } else {
            summaryScrollbarDragOffset = thumbHeight / 2.0D;
            updateSummaryScrollFromDrag(mouseY);
        }
        draggingSummaryScrollbar = true;
    }

    /**
     * Same conversion as updateSearchScrollFromDrag; setSummaryScroll clamps the result.
     */
    private void updateSummaryScrollFromDrag(double mouseY) {
        int trackY = summaryScrollbarY();
        int thumbHeight = summaryScrollbarThumbHeight();
        int travel = Math.max(1, summaryScrollbarHeight() - thumbHeight);
        double clampedY = Mth.clamp(mouseY - summaryScrollbarDragOffset, trackY, trackY + travel);
        double thumbOffset = (clampedY - trackY) / travel;
        setSummaryScroll(thumbOffset * summaryMaxScroll());
    }

    private void renderSummaryScrollbar(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        drawScrollbar(
            guiGraphics,
            summaryScrollbarX(),
            summaryScrollbarY(),
            summaryScrollbarHeight(),
            summaryScrollbarThumbY(),
            summaryScrollbarThumbHeight(),
            draggingSummaryScrollbar,
            mouseX,
            mouseY,
            summaryScrollbarX(),
            summaryScrollbarY(),
            SEARCH_SCROLLBAR_WIDTH,
            summaryScrollbarHeight(),
            summaryMaxScroll() <= 0
        );
    }

    /**
     * Draws the track, then, unless disabled, a bevelled thumb shaded by dragging first and
     * hovering second. A disabled bar gets a flat inner fill and no thumb. Hover uses the hit
     * area's x range with the thumb's y range, so only the thumb lights up.
     */
    private void drawScrollbar(
        GuiGraphicsExtractor guiGraphics, int x, int y, int height, int thumbY, int thumbHeight, boolean dragging,
        int mouseX, int mouseY, int hitX, int hitY, int hitWidth, int hitHeight, boolean disabled
    ) {
        guiGraphics.fill(x, y, x + SEARCH_SCROLLBAR_WIDTH, y + height, 0xE0000000);
        guiGraphics.fill(x + 1, y + 1, x + SEARCH_SCROLLBAR_WIDTH - 1, y + height - 1, 0xFF202020);
        if (disabled) {
            guiGraphics.fill(x + 2, y + 2, x + SEARCH_SCROLLBAR_WIDTH - 2, y + height - 2, 0xFF3C3C3C);
            return;
        }

        boolean hovered = mouseX >= hitX
            && mouseX <= hitX + hitWidth
            && mouseY >= thumbY
            && mouseY <= thumbY + thumbHeight;
        int topColor = dragging ? 0xFFFFFFFF : hovered ? 0xFFE6E6E6 : 0xFFC6C6C6;
        int fillColor = dragging ? 0xFF9C9C9C : hovered ? 0xFF8A8A8A : 0xFF747474;
        int bottomColor = 0xFF3A3A3A;

        guiGraphics.fill(x + 1, thumbY, x + SEARCH_SCROLLBAR_WIDTH - 1, thumbY + thumbHeight, 0xFF000000);
        guiGraphics.fill(x + 2, thumbY + 1, x + SEARCH_SCROLLBAR_WIDTH - 2, thumbY + thumbHeight - 1, fillColor);
        guiGraphics.fill(x + 2, thumbY + 1, x + SEARCH_SCROLLBAR_WIDTH - 2, thumbY + 2, topColor);
        guiGraphics.fill(x + 2, thumbY + 1, x + 3, thumbY + thumbHeight - 1, topColor);
        guiGraphics.fill(x + SEARCH_SCROLLBAR_WIDTH - 3, thumbY + 2, x + SEARCH_SCROLLBAR_WIDTH - 2, thumbY + thumbHeight - 1, bottomColor);
        guiGraphics.fill(x + 3, thumbY + thumbHeight - 2, x + SEARCH_SCROLLBAR_WIDTH - 2, thumbY + thumbHeight - 1, bottomColor);
    }

    /**
     * True if the name contains any of <>:"|?*, which Windows does not allow in file names.
     */
    private static boolean containsInvalidWindowsCharacter(String value) {
        for (char ch : value.toCharArray()) {
            if ("<>:\"|?*".indexOf(ch) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blits the icon's 16x16 texture, tinted to half alpha when inactive.
     */
    private void drawPixelIcon(GuiGraphicsExtractor guiGraphics, int x, int y, PixelIcon icon, boolean active) {
        int color = active ? 0xFFFFFFFF : 0x80FFFFFF;
        guiGraphics.blit(
            RenderPipelines.GUI_TEXTURED,
            icon.texture(),
            x,
            y,
            0.0F,
            0.0F,
            PIXEL_ICON_SIZE,
            PIXEL_ICON_SIZE,
            PIXEL_ICON_SIZE,
            PIXEL_ICON_SIZE,
            color
        );
    }

    /**
     * Linear search over the cached action array; returns -1 if the action is absent.
     */
    private int indexOfSearchAction(SearchAction target) {
        for (int index = 0; index < SEARCH_ACTIONS.length; index++) {
            if (SEARCH_ACTIONS[index] == target) {
                return index;
            }
        }
        return -1;
    }

    private void playSearchActionClickSound() {
        if (minecraft != null) {
            AbstractWidget.playButtonClickSound(minecraft.getSoundManager());
        }
    }

    /**
     * Icons for the icon-only buttons. texture() maps each constant to a PNG under the mod's
     * textures/gui/icons folder.
     */
    private enum PixelIcon {
        EXTRACT(
            new String[]{
                "...#....",
                "...#....",
                ".#####..",
                "..###...",
                "...#....",
                "........",
                ".######.",
                ".######."
            },
            new String[]{
                "........",
                "........",
                ".....#..",
                "....#...",
                "...#....",
                "........",
                ".......#",
                ".......#"
            }
        ),
        OPEN_BLOCKBENCH(
            new String[]{
                ".....###",
                "....#..#",
                "...#...#",
                ".#####.#",
                ".#.....#",
                ".#......",
                ".#......",
                ".#######"
            },
            new String[]{
                "........",
                "........",
                "........",
                ".....#..",
                "......#.",
                "..#...#.",
                "..#####.",
                "........"
            }
        ),
        OPEN_FOLDER(
            new String[]{
                "..###...",
                ".######.",
                "##....##",
                "########",
                "########",
                "##....##",
                "##....##",
                ".######."
            },
            new String[]{
                "........",
                "........",
                "........",
                "........",
                "........",
                "...##..#",
                "..#####.",
                "........"
            }
        ),
        COPY_ITEM_ID(
            new String[]{
                "..####..",
                ".##..##.",
                "##....##",
                "##.##.##",
                "##.##.##",
                "##....##",
                ".##..##.",
                "..####.."
            },
            new String[]{
                "........",
                "........",
                "........",
                "...##...",
                "...##...",
                "........",
                "........",
                "........"
            }
        ),
        COPY_ITEM_PATH(
            new String[]{
                ".######.",
                ".#....#.",
                ".#...##.",
                ".#..##..",
                ".#.##...",
                ".##.....",
                ".#....#.",
                ".######."
            },
            new String[]{
                "........",
                "........",
                "........",
                ".....#..",
                "....#...",
                "...#....",
                "........",
                "........"
            }
        ),
        COPY_MODEL_PATH(
            new String[]{
                "...##...",
                "..####..",
                ".##..##.",
                "##....##",
                "##....##",
                ".##..##.",
                "..####..",
                "...##..."
            },
            new String[]{
                "........",
                "...##...",
                "..#..#..",
                ".#....#.",
                ".#....#.",
                "..#..#..",
                "...##...",
                "........"
            }
        ),
        COPY_METADATA(
            new String[]{
                "..####..",
                ".#....#.",
                ".#.##.#.",
                ".#....#.",
                ".######.",
                "...##...",
                "..####..",
                "........"
            },
            new String[]{
                "........",
                "........",
                "........",
                "........",
                "........",
                "........",
                "........",
                "........"
            }
        ),
        BROWSE_BLOCKBENCH(
            new String[]{
                "..####..",
                ".#....#.",
                ".#.#..#.",
                ".#.##.#.",
                ".#....#.",
                ".#...##.",
                ".######.",
                "........"
            },
            new String[]{
                "........",
                "........",
                "........",
                ".....#..",
                "....#...",
                "...#....",
                "........",
                "........"
            }
        ),
        REFRESH(
            new String[]{
                "..####..",
                ".##..#..",
                "##......",
                "##..###.",
                ".##..##.",
                "..####..",
                "...##...",
                "........"
            },
            new String[]{
                "........",
                "........",
                "........",
                ".....#..",
                "......#.",
                "........",
                "........",
                "........"
            }
        );

        private final String[] glyph;
        private final String[] shadowGlyph;

        PixelIcon(String[] glyph, String[] shadowGlyph) {
            this.glyph = glyph;
            this.shadowGlyph = shadowGlyph;
        }

        private String[] glyph() {
            return glyph;
        }

        private String[] shadowGlyph() {
            return shadowGlyph;
        }

        /**
         * The switch covers every constant, so adding an icon also requires its file name here.
         */
        private Identifier texture() {
            String path = switch (this) {
                case EXTRACT -> "unpack-archive.png";
                case OPEN_BLOCKBENCH -> "open-blockbench.png";
                case OPEN_FOLDER -> "open-folder.png";
                case COPY_ITEM_ID -> "copy-item-id.png";
                case COPY_ITEM_PATH -> "copy-path.png";
                case COPY_MODEL_PATH -> "copy-model-path.png";
                case COPY_METADATA -> "copy-metadata.png";
                case BROWSE_BLOCKBENCH -> "browse-blockbench.png";
                case REFRESH -> "refresh.png";
            };
            return Identifier.fromNamespaceAndPath("modelopener", "textures/gui/icons/" + path);
        }
    }

    /**
     * Per-row actions in display order, each with its icon and tooltip translation key.
     */
    private enum SearchAction {
        OPEN_BLOCKBENCH(PixelIcon.OPEN_BLOCKBENCH, "modelopener.catalog.open_blockbench"),
        OPEN_FOLDER(PixelIcon.OPEN_FOLDER, "modelopener.catalog.open_folder"),
        COPY_ITEM_ID(PixelIcon.COPY_ITEM_ID, "modelopener.screen.copy_item_id"),
        COPY_ITEM_PATH(PixelIcon.COPY_ITEM_PATH, "modelopener.screen.copy_item_path"),
        COPY_MODEL_PATH(PixelIcon.COPY_MODEL_PATH, "modelopener.screen.copy_model_path"),
        COPY_METADATA(PixelIcon.COPY_METADATA, "modelopener.catalog.copy_metadata");

        private final PixelIcon icon;
        private final String tooltipKey;

        SearchAction(PixelIcon icon, String tooltipKey) {
            this.icon = icon;
            this.tooltipKey = tooltipKey;
        }
    }

    /**
     * A summary line's text plus an optional opaque ARGB swatch colour; null means no swatch.
     */
    private record SummaryLine(String text, Integer swatchColor) {
    }

    /**
     * A caret position: an index into summaryWrappedLines and a character offset within that
     * wrapped piece.
     */
    private record SummaryPosition(int line, int character) {
    }

    /**
     * Sort modes for catalog results. next() steps through them in declaration order and wraps
     * from NAME_LENGTH back to ALPHABETICAL.
     */
    private enum SearchSortMode {
        ALPHABETICAL("modelopener.catalog.filter.alphabetical"),
        MODEL_SIZE("modelopener.catalog.filter.model_size"),
        NAME_LENGTH("modelopener.catalog.filter.name_length");

        private final String labelKey;

        SearchSortMode(String labelKey) {
            this.labelKey = labelKey;
        }

        private SearchSortMode next() {
            SearchSortMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }
}
