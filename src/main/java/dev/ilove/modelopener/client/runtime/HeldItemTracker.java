/*
 * Keeps the latest resolved model for the player's main hand and off hand, refreshing each on tick
 * only when something relevant has changed. tick marks everything dirty when the world or screen
 * changes, resolves the main hand and, when configured or preferred, the off hand, and then clears
 * the dirty flag. A per-target fingerprint of the held stack and player state lets an unchanged
 * hand be skipped. onResourceReload and forceRefresh clear the resolver cache and the
 * fingerprints, and a reload also bumps the epoch that ContextualInspectionService passes on. The
 * preferred target, persisted in the config, decides which stored result getPreferredResult
 * returns.
 */
package dev.ilove.modelopener.client.runtime;

import dev.ilove.modelopener.client.config.ConfigManager;
import dev.ilove.modelopener.client.model.InspectionRequest;
import dev.ilove.modelopener.client.model.InspectionTarget;
import dev.ilove.modelopener.client.model.ResolvedModelResult;
import dev.ilove.modelopener.client.resolve.ItemModelResolver;
import dev.ilove.modelopener.client.ui.InspectorScreen;
import dev.ilove.modelopener.client.util.DisplayContextCompat;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

public final class HeldItemTracker {
    private final ItemModelResolver resolver;
    private final ConfigManager configManager;
    /**
     * Both maps are keyed by hand, and resolveTarget updates or removes a hand in both together.
     */
    private final Map<InspectionTarget, ResolvedModelResult> latestResults = new EnumMap<>(InspectionTarget.class);
    private final Map<InspectionTarget, String> fingerprints = new EnumMap<>(InspectionTarget.class);
    private InspectionTarget preferredTarget;
    private long reloadEpoch;
    /**
     * Starts true so the first tick with a player resolves both hands.
     */
    private boolean dirty = true;
    /**
     * lastWorld and lastScreen are compared by reference to detect a world or screen switch.
     */
    private Object lastWorld;
    private Object lastScreen;

    public HeldItemTracker(ItemModelResolver resolver, ConfigManager configManager) {
        this.resolver = resolver;
        this.configManager = configManager;
        this.preferredTarget = InspectionTarget.fromId(configManager.get().preferredTarget);
    }

    public void tick(Minecraft client) {
        // With no player or level, everything is dropped. The current null level is remembered, so
        // joining a world later differs from it and marks the state dirty.
        if (client.player == null || client.level == null) {
            latestResults.clear();
            fingerprints.clear();
            lastWorld = client.level;
            lastScreen = client.screen;
            return;
        }

        if (client.level != lastWorld || client.screen != lastScreen) {
            dirty = true;
            lastWorld = client.level;
            lastScreen = client.screen;
        }

        boolean hasWindow = client.screen instanceof InspectorScreen;
        // Returns early when nothing will show results; dirty stays set, so a pending refresh
        // still runs once inspection is re-enabled.
        if (!configManager.get().autoInspect && !configManager.get().overlayEnabled && !hasWindow) {
            return;
        }

        resolveTarget(client, InspectionTarget.MAIN_HAND);
        // The off hand is resolved when it is configured, when the inspector window is open, or
        // when the preferred target is OFF_HAND or AUTO; otherwise its stale data is dropped.
        if (configManager.get().inspectOffhand || hasWindow || preferredTarget == InspectionTarget.OFF_HAND || preferredTarget == InspectionTarget.AUTO) {
            resolveTarget(client, InspectionTarget.OFF_HAND);
        } else {
            latestResults.remove(InspectionTarget.OFF_HAND);
            fingerprints.remove(InspectionTarget.OFF_HAND);
        }
        // Cleared only after both hands have had a chance to re-resolve under the dirty flag.
        dirty = false;
    }

    /**
     * Bumping the epoch and clearing the fingerprints forces both hands to re-resolve on the next
     * tick; stored results stay visible until then.
     */
    public void onResourceReload() {
        reloadEpoch++;
        resolver.clear();
        dirty = true;
        fingerprints.clear();
    }

