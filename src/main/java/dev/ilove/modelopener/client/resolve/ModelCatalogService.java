/*
 * Builds, for each base item, a catalog of the models reachable from its item definition, along
 * with the selector path leading to each model. It also keeps a text search over the catalogs of
 * every registered item. catalogFor resolves the item's item_model id through ItemDefinitionLoader
 * and walks the unbaked model tree recursively; results are cached per base item. The search index
 * is built once on a single daemon thread and tagged with a generation number. clear bumps that
 * generation, so an older index is rebuilt and queries answered by it are retried. After resources
 * reload, the expected sequence is clear followed by preloadAsync.
 */
package dev.ilove.modelopener.client.resolve;

import dev.ilove.modelopener.client.model.DiscoveredModelEntry;
import dev.ilove.modelopener.client.model.ModelCatalogResult;
import dev.ilove.modelopener.client.model.ModelFileInfo;
import dev.ilove.modelopener.client.model.ResourceCandidateInfo;
import dev.ilove.modelopener.client.model.SpecialModelInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.BundleSelectedItemSpecialRenderer;
import net.minecraft.client.renderer.item.CompositeModel;
import net.minecraft.client.renderer.item.ConditionalItemModel;
import net.minecraft.client.renderer.item.CuboidItemModelWrapper;
import net.minecraft.client.renderer.item.EmptyModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.RangeSelectItemModel;
import net.minecraft.client.renderer.item.SelectItemModel;
import net.minecraft.client.renderer.item.SpecialModelWrapper;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.client.renderer.item.properties.conditional.CustomModelDataProperty;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;

public final class ModelCatalogService {
    /**
     * A node reached at a depth greater than 48 adds a warning and stops that branch instead of
     * recursing further.
     */
    private static final int MAX_DEPTH = 48;

    private final ItemDefinitionLoader definitionLoader;
    private final ModelJsonRepository modelJsonRepository;
    /**
     * Holds catalogs per base item, including the empty results produced for unknown items or
     * items without a definition, until clear is called.
     */
    private final Map<Identifier, ModelCatalogResult> byBaseItemCache = new ConcurrentHashMap<>();
    /**
     * Index builds and query filtering all run in order on this one thread. It is a daemon thread,
     * so it does not keep the JVM alive.
     */
    private final ExecutorService searchExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ModelOpener-Search");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * The pending or finished index, plus the generation it was started for; -1 means no future is
     * held. searchIndexGeneration counts calls to clear.
     */
    private volatile CompletableFuture<SearchIndex> searchIndexFuture;
    private volatile int searchIndexFutureGeneration = -1;
    private volatile int searchIndexGeneration;

    public ModelCatalogService(ItemDefinitionLoader definitionLoader, ModelJsonRepository modelJsonRepository) {
        this.definitionLoader = definitionLoader;
        this.modelJsonRepository = modelJsonRepository;
    }

    public ModelCatalogResult catalogFor(Identifier baseItemId) {
        // Every outcome is cached, including error results, so a failing item is not retried until
        // clear.
        return this.byBaseItemCache.computeIfAbsent(baseItemId, this::buildCatalogFor);
    }

    public List<DiscoveredModelEntry> search(String query) {
        // Blocks the calling thread until the index has been built and the query has run.
        return searchAsync(query).join();
    }

    public CompletableFuture<List<DiscoveredModelEntry>> searchAsync(String query) {
        // Null becomes empty, and the text is trimmed and lower-cased, so "  Diamond " is searched
        // as "diamond". A blank query returns an empty list without building the index.
        String normalizedQuery = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (normalizedQuery.isBlank()) {
            return CompletableFuture.completedFuture(List.of());
        }

        // Filtering runs on the search thread once the index is available, so it is queued behind
        // any build still in progress.
        return ensureSearchIndex().thenComposeAsync(searchIndex -> {
            // The index was built before a reload; retry against the current one.
            if (searchIndex.generation() != this.searchIndexGeneration) {
                return searchAsync(normalizedQuery);
            }
            return CompletableFuture.completedFuture(searchIndex.search(normalizedQuery));
        }, this.searchExecutor);
    }

