// Stand-in for Minecraft's CustomModelData.
package net.minecraft.world.item.component;

import java.util.List;

public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
    private static <T> T at(List<T> values, int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    public Float getFloat(int index) {
        return at(floats, index);
    }

    public Boolean getBoolean(int index) {
        return at(flags, index);
    }

    public String getString(int index) {
        return at(strings, index);
    }
}