    public void forceRefresh() {
        resolver.clear();
        dirty = true;
        fingerprints.clear();
    }

    public long getReloadEpoch() {
        return reloadEpoch;
    }

    /**
     * Null when the hand is empty or has not been resolved.
     */
    public ResolvedModelResult getResult(InspectionTarget target) {
        return latestResults.get(target);
    }

    /**
     * With AUTO, a custom model in the main hand wins, then one in the off hand, then any
     * main-hand result, then the off hand; so a plain main-hand item with a custom off-hand item
     * returns the off hand. With any other target, that target's result is used, then the main
     * hand, then the off hand.
     */
    public ResolvedModelResult getPreferredResult() {
        if (preferredTarget == InspectionTarget.AUTO) {
            ResolvedModelResult main = latestResults.get(InspectionTarget.MAIN_HAND);
            ResolvedModelResult off = latestResults.get(InspectionTarget.OFF_HAND);
            if (main != null && main.custom()) {
                return main;
            }
            if (off != null && off.custom()) {
                return off;
            }
            return main != null ? main : off;
        }
        ResolvedModelResult preferred = latestResults.get(preferredTarget);
        if (preferred != null) {
            return preferred;
        }
        ResolvedModelResult main = latestResults.get(InspectionTarget.MAIN_HAND);
        if (main != null) {
            return main;
        }
        return latestResults.get(InspectionTarget.OFF_HAND);
    }

    public InspectionTarget getPreferredTarget() {
        return preferredTarget;
    }

    /**
     * Which targets the cycle passes through depends on the inspectOffhand setting, and every
     * change is saved to the config at once.
     */
    public void cyclePreferredTarget() {
        preferredTarget = preferredTarget.next(configManager.get().inspectOffhand);
        configManager.get().preferredTarget = preferredTarget.id();
        configManager.save();
    }

    public void setPreferredTarget(InspectionTarget target) {
        preferredTarget = target;
        configManager.get().preferredTarget = preferredTarget.id();
        configManager.save();
    }

    /**
     * An empty hand clears its stored result and fingerprint. Otherwise the hand is re-resolved
     * when the state is dirty, when the previous result asks for live refresh, or when the
     * fingerprint has changed, and the result is stored alongside the new fingerprint.
     */
    private void resolveTarget(Minecraft client, InspectionTarget target) {
        LocalPlayer player = client.player;
        ItemStack stack = target == InspectionTarget.MAIN_HAND ? player.getMainHandItem() : player.getOffhandItem();
        if (stack.isEmpty()) {
            latestResults.remove(target);
            fingerprints.remove(target);
            return;
        }

        Object displayContext = target.toFirstPersonContext(player.getMainArm());
        String fingerprint = buildFingerprint(target, stack, displayContext, player);
        ResolvedModelResult previous = latestResults.get(target);
        boolean needsUpdate = dirty || (previous != null && previous.requiresLiveRefresh()) || !fingerprint.equals(fingerprints.get(target));
        if (!needsUpdate) {
            return;
        }

        InspectionRequest request = new InspectionRequest(
            stack.copy(),
            target,
            client.level,
            player,
            new PlayerHeldItemContext(player),
            displayContext,
            player.getMainArm(),
            player.getId() + DisplayContextCompat.ordinal(displayContext)
        );
        latestResults.put(target, resolver.resolve(request, reloadEpoch));
        fingerprints.put(target, fingerprint);
    }

    /**
     * Joins the hand id, stack count, damage, a hash of the stack components, the display context,
     * the main arm, the item-use state and the menu state id with "|"; any change to these makes
     * resolveTarget re-resolve.
     */
    private static String buildFingerprint(InspectionTarget target, ItemStack stack, Object displayContext, LocalPlayer player) {
        return target.id()
            + "|" + stack.getCount()
            + "|" + stack.getDamageValue()
            + "|" + stack.getComponents().hashCode()
            + "|" + DisplayContextCompat.asString(displayContext)
            + "|" + player.getMainArm().getSerializedName()
            + "|" + player.isUsingItem()
            + "|" + player.containerMenu.getStateId();
    }
}
