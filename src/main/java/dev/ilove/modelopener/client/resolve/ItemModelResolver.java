/*
 * Traces how a stack's item_model definition resolves to a final model by walking the unbaked item
 * model tree, evaluating each condition, select and range property against the live request, and
 * recording one TraceStep per visited node plus warnings. resolve builds a cache key and a
 * snapshot, loads the definition through definitionLoader, and checks whether the tree holds
 * properties whose values are not covered by the key. For a stack that has an item_model, the
 * cache is read and written only when no such property is found. traceNode dispatches by node type
 * to the trace helpers, which recurse with a growing depth and share the steps, warnings and
 * bundleVisited collections. The resulting outcome, custom flag and form label are packed into a
 * ResolvedModelResult.
 */
package dev.ilove.modelopener.client.resolve;

import com.mojang.serialization.Codec;

import dev.ilove.modelopener.client.ModelInspectorClient;
import dev.ilove.modelopener.client.cache.ResourcePackTraceCache;
import dev.ilove.modelopener.client.cache.TraceCacheKey;
import dev.ilove.modelopener.client.model.InspectionRequest;
import dev.ilove.modelopener.client.model.InspectionTarget;
import dev.ilove.modelopener.client.model.ModelFileInfo;
import dev.ilove.modelopener.client.model.ResolutionStatus;
import dev.ilove.modelopener.client.model.ResolvedModelResult;
import dev.ilove.modelopener.client.model.SpecialModelInfo;
import dev.ilove.modelopener.client.model.StackDebugSnapshot;
import dev.ilove.modelopener.client.model.TraceStep;
import dev.ilove.modelopener.client.util.ReflectionHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.BundleSelectedItemSpecialRenderer;
import net.minecraft.client.renderer.item.ClientItem;
import net.minecraft.client.renderer.item.CompositeModel;
import net.minecraft.client.renderer.item.ConditionalItemModel;
import net.minecraft.client.renderer.item.CuboidItemModelWrapper;
import net.minecraft.client.renderer.item.EmptyModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.RangeSelectItemModel;
import net.minecraft.client.renderer.item.SelectItemModel;
import net.minecraft.client.renderer.item.SpecialModelWrapper;
import net.minecraft.client.renderer.item.properties.conditional.Broken;
import net.minecraft.client.renderer.item.properties.conditional.BundleHasSelectedItem;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.client.renderer.item.properties.conditional.Damaged;
import net.minecraft.client.renderer.item.properties.conditional.ExtendedView;
import net.minecraft.client.renderer.item.properties.conditional.FishingRodCast;
import net.minecraft.client.renderer.item.properties.conditional.HasComponent;
import net.minecraft.client.renderer.item.properties.conditional.IsCarried;
import net.minecraft.client.renderer.item.properties.conditional.IsKeybindDown;
import net.minecraft.client.renderer.item.properties.conditional.IsSelected;
import net.minecraft.client.renderer.item.properties.conditional.IsUsingItem;
import net.minecraft.client.renderer.item.properties.conditional.IsViewEntity;
import net.minecraft.client.renderer.item.properties.numeric.BundleFullness;
import net.minecraft.client.renderer.item.properties.numeric.CompassAngle;
import net.minecraft.client.renderer.item.properties.numeric.Cooldown;
import net.minecraft.client.renderer.item.properties.numeric.Count;
import net.minecraft.client.renderer.item.properties.numeric.CrossbowPull;
import net.minecraft.client.renderer.item.properties.numeric.CustomModelDataProperty;
import net.minecraft.client.renderer.item.properties.numeric.Damage;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.client.renderer.item.properties.numeric.Time;
import net.minecraft.client.renderer.item.properties.numeric.UseCycle;
import net.minecraft.client.renderer.item.properties.numeric.UseDuration;
import net.minecraft.client.renderer.item.properties.select.Charge;
import net.minecraft.client.renderer.item.properties.select.ContextDimension;
import net.minecraft.client.renderer.item.properties.select.DisplayContext;
import net.minecraft.client.renderer.item.properties.select.ItemBlockState;
import net.minecraft.client.renderer.item.properties.select.LocalTime;
import net.minecraft.client.renderer.item.properties.select.MainHand;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.client.renderer.item.properties.select.TrimMaterialProperty;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.equipment.trim.ArmorTrim;

public final class ItemModelResolver {
    /**
     * Bounds recursion in both traceNode and requiresLiveRefresh. Past this depth, tracing stops
     * with PARTIALLY_RESOLVED and the refresh check treats the subtree as static.
     */
    private static final int MAX_DEPTH = 48;

    /**
     * Holds finished results keyed by TraceCacheKey. It is skipped for trees that need a live
     * refresh and is emptied by clear().
     */
    private final ResourcePackTraceCache traceCache;
    /**
     * Loads an item definition by item model id, giving the ClientItem asset, the winning pack,
     * all candidates, a resource path and load warnings.
     */
    private final ItemDefinitionLoader definitionLoader;
    /**
     * Inspects the model JSON that a plain model leaf points at, reporting whether it is missing
     * and any warnings.
     */
    private final ModelJsonRepository modelJsonRepository;

    public ItemModelResolver(
            ResourcePackTraceCache traceCache,
            ItemDefinitionLoader definitionLoader,
            ModelJsonRepository modelJsonRepository
    ) {
        this.traceCache = traceCache;
        this.definitionLoader = definitionLoader;
        this.modelJsonRepository = modelJsonRepository;
    }

