/*
 * Traces how item definitions turn into final models, using the sample vanilla pack and a folder
 * pack named custom_pack. A game is built directly over a shared temporary directory, and the
 * resolver and tracker are wired by hand rather than through the mod client. hold() puts a stack
 * in the main hand and ticks only the tracker, and results are compared through path(), which
 * renders the chosen branches and the final model as one string. The player and its held item are
 * shared, so the test that starts using an item stops it before returning.
 */
package dev.ilove.modelopener.client.resolve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ilove.modelopener.client.TestGame;
import dev.ilove.modelopener.client.cache.ResourcePackTraceCache;
import dev.ilove.modelopener.client.config.ConfigManager;
import dev.ilove.modelopener.client.model.DiscoveredModelEntry;
import dev.ilove.modelopener.client.model.InspectionRequest;
import dev.ilove.modelopener.client.model.InspectionTarget;
import dev.ilove.modelopener.client.model.ResolutionStatus;
import dev.ilove.modelopener.client.model.ResolvedModelResult;
import dev.ilove.modelopener.client.model.TextureBindingInfo;
import dev.ilove.modelopener.client.model.TraceStep;
import dev.ilove.modelopener.client.runtime.HeldItemTracker;
import dev.ilove.modelopener.client.runtime.PlayerHeldItemContext;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomModelData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Item definitions of the sample vanilla pack and a folder pack, traced as HeldItemTracker does it.
class ItemTraceTest {
    /**
     * Static: the pack below is written once and every test sees it.
     */
    @TempDir
    static Path game;
    static Minecraft mc;
    static ItemModelResolver resolver;
    static HeldItemTracker tracker;

    @BeforeAll
    static void start() throws IOException {
        Path pack = game.resolve("resourcepacks/custom_pack");
        TestGame.write(pack.resolve("pack.mcmeta"), "{\"pack\": {\"description\": \"test\", \"pack_format\": 75}}");
        // ruby is complete: an item definition, a model whose parent is item/generated, and an
        // empty texture file.
        TestGame.write(pack.resolve("assets/custom/items/ruby.json"), "{\"model\": {\"type\": \"model\", \"model\": \"custom:item/ruby\"}}");
        TestGame.write(pack.resolve("assets/custom/models/item/ruby.json"), "{\"parent\": \"item/generated\", \"textures\": {\"layer0\": \"custom:item/ruby\"}}");
        TestGame.write(pack.resolve("assets/custom/textures/item/ruby.png"), "");
        // hole's definition names a model file that does not exist, which must give
        // MISSING_RESOURCE.
        TestGame.write(pack.resolve("assets/custom/items/hole.json"), "{\"model\": {\"type\": \"model\", \"model\": \"custom:item/hole\"}}");
        // Thresholds are listed high to low, 5 then 2, so the test can check the choice is made by
        // value.
        TestGame.write(pack.resolve("assets/custom/items/tiers.json"), "{\"model\": {\"type\": \"range_dispatch\", \"property\": \"custom_model_data\", \"entries\": ["
                + "{\"threshold\": 5, \"model\": {\"type\": \"model\", \"model\": \"custom:item/ruby\"}}, {\"threshold\": 2, \"model\": {\"type\": \"model\", \"model\": \"custom:item/hole\"}}]}}");
        // An unknown node type, used to produce a parse error warning.
        TestGame.write(pack.resolve("assets/custom/items/bad.json"), "{\"model\": {\"type\": \"wobble\"}}");
        // Built after the pack is written so it is among the loaded packs; unlike TestGame.start,
        // no mod client is initialized.
        mc = new Minecraft(game);
        resolver = new ItemModelResolver(new ResourcePackTraceCache(), new ItemDefinitionLoader(), new ModelJsonRepository());
        tracker = new HeldItemTracker(resolver, new ConfigManager());
    }

