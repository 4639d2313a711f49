/*
 * Turns item model property objects into readable names and detail lines for an inspected item
 * stack. The three name methods map known conditional, numeric and select property classes to
 * their JSON type ids and fall back to the class name; two component-based classes are matched by
 * exact class-name strings rather than by type. propertyDetails lists a property's record fields
 * through ReflectionHelper, then adds what the property would read from the request's stack.
 * formatPropertyValue is the shared recursive formatter and shortens long collections to six
 * elements.
 */
package dev.ilove.modelopener.client.resolve;

import dev.ilove.modelopener.client.model.InspectionRequest;
import dev.ilove.modelopener.client.util.ReflectionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.item.properties.conditional.Broken;
import net.minecraft.client.renderer.item.properties.conditional.BundleHasSelectedItem;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.client.renderer.item.properties.conditional.CustomModelDataProperty;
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
import net.minecraft.client.renderer.item.properties.numeric.Damage;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.client.renderer.item.properties.numeric.Time;
import net.minecraft.client.renderer.item.properties.numeric.UseCycle;
import net.minecraft.client.renderer.item.properties.numeric.UseDuration;
import net.minecraft.client.renderer.item.properties.select.Charge;
import net.minecraft.client.renderer.item.properties.select.ContextDimension;
import net.minecraft.client.renderer.item.properties.select.ContextEntityType;
import net.minecraft.client.renderer.item.properties.select.DisplayContext;
import net.minecraft.client.renderer.item.properties.select.ItemBlockState;
import net.minecraft.client.renderer.item.properties.select.LocalTime;
import net.minecraft.client.renderer.item.properties.select.MainHand;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;
import net.minecraft.client.renderer.item.properties.select.TrimMaterialProperty;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

public final class PropertyIntrospector {
    private PropertyIntrospector() {
    }

    public static String booleanPropertyName(ConditionalItemModelProperty property) {
        // This is compared against getClass().getName(), so only that exact class matches, not
        // subclasses, and the check runs before the type switch.
        if (isClassNamed(property, "net.minecraft.client.renderer.item.properties.conditional.ComponentMatches")) {
            return "minecraft:component";
        }

        // Each default case returns the fully qualified class name of an unlisted implementation.
        // The "(flag)", "(float)" and "(string)" suffixes tell apart the three
        // CustomModelDataProperty classes.
        return switch (property) {
            case Broken ignored -> "minecraft:broken";
            case BundleHasSelectedItem ignored -> "minecraft:bundle_has_selected_item";
            case IsCarried ignored -> "minecraft:carried";
            case CustomModelDataProperty ignored -> "minecraft:custom_model_data(flag)";
            case Damaged ignored -> "minecraft:damaged";
            case ExtendedView ignored -> "minecraft:extended_view";
            case FishingRodCast ignored -> "minecraft:fishing_rod_cast";
            case HasComponent ignored -> "minecraft:has_component";
            case IsKeybindDown ignored -> "minecraft:keybind_down";
            case IsSelected ignored -> "minecraft:selected";
            case IsUsingItem ignored -> "minecraft:using_item";
            case IsViewEntity ignored -> "minecraft:view_entity";
            default -> property.getClass().getName();
        };
    }

    public static String numericPropertyName(RangeSelectItemModelProperty property) {
        return switch (property) {
            case BundleFullness ignored -> "minecraft:bundle_fullness";
            case CompassAngle ignored -> "minecraft:compass";
            case Cooldown ignored -> "minecraft:cooldown";
            case Count ignored -> "minecraft:count";
            case CrossbowPull ignored -> "minecraft:crossbow_pull";
            // This is fully qualified because the simple name CustomModelDataProperty refers to
            // the imported conditional class.
            case net.minecraft.client.renderer.item.properties.numeric.CustomModelDataProperty ignored -> "minecraft:custom_model_data(float)";
            case Damage ignored -> "minecraft:damage";
            case Time ignored -> "minecraft:time";
            case UseCycle ignored -> "minecraft:use_cycle";
            case UseDuration ignored -> "minecraft:use_duration";
            default -> property.getClass().getName();
        };
    }