    public CompletableFuture<Void> preloadAsync() {
        // Starts an index build, or reuses a current one, and discards the index, so callers only
        // learn when it is ready.
        return ensureSearchIndex().thenAccept(index -> {
        });
    }

    /**
     * A running build is not stopped. Its index carries the old generation, so searchAsync
     * discards it and asks again.
     */
    public void clear() {
        this.byBaseItemCache.clear();
        this.searchIndexGeneration++;
        this.searchIndexFuture = null;
        this.searchIndexFutureGeneration = -1;
    }

    /**
     * Each early return gives a result with no entries and a single warning that explains why.
     */
    private ModelCatalogResult buildCatalogFor(Identifier baseItemId) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return new ModelCatalogResult(baseItemId, null, null, null, List.of(), List.of("Minecraft client is not ready"));
        }

        Item item = BuiltInRegistries.ITEM.getValue(baseItemId);
        if (item == null) {
            return new ModelCatalogResult(baseItemId, null, null, null, List.of(), List.of("Unknown base item: " + baseItemId));
        }

        // Reads the item_model component from the item's default stack; this id names the item
        // definition file to load.
        Identifier itemModelId = item.getDefaultInstance().get(DataComponents.ITEM_MODEL);
        if (itemModelId == null) {
            return new ModelCatalogResult(baseItemId, null, null, null, List.of(), List.of("Base item has no minecraft:item_model component"));
        }

        ResourceManager resourceManager = minecraft.getResourceManager();
        ItemDefinitionLoader.LoadedItemDefinition loadedDefinition = this.definitionLoader.load(resourceManager, itemModelId);
        // A mutable copy, so the tree walk can append warnings after those from loading.
        List<String> warnings = new ArrayList<>(loadedDefinition.warnings());

        if (loadedDefinition.asset() == null) {
            return new ModelCatalogResult(baseItemId, itemModelId, loadedDefinition.winner(), loadedDefinition.resourcePath(), List.of(), List.copyOf(warnings));
        }

        List<DiscoveredModelEntry> entries = new ArrayList<>();
        // The walk starts at depth 0 with an empty selector path and fills entries and warnings in
        // place.
        collectEntries(
                resourceManager,
                baseItemId,
                itemModelId,
                loadedDefinition.resourcePath(),
                loadedDefinition.asset().model(),
                loadedDefinition.winner(),
                new ArrayList<>(),
                entries,
                warnings,
                0,
                new LinkedHashSet<>()
        );

        // Duplicate leaves reached through the same selector path are collapsed before the result
        // is stored.
        return new ModelCatalogResult(baseItemId, itemModelId, loadedDefinition.winner(), loadedDefinition.resourcePath(), deduplicate(entries), List.copyOf(warnings));
    }

    /**
     * Each leaf found is appended to entries. selectorSummaries is never changed; every branch
     * gets its own extended copy, so sibling branches do not see each other's selectors. Node
     * types not matched below add nothing.
     */
    private void collectEntries(
            ResourceManager resourceManager,
            Identifier baseItemId,
            Identifier rootItemModelId,
            Identifier resourcePath,
            ItemModel.Unbaked node,
            ResourceCandidateInfo winner,
            List<String> selectorSummaries,
            List<DiscoveredModelEntry> entries,
            List<String> warnings,
            int depth,
            Set<String> visitedSignatures
    ) {
        if (node == null) {
            return;
        }

        if (depth > MAX_DEPTH) {
            warnings.add("Catalog recursion limit reached for " + rootItemModelId);
            return;
        }

        // Plain model leaf: its model JSON is inspected, and that file's winning pack is preferred
        // over the item definition's winner when one is known.
        if (node instanceof CuboidItemModelWrapper.Unbaked wrapper) {
            ModelFileInfo modelFileInfo = this.modelJsonRepository.inspect(resourceManager, wrapper.model());
            ResourceCandidateInfo chosenWinner = modelFileInfo.winner() != null ? modelFileInfo.winner() : winner;
            entries.add(new DiscoveredModelEntry(
                    baseItemId,
                    rootItemModelId,
                    resourcePath,
                    wrapper.model(),
                    modelFileInfo.resourcePath(),
                    modelFileInfo,
                    null,
                    chosenWinner,
                    List.copyOf(selectorSummaries),
                    false,
                    modelFileInfo.missing(),
                    "minecraft:model"
            ));
            // Warnings from the model file are merged into the catalog's warnings.
            warnings.addAll(modelFileInfo.warnings());
            return;
        }

        // Special leaf: the base model is optional. The entry counts as missing only when a base
        // was given and its file is missing. The special renderer is recorded by its class name.
        if (node instanceof SpecialModelWrapper.Unbaked wrapper) {
            ModelFileInfo baseModelInfo = wrapper.base() == null ? null : this.modelJsonRepository.inspect(resourceManager, wrapper.base());
            SpecialModelInfo specialModelInfo = new SpecialModelInfo(
                    wrapper.specialModel().getClass().getName(),
                    wrapper.base(),
                    baseModelInfo == null ? null : baseModelInfo.resourcePath(),
                    Map.of(),
                    List.of()
            );
            ResourceCandidateInfo chosenWinner = baseModelInfo == null || baseModelInfo.winner() == null ? winner : baseModelInfo.winner();
            entries.add(new DiscoveredModelEntry(
                    baseItemId,
                    rootItemModelId,
                    resourcePath,
                    wrapper.base(),
                    baseModelInfo == null ? null : baseModelInfo.resourcePath(),
                    baseModelInfo,
                    specialModelInfo,
                    chosenWinner,
                    List.copyOf(selectorSummaries),
                    true,
                    baseModelInfo != null && baseModelInfo.missing(),
                    "minecraft:special"
            ));
            if (baseModelInfo != null) {
                warnings.addAll(baseModelInfo.warnings());
            }
            return;
        }

        // Both branches are visited; with a custom_model_data flag at index 0 they get the
        // selectors "…(flag)[0]=true" and "…(flag)[0]=false".
        if (node instanceof ConditionalItemModel.Unbaked conditional) {
            ConditionalItemModelProperty property = conditional.property();
            List<String> trueSummaries = appendSelector(selectorSummaries, booleanSelector(property, true));
            List<String> falseSummaries = appendSelector(selectorSummaries, booleanSelector(property, false));
            collectEntries(resourceManager, baseItemId, rootItemModelId, resourcePath, conditional.onTrue(), winner, trueSummaries, entries, warnings, depth + 1, visitedSignatures);
            collectEntries(resourceManager, baseItemId, rootItemModelId, resourcePath, conditional.onFalse(), winner, falseSummaries, entries, warnings, depth + 1, visitedSignatures);
            return;
        }

        if (node instanceof SelectItemModel.Unbaked select) {
            SelectItemModel.UnbakedSwitch<?, ?> unbakedSwitch = select.unbakedSwitch();
            SelectItemModelProperty<?> property = unbakedSwitch.property();
            // Each listed value recurses on its own, so a case that lists two values produces two
            // entries with the same model but different selectors.
            for (SelectItemModel.SwitchCase<?> switchCase : unbakedSwitch.cases()) {
                for (Object value : switchCase.values()) {
                    List<String> caseSummaries = appendSelector(selectorSummaries, selectSelector(property, value));
                    collectEntries(resourceManager, baseItemId, rootItemModelId, resourcePath, switchCase.model(), winner, caseSummaries, entries, warnings, depth + 1, visitedSignatures);
                }
            }
            // The fallback branch is recorded as property=fallback.
            select.fallback().ifPresent(fallback -> collectEntries(
                    resourceManager,
                    baseItemId,
                    rootItemModelId,
                    resourcePath,
                    fallback,
                    winner,
                    appendSelector(selectorSummaries, PropertyIntrospector.selectPropertyName(property) + "=fallback"),
                    entries,
                    warnings,
                    depth + 1,
                    visitedSignatures
            ));
            return;
        }

        if (node instanceof RangeSelectItemModel.Unbaked rangeDispatch) {
            RangeSelectItemModelProperty property = rangeDispatch.property();
            // Each threshold entry is recorded as property>=threshold, for example "…>=0.5".
            for (RangeSelectItemModel.Entry entry : rangeDispatch.entries()) {
                List<String> entrySummaries = appendSelector(selectorSummaries, numericSelector(property, entry.threshold()));
                collectEntries(resourceManager, baseItemId, rootItemModelId, resourcePath, entry.model(), winner, entrySummaries, entries, warnings, depth + 1, visitedSignatures);
            }
            rangeDispatch.fallback().ifPresent(fallback -> collectEntries(
                    resourceManager,
                    baseItemId,
                    rootItemModelId,
                    resourcePath,
                    fallback,
                    winner,
                    appendSelector(selectorSummaries, PropertyIntrospector.numericPropertyName(property) + "=fallback"),
                    entries,
                    warnings,
                    depth + 1,
                    visitedSignatures
            ));
            return;
        }

        if (node instanceof CompositeModel.Unbaked composite) {
            // Each sub-model is tagged with its position, so the second part of a composite gets
            // "composite[1]".
            for (int i = 0; i < composite.models().size(); i++) {
                collectEntries(resourceManager, baseItemId, rootItemModelId, resourcePath, composite.models().get(i), winner, appendSelector(selectorSummaries, "composite[" + i + "]"), entries, warnings, depth + 1, visitedSignatures);
            }
            return;
        }

        // Bundle-selected-item branches depend on runtime contents, so only a warning is recorded.
        if (node instanceof BundleSelectedItemSpecialRenderer.Unbaked) {
            warnings.add("Skipped dynamic bundle_selected_item branch for " + rootItemModelId);
            return;
        }

        if (node instanceof EmptyModel.Unbaked) {
            return;
        }
    }

    /**
     * Returns a new list with the selector appended, leaving the caller's path untouched for the
     * next sibling.
     */
    private static List<String> appendSelector(List<String> selectorSummaries, String selector) {
        List<String> copy = new ArrayList<>(selectorSummaries);
        copy.add(selector);
        return copy;
    }

    private static List<DiscoveredModelEntry> deduplicate(List<DiscoveredModelEntry> entries) {
        List<DiscoveredModelEntry> unique = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (DiscoveredModelEntry entry : entries) {
            String key = entry.baseItemId() + "|" + Objects.toString(entry.finalModelId(), "<none>") + "|" + entry.selectorSummary() + "|" + entry.nodeType();
            if (seen.add(key)) {
                unique.add(entry);
            }
        }
        return List.copyOf(unique);
    }

    private static String booleanSelector(ConditionalItemModelProperty property, boolean value) {
        if (property instanceof CustomModelDataProperty customModelDataProperty) {
            // For index 2 and true this gives "minecraft:custom_model_data(flag)[2]=true".
            return "minecraft:custom_model_data(flag)[" + customModelDataProperty.index() + "]=" + value;
        }
        return PropertyIntrospector.booleanPropertyName(property) + "=" + value;
    }

    private static String numericSelector(RangeSelectItemModelProperty property, float threshold) {
        if (property instanceof net.minecraft.client.renderer.item.properties.numeric.CustomModelDataProperty customModelDataProperty) {
            // For index 1 and threshold 2.0 this gives
            // "minecraft:custom_model_data(float)[1]>=2.0".
            return "minecraft:custom_model_data(float)[" + customModelDataProperty.index() + "]>=" + threshold;
        }
        return PropertyIntrospector.numericPropertyName(property) + ">=" + threshold;
    }

    private static String selectSelector(SelectItemModelProperty<?> property, Object value) {
        if (property instanceof net.minecraft.client.renderer.item.properties.select.CustomModelDataProperty customModelDataProperty) {
            // Select values are formatted through PropertyIntrospector, and custom_model_data
            // strings are labelled with their index.
            return "minecraft:custom_model_data(string)[" + customModelDataProperty.index() + "]=" + PropertyIntrospector.formatPropertyValue(value);
        }
        return PropertyIntrospector.selectPropertyName(property) + "=" + PropertyIntrospector.formatPropertyValue(value);
    }

    /**
     * Double-checked: a lock-free read of the volatile fields reuses a future for the current
     * generation that is still running or has succeeded. Otherwise the same check is repeated
     * under the lock before a new build is created, so concurrent callers start at most one build
     * per generation.
     */
    private CompletableFuture<SearchIndex> ensureSearchIndex() {
        int requestedGeneration = this.searchIndexGeneration;
        CompletableFuture<SearchIndex> current = this.searchIndexFuture;
        if (current != null && this.searchIndexFutureGeneration == requestedGeneration && !current.isCancelled() && !current.isCompletedExceptionally()) {
            return current;
        }

        synchronized (this) {
            requestedGeneration = this.searchIndexGeneration;
            current = this.searchIndexFuture;
            if (current != null && this.searchIndexFutureGeneration == requestedGeneration && !current.isCancelled() && !current.isCompletedExceptionally()) {
                return current;
            }

            int generation = requestedGeneration;
            // The generation is captured now, so an index that finishes after a later clear
            // reports the old number.
            CompletableFuture<SearchIndex> created = CompletableFuture.supplyAsync(() -> buildSearchIndex(generation), this.searchExecutor);
            // A failed build is forgotten so the next request starts a fresh one.
            created.whenComplete((searchIndex, throwable) -> {
                if (throwable != null) {
                    synchronized (this) {
                        // The future is forgotten only if it is still the current one, so a
                        // failure cannot wipe a newer build started after a clear.
                        if (this.searchIndexFuture == created) {
                            this.searchIndexFuture = null;
                            this.searchIndexFutureGeneration = -1;
                        }
                    }
                }
            });
            // The handler is attached before publishing. If the build has already failed, it runs
            // on this thread, and the fields are then set here anyway.
            this.searchIndexFuture = created;
            this.searchIndexFutureGeneration = generation;
            return created;
        }
    }

    /**
     * Calls catalogFor for every registered item, which also fills the per-item cache, so the
     * first search pays the cost of cataloguing every item.
     */
    private SearchIndex buildSearchIndex(int generation) {
        List<IndexedEntry> indexed = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier baseItemId = BuiltInRegistries.ITEM.getKey(item);
            ModelCatalogResult catalog = catalogFor(baseItemId);
            for (DiscoveredModelEntry entry : catalog.entries()) {
                indexed.add(new IndexedEntry(entry, entry.searchableText().toLowerCase(Locale.ROOT)));
            }
        }

        // Sorted by final model id text. Entries without one get the key "~special"; since '~'
        // sorts after lowercase letters and digits, they end up after ids that begin with either.
        indexed.sort(Comparator.comparing(entry -> entry.entry().finalModelId() == null ? "~special" : entry.entry().finalModelId().toString()));
        return new SearchIndex(generation, List.copyOf(indexed));
    }

    /**
     * The lower-cased text is computed once when the index is built, not on every query.
     */
    private record IndexedEntry(DiscoveredModelEntry entry, String searchableTextLowerCase) {
    }

    private record SearchIndex(int generation, List<IndexedEntry> entries) {
        /**
         * Linear scan with plain substring matching, so "sword" matches any entry whose text
         * contains it; results keep the index order.
         */
        List<DiscoveredModelEntry> search(String normalizedQuery) {
            List<DiscoveredModelEntry> results = new ArrayList<>();
            for (IndexedEntry entry : this.entries) {
                if (entry.searchableTextLowerCase().contains(normalizedQuery)) {
                    results.add(entry.entry());
                }
            }
            return List.copyOf(results);
        }
    }
}