    /**
     * Default stack of a vanilla item, changed in place by edit before it is returned.
     */
    static ItemStack stack(String id, Consumer<ItemStack> edit) {
        ItemStack stack = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id)).getDefaultInstance();
        edit.accept(stack);
        return stack;
    }

    /**
     * Ticks the tracker directly instead of the whole game, then reads the main-hand result.
     */
    static ResolvedModelResult hold(ItemStack stack) {
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        tracker.tick(mc);
        return tracker.getResult(InspectionTarget.MAIN_HAND);
    }

    static ResolvedModelResult hold(String id) {
        return hold(stack(id, s -> { }));
    }

    // The chosen branches and the final model, e.g. "minecraft:condition=on_false -> minecraft:item/bow".
    static String path(ResolvedModelResult result) {
        // Keeps only steps that chose a branch, in trace order, then ends with the plain model id
        // or, for other results, the final node type such as composite.
        StringBuilder path = new StringBuilder();
        for (TraceStep step : result.trace()) {
            if (step.chosenBranch() != null) {
                path.append(step.nodeType()).append('=').append(step.chosenBranch()).append(' ');
            }
        }
        return path.append("-> ").append(result.hasPlainModel() ? result.finalPlainModel().modelId() : result.finalNodeType()).toString();
    }

    @Test
    void everySampleItemTracesWithoutWarnings() {
        for (Item item : BuiltInRegistries.ITEM) {
            if (item.getDefaultInstance().isEmpty()) {
                continue; // air: the tracker does not trace empty hands
            }
            ResolvedModelResult result = hold(item.getDefaultInstance());
            // Prints every traced path so a failure can be read against the whole list.
            System.out.println(BuiltInRegistries.ITEM.getKey(item) + ": " + result.status() + " " + path(result));
            // Each item must resolve with no warnings, either to an exact model or to a special
            // renderer.
            assertTrue(result.warnings().isEmpty(), item + ": " + result.warnings());
            assertTrue(result.status() == ResolutionStatus.RESOLVED_EXACT || result.status() == ResolutionStatus.SPECIAL_RENDER, path(result));
        }
    }

    @Test
    void plainModelWithParentsAndTextures() {
        ResolvedModelResult result = hold("stick");
        assertEquals(ResolutionStatus.RESOLVED_EXACT, result.status());
        assertEquals("vanilla", result.shortStatus());
        // The vanilla stick file lives under models/item and inherits through handheld then
        // generated; layer0 and particle both bind item/stick, and no binding is missing.
        assertEquals("minecraft:models/item/stick.json", result.finalPlainModel().resourcePath().toString());
        assertEquals("[minecraft:item/handheld, minecraft:item/generated]", result.finalPlainModel().parentChain().toString());
        List<String> textures = result.finalPlainModel().textures().stream().map(t -> t.key() + "=" + t.textureId()).toList();
        assertTrue(textures.contains("layer0=minecraft:item/stick") && textures.contains("particle=minecraft:item/stick"), textures.toString());
        assertTrue(result.finalPlainModel().textures().stream().noneMatch(TextureBindingInfo::missing));
    }

    @Test
    void branchesFollowDamageAndUse() {
        // An undamaged sword takes the fallback; damage 1000 of 1561 is about 0.64, which lands on
        // the 0.5 entry and the worn model.
        assertEquals("minecraft:range_dispatch=fallback -> minecraft:item/diamond_sword", path(hold("diamond_sword")));
        assertEquals("minecraft:range_dispatch=threshold=0.5 -> minecraft:item/diamond_sword_worn",
                path(hold(stack("diamond_sword", s -> {
                    s.set(DataComponents.MAX_DAMAGE, 1561);
                    s.setDamageValue(1000);
                }))));

        // Not in use, the condition is false; right after use starts, the pull is below every
        // threshold, so the fallback gives bow_pulling_0.
        assertEquals("minecraft:condition=on_false -> minecraft:item/bow", path(hold("bow")));
        mc.player.startUsingItem(InteractionHand.MAIN_HAND);
        tracker.tick(mc);
        assertEquals("minecraft:condition=on_true minecraft:range_dispatch=fallback -> minecraft:item/bow_pulling_0",
                path(tracker.getResult(InspectionTarget.MAIN_HAND)));
        // Twenty level ticks of use raise the pull to the 0.9 entry, bow_pulling_2.
        for (int i = 0; i < 20; i++) {
            mc.level.tick();
        }
        tracker.tick(mc);
        assertEquals("minecraft:condition=on_true minecraft:range_dispatch=threshold=0.9 -> minecraft:item/bow_pulling_2",
                path(tracker.getResult(InspectionTarget.MAIN_HAND)));
        // The player is shared, so use stops here to keep later tests from seeing a drawn bow.
        mc.player.stopUsingItem();
    }

    @Test
    void rangeDispatchTakesGreatestThresholdWhateverTheOrder() {
        // Custom model data 6.0 meets both thresholds 5 and 2; the greater, 5, wins and gives
        // custom:item/ruby.
        ResolvedModelResult result = hold(stack("stick", s -> {
            s.set(DataComponents.ITEM_MODEL, Identifier.parse("custom:tiers"));
            s.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(6.0F), List.of(), List.of(), List.of()));
        }));
        assertEquals("minecraft:range_dispatch=threshold=5.0 -> custom:item/ruby", path(result));
    }

    @Test
    void branchFollowsDisplayContext() {
        // In hand the select falls back to spyglass_in_hand; in the GUI context its GUI case picks
        // the plain spyglass.
        assertEquals("minecraft:select=fallback -> minecraft:item/spyglass_in_hand", path(hold("spyglass")));
        assertEquals("minecraft:select=case=GUI -> minecraft:item/spyglass", path(inGui(stack("spyglass", s -> { }))));

        // A bundle holding one stick, seen in the GUI, takes the true branch and ends in a
        // composite whose trace names the stick's model.
        ResolvedModelResult bundle = inGui(stack("bundle", s -> s.set(DataComponents.BUNDLE_CONTENTS,
                new BundleContents(List.of(stack("stick", x -> { })), 0))));
        assertEquals("minecraft:select=case=GUI minecraft:condition=on_true -> composite", path(bundle));
        assertTrue(bundle.trace().stream().anyMatch(step -> step.details().contains("Final model id: minecraft:item/stick")));
    }

    // ItemModelResolver.resolve as the tracker calls it, but for the GUI display context.
    static ResolvedModelResult inGui(ItemStack stack) {
        // Passes ItemDisplayContext.GUI and the player's main arm, and bypasses the tracker, so no
        // tick is needed.
        return resolver.resolve(new InspectionRequest(stack, InspectionTarget.MAIN_HAND, mc.level, mc.player,
                new PlayerHeldItemContext(mc.player), ItemDisplayContext.GUI, mc.player.getMainArm(), 0), 0);
    }

    @Test
    void specialWithBaseAndComposite() {
        // A chest ends in a special renderer with a base model and a type field; a firework star
        // ends in a composite whose two children, at depth 2, are both plain model nodes.
        ResolvedModelResult chest = hold("chest");
        assertEquals(ResolutionStatus.SPECIAL_RENDER, chest.status());
        assertEquals("minecraft:item/chest", chest.finalSpecialModel().baseModelId().toString());
        assertEquals("minecraft:chest", chest.finalSpecialModel().fields().get("type"));

        ResolvedModelResult star = hold("firework_star");
        assertEquals(ResolutionStatus.RESOLVED_EXACT, star.status());
        assertEquals("composite", star.finalNodeType());
        assertEquals(List.of("minecraft:model", "minecraft:model"), star.trace().stream()
                .filter(step -> step.depth() == 2).map(TraceStep::nodeType).toList());
    }

    @Test
    void customItemModelFromFolderPack() {
        // ITEM_MODEL redirects the stick to custom:ruby, so both its definition and its model must
        // come from the folder pack.
        ResolvedModelResult result = hold(stack("stick", s -> s.set(DataComponents.ITEM_MODEL, Identifier.parse("custom:ruby"))));
        assertEquals(ResolutionStatus.RESOLVED_EXACT, result.status());
        assertEquals("custom", result.shortStatus());
        assertEquals("file/custom_pack", result.itemDefinitionSource().packId());
        assertEquals("file/custom_pack", result.finalPlainModel().winner().packId());
        assertEquals("[minecraft:item/generated]", result.finalPlainModel().parentChain().toString());
    }

    @Test
    void missingModelAndParseError() {
        // hole's missing model gives MISSING_RESOURCE and one warning naming the expected file;
        // bad's unknown type gives a parse error warning.
        ResolvedModelResult hole = hold(stack("stick", s -> s.set(DataComponents.ITEM_MODEL, Identifier.parse("custom:hole"))));
        assertEquals(ResolutionStatus.MISSING_RESOURCE, hole.status());
        assertEquals(List.of("Missing model file: custom:models/item/hole.json"), hole.warnings());

        ResolvedModelResult bad = hold(stack("stick", s -> s.set(DataComponents.ITEM_MODEL, Identifier.parse("custom:bad"))));
        assertEquals(List.of("Parse error: Unknown item model type: wobble"), bad.warnings());
    }

    @Test
    void modelSearch() {
        // A new catalog with its own definition loader and model repository.
        ModelCatalogService catalog = new ModelCatalogService(new ItemDefinitionLoader(), new ModelJsonRepository());
        CompletableFuture<List<DiscoveredModelEntry>> pending = catalog.searchAsync("diamond_sword_worn");
        catalog.clear(); // a resource reload while the search waits for the index build
        // The pending search must still complete with its one match although the catalog was
        // cleared in the meantime.
        assertEquals(1, pending.join().size());
        // Matching ignores case: the mixed-case query finds the lowercase id.
        List<DiscoveredModelEntry> byId = catalog.search("Diamond_Sword_Worn");
        assertEquals(List.of("minecraft:item/diamond_sword_worn"), byId.stream().map(e -> e.finalModelId().toString()).toList());
        // A selector query matches models reached through a GUI display-context case; ids are
        // sorted so the check does not depend on result order.
        List<DiscoveredModelEntry> bySelector = catalog.search("display_context=gui");
        assertEquals(List.of("minecraft:item/barrier", "minecraft:item/bundle", "minecraft:item/bundle_open_back",
                "minecraft:item/bundle_open_front", "minecraft:item/spyglass"),
                bySelector.stream().map(e -> e.finalModelId().toString()).sorted().toList());
        // A blank query returns no entries.
        assertTrue(catalog.search("  ").isEmpty());
    }
}