    /**
     * Results for the same key are served from traceCache unless the model tree depends on live
     * state. In that case every call traces afresh against the current player and world. The
     * returned lists are copies, so later mutation of the working lists cannot leak into a cached
     * result.
     */
    public ResolvedModelResult resolve(InspectionRequest request, long cacheGeneration) {
        // The key captures the inputs that static properties read: item id, count, component hash,
        // damage, display context, arm and whether the player is using an item. Including
        // cacheGeneration means entries made under an older generation are never matched.
        // requireNonNull throws if the registry yields no key for the item.
        TraceCacheKey cacheKey = new TraceCacheKey(
                cacheGeneration,
                request.target(),
                Objects.requireNonNull(BuiltInRegistries.ITEM.getKey(request.stack().getItem())),
                request.stack().getCount(),
                request.stack().getComponents().hashCode(),
                request.stack().getDamageValue(),
                request.displayContext(),
                request.mainArm(),
                request.player() != null && request.player().isUsingItem()
        );

        // The snapshot is built before any cache lookup because its itemModelId decides which path
        // is taken.
        StackDebugSnapshot snapshot = buildSnapshot(request);
        Identifier itemModelId = snapshot.itemModelId();
        // With no item_model component there is no tree to check, so this result is cached
        // unconditionally.
        if (itemModelId == null) {
            ResolvedModelResult unresolved = traceCache.get(cacheKey);
            if (unresolved != null) {
                return unresolved;
            }
            ResolvedModelResult result = ResolvedModelResult.unresolved(
                    request.target(),
                    snapshot,
                    "Stack has no minecraft:item_model component"
            );
            traceCache.put(cacheKey, result);
            return result;
        }

        ItemDefinitionLoader.LoadedItemDefinition definition = definitionLoader.load(
                Minecraft.getInstance().getResourceManager(),
                itemModelId
        );
        // The identity-based visited set makes a node shared by several branches count once. A
        // missing asset means there is no tree and therefore no live refresh.
        boolean requiresLiveRefresh = definition.asset() != null && requiresLiveRefresh(definition.asset().model(), 0, Collections.newSetFromMap(new IdentityHashMap<>()));
        if (!requiresLiveRefresh) {
            ResolvedModelResult cached = traceCache.get(cacheKey);
            if (cached != null) {
                return cached;
            }
        }

        // Seeded with the loader's warnings. Both this list and steps are appended to by every
        // trace helper during the walk.
        List<String> warnings = new ArrayList<>(definition.warnings());
        List<TraceStep> steps = new ArrayList<>();

        if (definition.asset() == null) {
            // No candidate file at all yields MISSING_RESOURCE. Candidates that exist but produced
            // no asset yield UNRESOLVED. Custom here depends only on whether the model id's
            // namespace is "minecraft".
            ResolutionStatus status = definition.candidates().isEmpty() ? ResolutionStatus.MISSING_RESOURCE : ResolutionStatus.UNRESOLVED;
            ResolvedModelResult result = new ResolvedModelResult(
                    request.target(),
                    snapshot,
                    status,
                    !"minecraft".equals(itemModelId.getNamespace()),
                    false,
                    status == ResolutionStatus.MISSING_RESOURCE ? "missing" : "unresolved",
                    status == ResolutionStatus.MISSING_RESOURCE ? "missing" : "unresolved",
                    definition.winner(),
                    definition.candidates(),
                    itemModelId,
                    definition.resourcePath(),
                    List.copyOf(steps),
                    null,
                    null,
                    List.copyOf(warnings),
                    List.of()
            );
            if (!requiresLiveRefresh) {
                traceCache.put(cacheKey, result);
            }
            return result;
        }

        // Tracing starts at depth 0 with an empty, insertion-ordered set used to detect bundle
        // selected-item cycles.
        TraceOutcome outcome = traceNode(
                definition.asset().model(),
                definition.asset(),
                request,
                steps,
                warnings,
                0,
                new LinkedHashSet<>()
        );
        // Evaluated after tracing because it reads the plain or special model that the outcome
        // ended on.
        boolean custom = isCustom(request, definition, outcome);
        // A switch expression over the enum with no default, so a new ResolutionStatus constant
        // must be given a label here before this compiles. Only an exact resolution is split into
        // custom or vanilla.
        String resolvedForm = switch (outcome.status()) {
            case RESOLVED_EXACT -> custom ? "custom" : "vanilla";
            case SPECIAL_RENDER -> "special";
            case MISSING_RESOURCE -> "missing";
            case PARTIALLY_RESOLVED -> "partial";
            case UNRESOLVED -> "unresolved";
        };

        ResolvedModelResult result = new ResolvedModelResult(
                request.target(),
                snapshot,
                outcome.status(),
                custom,
                requiresLiveRefresh,
                resolvedForm,
                outcome.finalNodeType(),
                definition.winner(),
                definition.candidates(),
                itemModelId,
                definition.resourcePath(),
                List.copyOf(steps),
                outcome.plainModel(),
                outcome.specialModel(),
                List.copyOf(warnings),
                List.of()
        );
        // Live-dependent results are returned but never stored, since a later call with the same
        // key may evaluate differently.
        if (!requiresLiveRefresh) {
            traceCache.put(cacheKey, result);
        }
        return result;
    }

    /**
     * Empties all three collaborators, so the next resolve reloads definitions and model files
     * from scratch.
     */
    public void clear() {
        traceCache.clear();
        definitionLoader.clear();
        modelJsonRepository.clear();
    }

