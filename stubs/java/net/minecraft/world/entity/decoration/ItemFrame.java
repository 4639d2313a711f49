// Stand-in for Minecraft's ItemFrame.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SingleItemEntity;
import net.minecraft.world.level.Level;

public class ItemFrame extends SingleItemEntity {
    public ItemFrame(EntityType<?> type, Level level) {
        super(type, level);
    }
}
