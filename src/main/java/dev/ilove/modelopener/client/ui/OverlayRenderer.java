/*
 * Draws a HUD overlay each frame when the config enables it and the GUI is visible. When no screen
 * is open, it first draws a panel describing the entity the player is looking at, with one row per
 * equipment entry. It then draws a 48-pixel preview of the held item the tracker prefers. The
 * panel's height pushes the held preview down so the two never overlap. Panel rows come from
 * overlayLines, which word-wraps each equipment label through wrapToWidth, while trim cuts
 * over-wide words and header text with an ellipsis.
 */
package dev.ilove.modelopener.client.ui;

import dev.ilove.modelopener.client.ModelInspectorClient;
import dev.ilove.modelopener.client.config.ConfigManager;
import dev.ilove.modelopener.client.model.EntityEquipmentEntry;
import dev.ilove.modelopener.client.model.EntityInspectionView;
import dev.ilove.modelopener.client.model.InspectionTarget;
import dev.ilove.modelopener.client.model.ResolvedModelResult;
import dev.ilove.modelopener.client.runtime.HeldItemTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class OverlayRenderer {
	private static final int OFFSET_X = 6;
	private static final int OFFSET_Y = 6;
	private static final int HELD_PREVIEW_GAP = 6;
	private static final int HELD_PREVIEW_SIZE = 48;
	/**
	 * Colors are ARGB with alpha in the top byte, so the background is translucent black and the
	 * border a faint white line.
	 */
	private static final int ENTITY_PANEL_BACKGROUND = 0x78000000;
	private static final int ENTITY_PANEL_BORDER = 0x40FFFFFF;
	private static final int ENTITY_TEXT_GRAY = 0xFFB0B0B0;
	private static final int ENTITY_ICON_GAP = 4;
	private static final int ENTITY_ROW_GAP = 2;

	private final HeldItemTracker tracker;
	private final ConfigManager configManager;

	public OverlayRenderer(HeldItemTracker tracker, ConfigManager configManager) {
		this.tracker = tracker;
		this.configManager = configManager;
	}

	/**
	 * Returns with nothing drawn when the overlay is disabled, the GUI is hidden, or no player or
	 * level exists. heldPreviewY stays at OFFSET_Y unless the entity panel drew, in which case it
	 * becomes 6 + panelHeight + 6; a panel 71 high puts the preview at y = 83.
	 */
	public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
		if (!this.configManager.get().overlayEnabled) {
			return;
		}

		Minecraft client = Minecraft.getInstance();
		if (client.options.hideGui || client.player == null || client.level == null) {
			return;
		}

		int heldPreviewY = OFFSET_Y;

		// The entity panel only shows in-world; the held preview sits below it when present.
		if (client.screen == null) {
			heldPreviewY = renderLookedEntityInfo(graphics)
				.map(panelHeight -> OFFSET_Y + panelHeight + HELD_PREVIEW_GAP)
				.orElse(OFFSET_Y);
		}

		// A null preferred result means there is no item to preview, so only the entity panel, if
		// any, remains on screen.
		ResolvedModelResult result = this.tracker.getPreferredResult();
		if (result == null) {
			return;
		}

		// Any target other than OFF_HAND reads the main hand, and an empty stack in that hand
		// skips the preview.
		ItemStack stack = client.player.getItemInHand(
			result.target() == InspectionTarget.OFF_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
		if (stack.isEmpty()) {
			return;
		}

		ModelPreviewRenderer.renderHighResolutionPreview(graphics, stack, OFFSET_X, heldPreviewY, HELD_PREVIEW_SIZE, HELD_PREVIEW_SIZE);
	}

	/**
	 * Returns the height of the drawn panel. It returns empty, drawing nothing, when there is no
	 * client instance or no entity view is detected.
	 */
	private Optional<Integer> renderLookedEntityInfo(GuiGraphicsExtractor graphics) {
		ModelInspectorClient client = ModelInspectorClient.getInstance();
		if (client == null) {
			return Optional.empty();
		}

		Optional<EntityInspectionView> entityViewOptional = client.contextualInspectionService().detectLookEntityView(Minecraft.getInstance());
		if (entityViewOptional.isEmpty()) {
			return Optional.empty();
		}

		EntityInspectionView entityView = entityViewOptional.get();
		Font textRenderer = Minecraft.getInstance().font;
		int lineHeight = textRenderer.lineHeight + ENTITY_ROW_GAP;
		// Width is the wider of the name and the longest entry text, plus 34 pixels of padding,
		// capped at 320 and at the scaled screen width minus both margins, then floored at 180.
		// For example, text 250 wide on a 400-wide screen gives min(min(320, 388), 284) = 284, and
		// on a 150-wide screen the 180 floor still applies.
		int panelWidth = Math.max(180, Math.min(
			Math.min(320, Minecraft.getInstance().getWindow().getGuiScaledWidth() - (OFFSET_X * 2)),
			Math.max(
				textRenderer.width(entityView.entityName().getString()),
				maxEntryTextWidth(entityView)
			) + 34
		));
		// The wrap width subtracts the 34 padding plus 20 for the icon column (a 16-pixel icon and
		// the 4-pixel gap).
		List<OverlayLine> lines = overlayLines(entityView, panelWidth - 34 - 20);
		int headerHeight = 32;
		// The 32-pixel header holds the name at +5 and the type id at +15. Each row then adds
		// lineHeight, which is the font height plus 2, and 6 pixels trail the last row; with a
		// 9-pixel font, 3 rows give 32 + 3 * 11 + 6 = 71.
		int panelHeight = headerHeight + lines.size() * lineHeight + 6;

		graphics.fill(OFFSET_X, OFFSET_Y, OFFSET_X + panelWidth, OFFSET_Y + panelHeight, ENTITY_PANEL_BACKGROUND);
		// One-pixel top edge drawn over the background.
		graphics.fill(OFFSET_X, OFFSET_Y, OFFSET_X + panelWidth, OFFSET_Y + 1, ENTITY_PANEL_BORDER);
		graphics.text(textRenderer, trim(Component.literal(entityView.entityName().getString()), panelWidth - 12), OFFSET_X + 6, OFFSET_Y + 5, 0xFFFFFFFF);
		graphics.text(textRenderer, trim(Component.literal(entityView.entityTypeId()), panelWidth - 12), OFFSET_X + 6, OFFSET_Y + 15, ENTITY_TEXT_GRAY);

		int y = OFFSET_Y + headerHeight;

		for (OverlayLine line : lines) {
			int textX = OFFSET_X + 6;
			// The icon sits 3 pixels above the text row. Rows without an icon still reserve the
			// same 20-pixel column, so wrapped and spacer lines align with the first line's text.
			if (line.icon() != null) {
				graphics.item(line.icon(), textX, y - 3);
				textX += 16 + ENTITY_ICON_GAP;
			} else {
				textX += 16 + ENTITY_ICON_GAP;
			}
			graphics.text(textRenderer, Component.literal(line.text()), textX, y, line.emptyState() ? ENTITY_TEXT_GRAY : 0xFFFFFFFF);
			y += lineHeight;
		}

		return Optional.of(panelHeight);
	}

	/**
	 * Measures the type id and each "slot: name" label plus 20 for the icon column; the caller
	 * measures the entity name separately.
	 */
	private int maxEntryTextWidth(EntityInspectionView entityView) {
		Font textRenderer = Minecraft.getInstance().font;
		int maxWidth = textRenderer.width(entityView.entityTypeId());
		for (EntityEquipmentEntry entry : entityView.entries()) {
			maxWidth = Math.max(maxWidth, textRenderer.width(entry.slotLabel().getString() + ": " + entry.stack().getHoverName().getString()) + 20);
		}
		return maxWidth;
	}

	/**
	 * With no entries this emits a single gray placeholder row. Otherwise each label is wrapped,
	 * only its first wrapped line carries the item icon, and a blank spacer row separates
	 * consecutive entries but does not follow the last one. For example, two entries where the
	 * first wraps to 2 lines give: icon+text, text, spacer, icon+text.
	 */
	private List<OverlayLine> overlayLines(EntityInspectionView entityView, int maxTextWidth) {
		List<OverlayLine> lines = new ArrayList<>();
		if (entityView.entries().isEmpty()) {
			lines.add(new OverlayLine(null, Component.translatable("modelopener.screen.empty").getString(), true));
			return lines;
		}

		for (int index = 0; index < entityView.entries().size(); index++) {
			EntityEquipmentEntry entry = entityView.entries().get(index);
			List<String> wrapped = wrapToWidth(entry.slotLabel().getString() + ": " + entry.stack().getHoverName().getString(), maxTextWidth);
			for (int lineIndex = 0; lineIndex < wrapped.size(); lineIndex++) {
				lines.add(new OverlayLine(lineIndex == 0 ? entry.stack() : null, wrapped.get(lineIndex), false));
			}
			if (index < entityView.entries().size() - 1) {
				lines.add(new OverlayLine(null, "", false));
			}
		}

		return lines;
	}

	/**
	 * Greedy word wrap on single spaces. Words are appended while the line fits; when one does
	 * not, the current line is flushed and the word starts a new line. Null or blank text yields
	 * one empty line.
	 */
	private List<String> wrapToWidth(String text, int maxTextWidth) {
		Font textRenderer = Minecraft.getInstance().font;
		if (text == null || text.isBlank()) {
			return List.of("");
		}
		if (textRenderer.width(text) <= maxTextWidth) {
			return List.of(text);
		}

		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			String candidate = line.isEmpty() ? word : line + " " + word;
			if (textRenderer.width(candidate) <= maxTextWidth) {
				line.setLength(0);
				line.append(candidate);
				continue;
			}

			if (!line.isEmpty()) {
				lines.add(line.toString());
				line.setLength(0);
			}

			if (textRenderer.width(word) <= maxTextWidth) {
				line.append(word);
				continue;
			}

			// A word wider than the whole width becomes its own trimmed line, and the line stays
			// empty so the next word starts fresh.
			lines.add(trim(Component.literal(word), maxTextWidth).getString());
		}

		if (!line.isEmpty()) {
			lines.add(line.toString());
		}

		return lines.isEmpty() ? List.of("") : lines;
	}

	/**
	 * Returns the component unchanged when it fits. Otherwise it rebuilds a plain literal,
	 * dropping any styling, from the longest prefix that fits in maxWidth minus the ellipsis
	 * width, then appends "...". For example, with maxWidth 40 and an ellipsis 8 wide, characters
	 * are kept while the prefix stays within 32.
	 */
	private Component trim(Component text, int maxWidth) {
		String value = text.getString();
		Font textRenderer = Minecraft.getInstance().font;
		if (textRenderer.width(value) <= maxWidth) {
			return text;
		}

		String ellipsis = "...";
		int ellipsisWidth = textRenderer.width(ellipsis);
		// Clamped to 0, so a width narrower than the ellipsis keeps no visible characters and
		// yields just "...".
		int contentWidth = Math.max(0, maxWidth - ellipsisWidth);

		StringBuilder result = new StringBuilder();
		for (int index = 0; index < value.length(); index++) {
			char ch = value.charAt(index);
			if (textRenderer.width(result.toString() + ch) > contentWidth) {
				break;
			}
			result.append(ch);
		}
		result.append(ellipsis);
		return Component.literal(result.toString());
	}

	/**
	 * One panel row: an optional item icon, its text, and whether it is the gray placeholder.
	 */
	private record OverlayLine(ItemStack icon, String text, boolean emptyState) {
	}
}