    /**
     * Dispatches one node to its type-specific helper. A null node gives UNRESOLVED, and exceeding
     * MAX_DEPTH gives PARTIALLY_RESOLVED. Each level catches its own exceptions, so a failure deep
     * in a branch becomes a PARTIALLY_RESOLVED "error" outcome for that node only, and the parent
     * (for example a composite) continues with its other children.
     */
    private TraceOutcome traceNode(
            ItemModel.Unbaked node,
            ClientItem clientItem,
            InspectionRequest request,
            List<TraceStep> steps,
            List<String> warnings,
            int depth,
            Set<String> bundleVisited
    ) {
        if (node == null) {
            steps.add(new TraceStep(depth, "unknown", "Encountered null item model node", List.of(), null));
            return new TraceOutcome(ResolutionStatus.UNRESOLVED, "unknown", null, null);
        }
        if (depth > MAX_DEPTH) {
            warnings.add("Item model recursion limit reached at depth " + depth);
            steps.add(new TraceStep(depth, node.getClass().getName(), "Aborted due to recursion limit", List.of(), null));
            return new TraceOutcome(ResolutionStatus.PARTIALLY_RESOLVED, "depth_limit", null, null);
        }

        try {
            // The checks are ordered, and a node takes the first type it matches. The bundle
            // selected-item check precedes the generic special wrapper check.
            if (node instanceof CuboidItemModelWrapper.Unbaked basic) {
                return traceBasicModel(basic, request, steps, warnings, depth);
            }
            if (node instanceof ConditionalItemModel.Unbaked conditional) {
                return traceCondition(conditional, clientItem, request, steps, warnings, depth, bundleVisited);
            }
            if (node instanceof SelectItemModel.Unbaked select) {
                return traceSelect(select, clientItem, request, steps, warnings, depth, bundleVisited);
            }
            if (node instanceof RangeSelectItemModel.Unbaked rangeDispatch) {
                return traceRangeDispatch(rangeDispatch, clientItem, request, steps, warnings, depth, bundleVisited);
            }
            if (node instanceof CompositeModel.Unbaked composite) {
                return traceComposite(composite, clientItem, request, steps, warnings, depth, bundleVisited);
            }
            if (node instanceof BundleSelectedItemSpecialRenderer.Unbaked bundleSelected) {
                return traceBundleSelected(bundleSelected, clientItem, request, steps, warnings, depth, bundleVisited);
            }
            if (node instanceof SpecialModelWrapper.Unbaked special) {
                return traceSpecial(special, request, steps, warnings, depth);
            }
            // An empty node counts as an exact resolution even though nothing is drawn.
            if (node instanceof EmptyModel.Unbaked) {
                steps.add(new TraceStep(depth, "minecraft:empty", "This node renders no model", List.of(), null));
                return new TraceOutcome(ResolutionStatus.RESOLVED_EXACT, "empty", null, null);
            }
        } catch (Exception e) {
            warnings.add("Failed to trace " + node.getClass().getName() + ": " + e.getMessage());
            steps.add(new TraceStep(depth, node.getClass().getName(), "Exception while tracing", List.of(e.toString()), null));
            return new TraceOutcome(ResolutionStatus.PARTIALLY_RESOLVED, "error", null, null);
        }

        // Reached by any node type not handled above, such as types added outside the vanilla set.
        // The trace still completes, but is marked partial.
        steps.add(new TraceStep(depth, node.getClass().getName(), "Unsupported item model type", List.of(), null));
        warnings.add("Unsupported item model type: " + node.getClass().getName());
        return new TraceOutcome(ResolutionStatus.PARTIALLY_RESOLVED, "unsupported", null, null);
    }

    /**
     * Handles a leaf pointing at one model file. The trace ends here, and the returned
     * ModelFileInfo becomes the outcome's plainModel, which isCustom later reads for its
     * namespace.
     */
    private TraceOutcome traceBasicModel(
            CuboidItemModelWrapper.Unbaked node,
            InspectionRequest request,
            List<TraceStep> steps,
            List<String> warnings,
            int depth
    ) {
        List<String> details = new ArrayList<>();
        details.add("Final model id: " + node.model());
        if (!node.tints().isEmpty()) {
            details.add("Tint sources: " + node.tints());
        }
        ModelFileInfo modelFileInfo = modelJsonRepository.inspect(Minecraft.getInstance().getResourceManager(), node.model());
        // The repository's warnings are surfaced only when the file is missing.
        if (modelFileInfo.missing()) {
            warnings.addAll(modelFileInfo.warnings());
        }
        steps.add(new TraceStep(depth, "minecraft:model", "Resolved plain model", details, null));
        // A missing model file is reported as MISSING_RESOURCE. Parent composites then fold that
        // into PARTIALLY_RESOLVED through combineStatus.
        ResolutionStatus status = modelFileInfo.missing() ? ResolutionStatus.MISSING_RESOURCE : ResolutionStatus.RESOLVED_EXACT;
        return new TraceOutcome(status, "model", modelFileInfo, null);
    }

    /**
     * Evaluates the boolean property once and follows exactly one branch. The branch not taken is
     * never traced, so its problems do not appear in the warnings.
     */
    private TraceOutcome traceCondition(
            ConditionalItemModel.Unbaked node,
            ClientItem clientItem,
            InspectionRequest request,
            List<TraceStep> steps,
            List<String> warnings,
            int depth,
            Set<String> bundleVisited
    ) {
        ConditionalItemModelProperty property = node.property();
        boolean value = evaluateBooleanProperty(property, request);
        List<String> details = new ArrayList<>();
        details.add("Property: " + PropertyIntrospector.booleanPropertyName(property));
        details.add("Value: " + value);
        details.addAll(PropertyIntrospector.propertyDetails(property, request));
        String branchLabel = value ? "on_true" : "on_false";
        steps.add(new TraceStep(depth, "minecraft:condition", "Evaluated boolean property", details, branchLabel));
        // The child's outcome is returned unchanged, so the final node type and model info come
        // from the leaf the branch reaches.
        return traceNode(value ? node.onTrue() : node.onFalse(), clientItem, request, steps, warnings, depth + 1, bundleVisited);
    }

