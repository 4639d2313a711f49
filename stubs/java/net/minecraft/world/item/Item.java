// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;

public class Item {
    final Identifier id;
    final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public Item(Identifier id) {
        this.id = id;
        components.put(DataComponents.ITEM_MODEL, id);
        components.put(DataComponents.MAX_STACK_SIZE, 64);
    }

    // Stand-in only: the registry's air entry is the item of ItemStack.EMPTY.
    public static Item create(Identifier id) {
        return id.getPath().equals("air") && id.getNamespace().equals("minecraft") ? ItemStack.AIR
            : id.getPath().endsWith("bundle") ? new BundleItem(id) : new Item(id);
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public String getDescriptionId() {
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
