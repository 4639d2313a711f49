// Stand-in for Fabric API's KeyMappingHelper: every KeyMapping is already tracked by KeyMapping.click, so this only hands it back.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        return mapping;
    }
}