    /**
     * Evaluates the select property, then compares it with every case value after passing each
     * value through the item's registry swapper. The loop does not stop at the first hit, so if
     * several case values equal the property value, the last one seen wins. caseMap keeps every
     * swapped key for the details line, and a later duplicate key overwrites an earlier model.
     */
    private TraceOutcome traceSelect(
            SelectItemModel.Unbaked node,
            ClientItem clientItem,
            InspectionRequest request,
            List<TraceStep> steps,
            List<String> warnings,
            int depth,
            Set<String> bundleVisited
    ) {
        SelectItemModel.UnbakedSwitch<?, ?> unbakedSwitch = node.unbakedSwitch();
        SelectItemModelProperty<?> property = unbakedSwitch.property();
        Object propertyValue = evaluateSelectProperty(property, request);
        Map<Object, ItemModel.Unbaked> caseMap = new LinkedHashMap<>();
        String matchedCase = null;
        ItemModel.Unbaked matchedModel = null;

        // Case values are collected in declaration order, which is the order the Cases detail line
        // lists them.
        for (SelectItemModel.SwitchCase switchCase : unbakedSwitch.cases()) {
            for (Object value : switchCase.values()) {
                Object key = swapCaseValue(clientItem, property, value, request);
                caseMap.put(key, switchCase.model());
                if (Objects.equals(key, propertyValue)) {
                    matchedCase = PropertyIntrospector.formatPropertyValue(value);
                    matchedModel = switchCase.model();
                }
            }
        }

        if (matchedModel == null && propertyValue != null) {
            matchedModel = caseMap.get(propertyValue);
        }

        List<String> details = new ArrayList<>();
        details.add("Property: " + PropertyIntrospector.selectPropertyName(property));
        details.add("Value: " + PropertyIntrospector.formatPropertyValue(propertyValue));
        details.add("Cases: " + caseMap.keySet().stream().map(PropertyIntrospector::formatPropertyValue).toList());
        details.addAll(PropertyIntrospector.propertyDetails(property, request));
        // The branch label records the unswapped case value as written in the definition, not its
        // swapped form.
        String branch = matchedModel != null ? "case=" + matchedCase : node.fallback().isPresent() ? "fallback" : "no_match";
        steps.add(new TraceStep(depth, "minecraft:select", "Evaluated select property", details, branch));

        if (matchedModel != null) {
            return traceNode(matchedModel, clientItem, request, steps, warnings, depth + 1, bundleVisited);
        }
        if (node.fallback().isPresent()) {
            return traceNode(node.fallback().get(), clientItem, request, steps, warnings, depth + 1, bundleVisited);
        }
        // Without a match or fallback the trace stops here as UNRESOLVED, with no model info.
        warnings.add("Select node had no matching case and no fallback");
        return new TraceOutcome(ResolutionStatus.UNRESOLVED, "select", null, null);
    }

    /**
     * Picks the entry with the greatest threshold that is at or below raw value times scale.
     * Entries need not be sorted. Example: thresholds [0, 0.5, 1], raw 0.3, scale 2 gives 0.6,
     * which selects 0.5. Because of the >= comparison, among equal thresholds the later entry
     * wins.
     */
    private TraceOutcome traceRangeDispatch(
            RangeSelectItemModel.Unbaked node,
            ClientItem clientItem,
            InspectionRequest request,
            List<TraceStep> steps,
            List<String> warnings,
            int depth,
            Set<String> bundleVisited
    ) {
        RangeSelectItemModelProperty property = node.property();
        float rawValue = evaluateNumericProperty(property, request);
        float scaledValue = rawValue * node.scale();
        RangeSelectItemModel.Entry chosenEntry = null;
        for (RangeSelectItemModel.Entry entry : node.entries()) {
            // Any comparison with NaN is false, so a NaN value leaves chosenEntry null. That case
            // is reported separately below.
            if (entry.threshold() <= scaledValue && (chosenEntry == null || entry.threshold() >= chosenEntry.threshold())) {
                chosenEntry = entry;
            }
        }

        List<String> details = new ArrayList<>();
        details.add("Property: " + PropertyIntrospector.numericPropertyName(property));
        details.add("Raw value: " + rawValue);
        details.add("Scale: " + node.scale());
        details.add("Scaled value: " + scaledValue);
        details.add("Thresholds: " + node.entries().stream().map(RangeSelectItemModel.Entry::threshold).toList());
        details.addAll(PropertyIntrospector.propertyDetails(property, request));

        // NaN comes from evaluateNumericProperty when no usable get method was found or invocation
        // failed. It is checked first, so the step text distinguishes it from an ordinary value
        // below every threshold.
        if (Float.isNaN(scaledValue)) {
            steps.add(new TraceStep(depth, "minecraft:range_dispatch", "Numeric value resolved to NaN", details, node.fallback().isPresent() ? "fallback" : "none"));
            if (node.fallback().isPresent()) {
                return traceNode(node.fallback().get(), clientItem, request, steps, warnings, depth + 1, bundleVisited);
            }
            return new TraceOutcome(ResolutionStatus.UNRESOLVED, "range_dispatch", null, null);
        }

        if (chosenEntry != null) {
            steps.add(new TraceStep(depth, "minecraft:range_dispatch", "Selected greatest threshold <= value", details, "threshold=" + chosenEntry.threshold()));
            return traceNode(chosenEntry.model(), clientItem, request, steps, warnings, depth + 1, bundleVisited);
        }

        steps.add(new TraceStep(depth, "minecraft:range_dispatch", "No threshold matched", details, node.fallback().isPresent() ? "fallback" : "none"));
        if (node.fallback().isPresent()) {
            return traceNode(node.fallback().get(), clientItem, request, steps, warnings, depth + 1, bundleVisited);
        }
        return new TraceOutcome(ResolutionStatus.UNRESOLVED, "range_dispatch", null, null);
    }

