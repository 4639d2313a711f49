// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ItemStack {
    static final Item AIR = new Item(Identifier.withDefaultNamespace("air"));
    public static final ItemStack EMPTY = new ItemStack(AIR, 0);

    private final Item item;
    private final Map<DataComponentType<?>, Object> components;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item == null ? AIR : item;
        this.count = count;
        this.components = new LinkedHashMap<>(this.item.components);
    }

    public Item getItem() {
        return isEmpty() ? AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first == second || first.getItem() == second.getItem() && first.getCount() == second.getCount()
            && first.components.equals(second.components);
    }

    public boolean isEmpty() {
        return item == AIR || count <= 0;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T)components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) {
            throw new UnsupportedOperationException("ItemStack.EMPTY is immutable");
        }
        return value == null ? (T)components.remove(type) : (T)components.put(type, value);
    }

    public Map<DataComponentType<?>, Object> getComponents() {
        return Collections.unmodifiableMap(components);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name == null) {
            name = get(DataComponents.ITEM_NAME);
        }
        return name != null ? name : Component.translatable(getItem().getDescriptionId());
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public boolean isDamaged() {
        return getMaxDamage() > 0 && getDamageValue() > 0;
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