    public static String selectPropertyName(SelectItemModelProperty<?> property) {
        if (isClassNamed(property, "net.minecraft.client.renderer.item.properties.select.ComponentContents")) {
            return "minecraft:component";
        }

        return switch (property) {
            case Charge ignored -> "minecraft:charge_type";
            case ContextDimension ignored -> "minecraft:context_dimension";
            case ContextEntityType ignored -> "minecraft:context_entity_type";
            case net.minecraft.client.renderer.item.properties.select.CustomModelDataProperty ignored -> "minecraft:custom_model_data(string)";
            case DisplayContext ignored -> "minecraft:display_context";
            case ItemBlockState ignored -> "minecraft:block_state";
            case LocalTime ignored -> "minecraft:local_time";
            case MainHand ignored -> "minecraft:main_hand";
            case TrimMaterialProperty ignored -> "minecraft:trim_material";
            default -> property.getClass().getName();
        };
    }

    /**
     * Each entry from describeRecord becomes a line with its key capitalized, e.g. "index" with 0
     * becomes "Index: 0". At most one branch then adds lines read from the stack; the branches are
     * tried in order. The custom model data branches call request.stack() directly, so request
     * must be non-null there.
     */
    public static List<String> propertyDetails(Object property, InspectionRequest request) {
        List<String> lines = new ArrayList<>();

        for (Map.Entry<String, Object> entry : ReflectionHelper.describeRecord(property).entrySet()) {
            lines.add(capitalize(entry.getKey()) + ": " + formatPropertyValue(entry.getValue()));
        }

        if (property instanceof HasComponent hasComponent) {
            lines.add("Component type: " + componentId(hasComponent.componentType()));
            lines.add("Read component: " + componentValueSummary(hasComponent.componentType(), request));
        } else if (isClassNamed(property, "net.minecraft.client.renderer.item.properties.select.ComponentContents")) {
            DataComponentType<?> type = ReflectionHelper.invokeNoArgs(property, "componentType")
                    .filter(DataComponentType.class::isInstance)
                    .map(DataComponentType.class::cast)
                    .orElse(null);
            lines.add("Component type: " + componentId(type));
            lines.add("Read component: " + componentValueSummary(type, request));
        } else if (isClassNamed(property, "net.minecraft.client.renderer.item.properties.conditional.ComponentMatches")) {
            // The predicate wrapper is read first, then its own type() and predicate() accessors,
            // each through reflection.
            Object predicate = ReflectionHelper.invokeNoArgs(property, "predicate").orElse(null);
            Object predicateType = ReflectionHelper.invokeNoArgs(predicate, "type").orElse(null);
            Object predicateValue = ReflectionHelper.invokeNoArgs(predicate, "predicate").orElse(null);
            lines.add("Predicate type: " + (predicateType == null ? "<none>" : predicateType.getClass().getName()));
            lines.add("Predicate: " + formatPropertyValue(predicateValue));
            // The component lines are added only when the predicate exposes a type() that is a
            // DataComponentType.
            DataComponentType<?> type = extractPredicateComponentType(predicateValue);
            if (type != null) {
                lines.add("Predicate component: " + componentId(type));
                lines.add("Read component: " + componentValueSummary(type, request));
            }
        } else if (property instanceof net.minecraft.client.renderer.item.properties.numeric.CustomModelDataProperty customModelDataProperty) {
            CustomModelData customModelData = request.stack().get(DataComponents.CUSTOM_MODEL_DATA);
            // When the stack has no custom model data, this prints "null"; e.g. index 2 gives
            // "Read floats[2]: null".
            lines.add("Read floats[" + customModelDataProperty.index() + "]: " + (customModelData == null ? null : customModelData.getFloat(customModelDataProperty.index())));
        } else if (property instanceof CustomModelDataProperty customModelDataProperty) {
            CustomModelData customModelData = request.stack().get(DataComponents.CUSTOM_MODEL_DATA);
            lines.add("Read flags[" + customModelDataProperty.index() + "]: " + (customModelData == null ? null : customModelData.getBoolean(customModelDataProperty.index())));
        } else if (property instanceof net.minecraft.client.renderer.item.properties.select.CustomModelDataProperty customModelDataProperty) {
            CustomModelData customModelData = request.stack().get(DataComponents.CUSTOM_MODEL_DATA);
            lines.add("Read strings[" + customModelDataProperty.index() + "]: " + (customModelData == null ? null : customModelData.getString(customModelDataProperty.index())));
        }

        return lines;
    }