    /**
     * Custom model data is read straight from the component: the float at the property's index, or
     * 0 when the component or the entry is absent. Any other property is called through its public
     * four-argument get method, and the first call that returns a Number is used. NaN signals that
     * no result was obtained.
     */
    private static float evaluateNumericProperty(RangeSelectItemModelProperty property, InspectionRequest request) {
        if (property instanceof CustomModelDataProperty customModelData) {
            CustomModelData component = request.stack().get(DataComponents.CUSTOM_MODEL_DATA);
            Float value = component == null ? null : component.getFloat(customModelData.index());
            return value == null ? 0.0F : value;
        }
        try {
            for (Method method : property.getClass().getMethods()) {
                if (!"get".equals(method.getName()) || method.getParameterCount() != 4) {
                    continue;
                }
                // The third parameter's type decides which context object the method can accept.
                Class<?> contextType = method.getParameterTypes()[2];
                // The player is preferred when it fits the parameter type. Otherwise the held-item
                // context is tried, and a method accepting neither is skipped.
                Object context = contextType.isInstance(request.player()) ? request.player() : request.heldItemContext();
                if (context == null || !contextType.isInstance(context)) {
                    continue;
                }
                Object value = method.invoke(property, request.stack(), request.world(), context, request.seed());
                if (value instanceof Number number) {
                    return number.floatValue();
                }
            }
            return Float.NaN;
        } catch (ReflectiveOperationException e) {
            ModelInspectorClient.LOGGER.debug("Failed to evaluate numeric item model property {}", property.getClass().getName(), e);
            return Float.NaN;
        }
    }

