// Stand-in for Minecraft's BossHealthOverlay: the boss bars on screen, keyed by boss event id (none in the stand-in world).
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BossHealthOverlay {
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();
}