    public static String formatCustomModelData(CustomModelData customModelData) {
        if (customModelData == null) {
            return "<none>";
        }

        return "floats=" + customModelData.floats()
                + ", flags=" + customModelData.flags()
                + ", strings=" + customModelData.strings()
                + ", colors=" + customModelData.colors();
    }

    public static String componentValueSummary(DataComponentType<?> type, InspectionRequest request) {
        if (type == null || request == null) {
            return "<none>";
        }

        Object value = getComponentValue(request, type);
        return value == null ? "<absent>" : formatPropertyValue(value);
    }

    public static String componentId(DataComponentType<?> type) {
        if (type == null) {
            return "<none>";
        }
        // String.valueOf turns a type with no registry key into "null" instead of throwing.
        return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
    }

    /**
     * The checks run in order, and nested values recurse through this method. List is tested
     * before Iterable so that its size can feed the total suffix. Anything else is shown as a
     * record when describeRecord returns entries; otherwise its toString is used.
     */
    public static String formatPropertyValue(Object value) {
        if (value == null) {
            return "<none>";
        }

        if (value instanceof DataComponentType<?> componentType) {
            return componentId(componentType);
        }

        if (value instanceof Component component) {
            return "\"" + component.getString() + "\"";
        }

        if (value instanceof Identifier identifier) {
            return identifier.toString();
        }

        if (value instanceof ItemStack itemStack) {
            // Three diamonds print as "minecraft:diamond x3".
            return BuiltInRegistries.ITEM.getKey(itemStack.getItem()) + " x" + itemStack.getCount();
        }

        if (value instanceof Optional<?> optional) {
            return optional.map(PropertyIntrospector::formatPropertyValue).orElse("<empty>");
        }

        if (value instanceof List<?> list) {
            return formatIterable(list.iterator(), list.size());
        }

        if (value instanceof Iterable<?> iterable) {
            return formatIterable(iterable.iterator(), -1);
        }

        if (value instanceof Map<?, ?> map) {
            List<String> entries = new ArrayList<>();
            int count = 0;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // The post-increment shows the first six entries, and the seventh adds "..." and
                // stops; maps get no total suffix.
                if (count++ >= 6) {
                    entries.add("...");
                    break;
                }
                entries.add(formatPropertyValue(entry.getKey()) + "=" + formatPropertyValue(entry.getValue()));
            }
            return "{" + String.join(", ", entries) + "}";
        }

        Map<String, Object> record = ReflectionHelper.describeRecord(value);
        if (!record.isEmpty()) {
            List<String> entries = new ArrayList<>();
            for (Map.Entry<String, Object> entry : record.entrySet()) {
                entries.add(entry.getKey() + "=" + formatPropertyValue(entry.getValue()));
            }
            return value.getClass().getSimpleName() + "[" + String.join(", ", entries) + "]";
        }

        return String.valueOf(value);
    }

    private static Object getComponentValue(InspectionRequest request, DataComponentType<?> type) {
        return request.stack().get(type);
    }

    /**
     * Prints at most six elements and then "..."; an 8-element list gives six values, "..." and "
     * (8 total)". A size of -1 from plain iterables omits the suffix.
     */
    private static String formatIterable(Iterator<?> iterator, int size) {
        List<String> values = new ArrayList<>();
        int count = 0;
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (count++ >= 6) {
                values.add("...");
                break;
            }
            values.add(formatPropertyValue(next));
        }
        String suffix = size > 6 ? " (" + size + " total)" : "";
        return "[" + String.join(", ", values) + "]" + suffix;
    }

    /**
     * Only the first character changes; null and empty strings are returned as they are.
     */
    private static String capitalize(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Returns null when the value has no type() result or when that result is not a component
     * type.
     */
    private static DataComponentType<?> extractPredicateComponentType(Object predicateValue) {
        Object type = ReflectionHelper.invokeNoArgs(predicateValue, "type").orElse(null);
        return type instanceof DataComponentType<?> componentType ? componentType : null;
    }

    private static boolean isClassNamed(Object value, String className) {
        // A null value never matches, and the comparison uses the exact runtime class name.
        return value != null && value.getClass().getName().equals(className);
    }
}