    /**
     * Custom model data reads the flag at the property's index, and absence counts as false. Other
     * properties are invoked reflectively through a five-argument get whose last parameter must
     * accept the display context. A null display context never matches, so the result falls back
     * to false, as it does on any reflective failure.
     */
    private static boolean evaluateBooleanProperty(ConditionalItemModelProperty property, InspectionRequest request) {
        if (property instanceof net.minecraft.client.renderer.item.properties.conditional.CustomModelDataProperty customModelData) {
            CustomModelData component = request.stack().get(DataComponents.CUSTOM_MODEL_DATA);
            Boolean value = component == null ? null : component.getBoolean(customModelData.index());
            return Boolean.TRUE.equals(value);
        }
        try {
            for (Method method : property.getClass().getMethods()) {
                if (!"get".equals(method.getName()) || method.getParameterCount() != 5) {
                    continue;
                }
                Class<?> contextType = method.getParameterTypes()[4];
                if (!contextType.isInstance(request.displayContext())) {
                    continue;
                }
                Object value = method.invoke(property, request.stack(), request.world(), request.player(), request.seed(), request.displayContext());
                // A method returning anything other than a Boolean is passed over, and the search
                // continues with the next candidate.
                if (value instanceof Boolean result) {
                    return result;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            ModelInspectorClient.LOGGER.debug("Failed to evaluate boolean item model property {}", property.getClass().getName(), e);
            return false;
        }
    }

    /**
     * Custom model data yields the string at the property's index, or null without the component.
     * Otherwise the first five-argument get accepting the display context is invoked, and its
     * return value is used as is, even when it is null. A null value can only match through the
     * case loop in traceSelect, never through the later caseMap lookup.
     */
    private static Object evaluateSelectProperty(SelectItemModelProperty<?> property, InspectionRequest request) {
        if (property instanceof net.minecraft.client.renderer.item.properties.select.CustomModelDataProperty customModelData) {
            CustomModelData component = request.stack().get(DataComponents.CUSTOM_MODEL_DATA);
            return component == null ? null : component.getString(customModelData.index());
        }
        try {
            for (Method method : property.getClass().getMethods()) {
                if (!"get".equals(method.getName()) || method.getParameterCount() != 5) {
                    continue;
                }
                Class<?> contextType = method.getParameterTypes()[4];
                if (!contextType.isInstance(request.displayContext())) {
                    continue;
                }
                return method.invoke(property, request.stack(), request.world(), request.player(), request.seed(), request.displayContext());
            }
            return null;
        } catch (ReflectiveOperationException e) {
            ModelInspectorClient.LOGGER.debug("Failed to evaluate select item model property {}", property.getClass().getName(), e);
            return null;
        }
    }

    /**
     * Traces every child in order. Each child's steps sit under a marker step one level deeper.
     * Statuses are folded through combineStatus, so an empty list stays RESOLVED_EXACT. The
     * composite reports no plain or special model of its own, so isCustom judges a composite only
     * by its item model id and winning pack.
     */
    private TraceOutcome traceComposite(
            CompositeModel.Unbaked node,
            ClientItem clientItem,
            InspectionRequest request,
            List<TraceStep> steps,
            List<String> warnings,
            int depth,
            Set<String> bundleVisited
    ) {
        steps.add(new TraceStep(depth, "minecraft:composite", "Rendering " + node.models().size() + " child models", List.of(), null));
        ResolutionStatus status = ResolutionStatus.RESOLVED_EXACT;
        for (int i = 0; i < node.models().size(); i++) {
            steps.add(new TraceStep(depth + 1, "minecraft:composite_child", "Child #" + i, List.of(), null));
            TraceOutcome child = traceNode(node.models().get(i), clientItem, request, steps, warnings, depth + 2, bundleVisited);
            status = combineStatus(status, child.status());
        }
        return new TraceOutcome(status, "composite", null, null);
    }

    /**
     * Follows the item selected inside a bundle by loading that item's own definition and tracing
     * it with the selected stack substituted into the request. An empty selection resolves exactly
     * with nothing to draw.
     */
    private TraceOutcome traceBundleSelected(
            BundleSelectedItemSpecialRenderer.Unbaked node,
            ClientItem clientItem,
            InspectionRequest request,
            List<TraceStep> steps,
            List<String> warnings,
            int depth,
            Set<String> bundleVisited
    ) {
        // The bundle's selected entry is turned into a stack so that its components and item model
        // can be read like any other stack.
        ItemStack selectedStack = BundleItem.getSelectedItem(request.stack()).create();
        List<String> details = new ArrayList<>();
        details.add("Selected stack: " + (selectedStack.isEmpty() ? "<empty>" : BuiltInRegistries.ITEM.getKey(selectedStack.getItem())));
        steps.add(new TraceStep(depth, "minecraft:bundle_selected_item", "Delegates to the selected bundle entry", details, null));
        if (selectedStack.isEmpty()) {
            return new TraceOutcome(ResolutionStatus.RESOLVED_EXACT, "bundle_selected_item", null, null);
        }

        Identifier selectedItemModel = selectedStack.get(DataComponents.ITEM_MODEL);
        if (selectedItemModel == null) {
            warnings.add("Bundle selected item has no minecraft:item_model");
            return new TraceOutcome(ResolutionStatus.UNRESOLVED, "bundle_selected_item", null, null);
        }

        // The visit key pairs the model id with the component hash. Two stacks sharing a model but
        // differing in components are therefore treated as distinct steps in the chain.
        String visitKey = selectedItemModel + "::" + selectedStack.getComponents().hashCode();
        // Set.add returns false when the key is already on the current chain, which ends the loop
        // as partial instead of recursing forever.
        if (!bundleVisited.add(visitKey)) {
            warnings.add("Detected recursive bundle selected-item chain at " + selectedItemModel);
            return new TraceOutcome(ResolutionStatus.PARTIALLY_RESOLVED, "bundle_selected_item", null, null);
        }

        // Only the stack changes. Target, world, player, context, arm and seed carry over, so
        // properties evaluate for the selected item under the same hand and view.
        InspectionRequest delegatedRequest = new InspectionRequest(
                selectedStack,
                request.target(),
                request.world(),
                request.player(),
                request.heldItemContext(),
                request.displayContext(),
                request.mainArm(),
                request.seed()
        );
        ItemDefinitionLoader.LoadedItemDefinition nested = definitionLoader.load(Minecraft.getInstance().getResourceManager(), selectedItemModel);
        warnings.addAll(nested.warnings());
        steps.add(new TraceStep(depth + 1, "minecraft:item_model", "Nested selected stack item_model", List.of(selectedItemModel.toString()), null));
        // The nested asset is passed as the ClientItem, so select cases inside it use the nested
        // item's registry swapper.
        TraceOutcome nestedOutcome = nested.asset() == null
                ? new TraceOutcome(ResolutionStatus.UNRESOLVED, "bundle_selected_item", null, null)
                : traceNode(nested.asset().model(), nested.asset(), delegatedRequest, steps, warnings, depth + 2, bundleVisited);
        // Removing the key after tracing limits cycle detection to the current path. The same
        // selected item can then appear again in a sibling composite branch.
        bundleVisited.remove(visitKey);
        return nestedOutcome;
    }

    /**
     * Ends the trace at a special renderer and records its class and record components as strings.
     * The base model, when present, is mapped to the usual file location, for example
     * minecraft:item/chest becomes minecraft:models/item/chest.json. That location is only a guess
     * and is not checked for existence here.
     */
    private TraceOutcome traceSpecial(
            SpecialModelWrapper.Unbaked node,
            InspectionRequest request,
            List<TraceStep> steps,
            List<String> warnings,
            int depth
    ) {
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("special_type", node.specialModel().getClass().getName());
        ReflectionHelper.describeRecord(node.specialModel()).forEach((key, value) -> properties.put(key, String.valueOf(value)));
        Identifier baseGuess = node.base() == null ? null : Identifier.fromNamespaceAndPath(node.base().getNamespace(), "models/" + node.base().getPath() + ".json");
        SpecialModelInfo specialModelInfo = new SpecialModelInfo(
                node.specialModel().getClass().getName(),
                node.base(),
                baseGuess,
                Map.copyOf(properties),
                List.of()
        );

        List<String> details = new ArrayList<>();
        details.add("Special renderer: " + node.specialModel().getClass().getName());
        if (node.base() != null) {
            details.add("Base model: " + node.base());
        }
        steps.add(new TraceStep(depth, "minecraft:special", "Resolved special render path", details, null));
        return new TraceOutcome(ResolutionStatus.SPECIAL_RENDER, "special", null, specialModelInfo);
    }

    /**
     * Any missing, unresolved or partial input makes the result PARTIALLY_RESOLVED. Otherwise it
     * is RESOLVED_EXACT, so SPECIAL_RENDER children are absorbed. Example: RESOLVED_EXACT with
     * MISSING_RESOURCE gives PARTIALLY_RESOLVED. A composite therefore never reports
     * MISSING_RESOURCE or SPECIAL_RENDER itself.
     */
    private static ResolutionStatus combineStatus(ResolutionStatus first, ResolutionStatus second) {
        if (first == ResolutionStatus.MISSING_RESOURCE || second == ResolutionStatus.MISSING_RESOURCE) {
            return ResolutionStatus.PARTIALLY_RESOLVED;
        }
        if (first == ResolutionStatus.UNRESOLVED || second == ResolutionStatus.UNRESOLVED) {
            return ResolutionStatus.PARTIALLY_RESOLVED;
        }
        if (first == ResolutionStatus.PARTIALLY_RESOLVED || second == ResolutionStatus.PARTIALLY_RESOLVED) {
            return ResolutionStatus.PARTIALLY_RESOLVED;
        }
        if (first == ResolutionStatus.SPECIAL_RENDER || second == ResolutionStatus.SPECIAL_RENDER) {
            return ResolutionStatus.RESOLVED_EXACT;
        }
        return ResolutionStatus.RESOLVED_EXACT;
    }

    // Case values are passed through the item's registry swapper (when available) so they compare against live values.
    private static Object swapCaseValue(ClientItem clientItem, SelectItemModelProperty<?> property, Object value, InspectionRequest request) {
        // Without a swapper or a world, there is no registry access to swap against, so the raw
        // case value is compared directly.
        Object swapper = registrySwapper(clientItem);
        if (swapper == null || request.world() == null) {
            return value;
        }
        try {
            return swapCaseValueTyped(swapper, property, value, request.world().registryAccess());
        } catch (Exception e) {
            ModelInspectorClient.LOGGER.debug("Failed to swap select-case context for {}", value, e);
            return value;
        }
    }

    /**
     * Calls valueCodec on the property, passes that codec with the value and registries to the
     * swapper's swapContext, then calls result() on what comes back. A present Optional supplies
     * the swapped value, and anything else keeps the original. The casts to T are unchecked under
     * erasure, so a mismatched value type only fails inside swapContext.
     */
    private static <T> Object swapCaseValueTyped(
            Object swapper,
            SelectItemModelProperty<?> property,
            Object value,
            HolderLookup.Provider registryAccess
    ) throws ReflectiveOperationException {
        @SuppressWarnings("unchecked")
        SelectItemModelProperty<T> typedProperty = (SelectItemModelProperty<T>) property;
        T typedValue = (T) value;
        // Looked up by name among public methods. If the method is absent, NoSuchMethodException
        // is raised, and swapCaseValue handles it.
        Object codec = typedProperty.getClass().getMethod("valueCodec").invoke(typedProperty);
        Object swapResult = swapper.getClass()
                .getMethod("swapContext", Codec.class, Object.class, HolderLookup.Provider.class)
                .invoke(swapper, codec, typedValue, registryAccess);
        Object result = swapResult.getClass().getMethod("result").invoke(swapResult);
        if (result instanceof Optional<?> optional && optional.isPresent()) {
            return optional.get();
        }
        return typedValue;
    }

    /**
     * Returns null when ClientItem exposes no public registrySwapper method, which turns case
     * swapping off for that item.
     */
    private static Object registrySwapper(ClientItem clientItem) {
        try {
            return clientItem.getClass().getMethod("registrySwapper").invoke(clientItem);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Reports custom when the item model id's namespace is not minecraft, the winning pack id is
     * not "vanilla", the final plain model lies outside minecraft, or a special renderer's base
     * model does. resolve only calls this after confirming the stack has an item_model, so the id
     * read here is non-null.
     */
    private static boolean isCustom(InspectionRequest request, ItemDefinitionLoader.LoadedItemDefinition definition, TraceOutcome outcome) {
        Identifier itemModelId = request.stack().get(DataComponents.ITEM_MODEL);
        if (!"minecraft".equals(itemModelId.getNamespace())) {
            return true;
        }
        if (definition.winner() != null && !"vanilla".equals(definition.winner().packId())) {
            return true;
        }
        if (outcome.plainModel() != null && !"minecraft".equals(outcome.plainModel().modelId().getNamespace())) {
            return true;
        }
        return outcome.specialModel() != null && outcome.specialModel().baseModelId() != null
                && !"minecraft".equals(outcome.specialModel().baseModelId().getNamespace());
    }

    /**
     * Answers whether a trace may change under the same cache key. Leaves are static, and a bundle
     * selected-item node is always live. Branching nodes are live if their property is dynamic or
     * any reachable child is, and unrecognised node types count as live. A revisited node returns
     * false, which is harmless because every caller returns true at the first true it sees.
     */
    private static boolean requiresLiveRefresh(ItemModel.Unbaked node, int depth, Set<ItemModel.Unbaked> visited) {
        if (node == null || depth > MAX_DEPTH || !visited.add(node)) {
            return false;
        }
        if (node instanceof CuboidItemModelWrapper.Unbaked || node instanceof EmptyModel.Unbaked || node instanceof SpecialModelWrapper.Unbaked) {
            return false;
        }
        if (node instanceof BundleSelectedItemSpecialRenderer.Unbaked) {
            return true;
        }
        if (node instanceof ConditionalItemModel.Unbaked conditional) {
            return isDynamicBooleanProperty(conditional.property())
                    || requiresLiveRefresh(conditional.onTrue(), depth + 1, visited)
                    || requiresLiveRefresh(conditional.onFalse(), depth + 1, visited);
        }
        if (node instanceof SelectItemModel.Unbaked select) {
            if (isDynamicSelectProperty(select.unbakedSwitch().property())) {
                return true;
            }
            for (SelectItemModel.SwitchCase switchCase : select.unbakedSwitch().cases()) {
                if (requiresLiveRefresh(switchCase.model(), depth + 1, visited)) {
                    return true;
                }
            }
            return select.fallback().isPresent() && requiresLiveRefresh(select.fallback().get(), depth + 1, visited);
        }
        if (node instanceof RangeSelectItemModel.Unbaked rangeDispatch) {
            if (isDynamicNumericProperty(rangeDispatch.property())) {
                return true;
            }
            for (RangeSelectItemModel.Entry entry : rangeDispatch.entries()) {
                if (requiresLiveRefresh(entry.model(), depth + 1, visited)) {
                    return true;
                }
            }
            return rangeDispatch.fallback().isPresent() && requiresLiveRefresh(rangeDispatch.fallback().get(), depth + 1, visited);
        }
        if (node instanceof CompositeModel.Unbaked composite) {
            for (ItemModel.Unbaked child : composite.models()) {
                if (requiresLiveRefresh(child, depth + 1, visited)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Properties decided by stack components or damage are static because the cache key already
     * carries the component hash and damage value. Player or view state is dynamic, and so is any
     * property not listed. The explicit dynamic list and the fallthrough give the same answer.
     */
    private static boolean isDynamicBooleanProperty(ConditionalItemModelProperty property) {
        if (property instanceof Broken
                || property instanceof BundleHasSelectedItem
                || isClassNamed(property, "net.minecraft.client.renderer.item.properties.conditional.ComponentMatches")
                || property instanceof net.minecraft.client.renderer.item.properties.conditional.CustomModelDataProperty
                || property instanceof Damaged
                || property instanceof HasComponent) {
            return false;
        }
        if (property instanceof IsCarried
                || property instanceof ExtendedView
                || property instanceof FishingRodCast
                || property instanceof IsKeybindDown
                || property instanceof IsSelected
                || property instanceof IsUsingItem
                || property instanceof IsViewEntity) {
            return true;
        }
        return true;
    }

    /**
     * Count, damage, bundle fullness and custom model data derive from the stack and are static.
     * Time, angles, cooldowns and use or pull progress are dynamic, as is anything unlisted.
     */
    private static boolean isDynamicNumericProperty(RangeSelectItemModelProperty property) {
        if (property instanceof BundleFullness
                || property instanceof Count
                || property instanceof CustomModelDataProperty
                || property instanceof Damage) {
            return false;
        }
        if (property instanceof CompassAngle
                || property instanceof Cooldown
                || property instanceof CrossbowPull
                || property instanceof Time
                || property instanceof UseCycle
                || property instanceof UseDuration) {
            return true;
        }
        return true;
    }

    /**
     * Display context and main hand are static because both are part of the cache key, and the
     * rest of this list reads stack contents. Local time and any unlisted property force a live
     * refresh.
     */
    private static boolean isDynamicSelectProperty(SelectItemModelProperty<?> property) {
        if (property instanceof Charge
                || isClassNamed(property, "net.minecraft.client.renderer.item.properties.select.ComponentContents")
                || property instanceof ContextDimension
                || property instanceof net.minecraft.client.renderer.item.properties.select.CustomModelDataProperty
                || property instanceof DisplayContext
                || property instanceof ItemBlockState
                || property instanceof MainHand
                || property instanceof TrimMaterialProperty) {
            return false;
        }
        if (property instanceof LocalTime) {
            return true;
        }
        return true;
    }

    /**
     * Compares the exact runtime class name, so subclasses do not match. A null value gives false.
     */
    private static boolean isClassNamed(Object value, String className) {
        return value != null && value.getClass().getName().equals(className);
    }

    /**
     * Flattens the stack and request into display-ready fields. The component hash is rendered in
     * hex, the same hash the cache key uses. The broken flag needs a positive max damage and
     * damage at or above it, for example 250 of 250.
     */
    private static StackDebugSnapshot buildSnapshot(InspectionRequest request) {
        CustomModelData customModelData = request.stack().get(DataComponents.CUSTOM_MODEL_DATA);
        ArmorTrim trim = request.stack().get(DataComponents.TRIM);
        // True only when the player is using an item with the same hand the inspected target maps
        // to.
        boolean usingItemHand = request.player() != null && request.player().isUsingItem()
                && request.player().getUsedItemHand() == handFor(request.target());
        return new StackDebugSnapshot(
                BuiltInRegistries.ITEM.getKey(request.stack().getItem()),
                request.stack().getHoverName().getString(),
                request.stack().getCount(),
                request.stack().getDamageValue(),
                request.stack().getMaxDamage(),
                request.stack().get(DataComponents.ITEM_MODEL),
                PropertyIntrospector.formatCustomModelData(customModelData),
                PropertyIntrospector.formatPropertyValue(request.stack().get(DataComponents.CUSTOM_NAME)),
                PropertyIntrospector.formatPropertyValue(request.stack().get(DataComponents.ITEM_NAME)),
                String.valueOf(request.stack().get(DataComponents.DYED_COLOR)),
                trim == null ? "<none>" : trim.toString(),
                String.valueOf(request.stack().get(DataComponents.BUNDLE_CONTENTS)),
                String.valueOf(request.stack().get(DataComponents.CHARGED_PROJECTILES)),
                String.valueOf(request.stack().get(DataComponents.MAP_ID)),
                request.stack().get(DataComponents.ENCHANTMENTS) == null
                        ? List.of()
                        : List.of(String.valueOf(request.stack().get(DataComponents.ENCHANTMENTS))),
                Integer.toHexString(request.stack().getComponents().hashCode()),
                request.target(),
                request.mainArm(),
                request.displayContext(),
                request.target() == InspectionTarget.MAIN_HAND,
                usingItemHand,
                request.stack().isDamaged(),
                request.stack().getMaxDamage() > 0 && request.stack().getDamageValue() >= request.stack().getMaxDamage()
        );
    }

    /**
     * Every target other than MAIN_HAND maps to the off hand.
     */
    private static InteractionHand handFor(InspectionTarget target) {
        return target == InspectionTarget.MAIN_HAND ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }

    /**
     * Carries a status, a label for the node that ended the trace, and at most one of plain-model
     * info or special-model info, since each leaf helper sets only one of them. Branching helpers
     * pass their child's outcome through unchanged.
     */
    private record TraceOutcome(
            ResolutionStatus status,
            String finalNodeType,
            ModelFileInfo plainModel,
            SpecialModelInfo specialModel
    ) {
    }
}
