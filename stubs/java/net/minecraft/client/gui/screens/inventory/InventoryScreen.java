// Stand-in for Minecraft's InventoryScreen: the player's inventory, and the entity preview helper the mod uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen extends AbstractContainerScreen<Inventory> {
    private final Player player;

    public InventoryScreen(Player player) {
        super(player.getInventory(), Component.translatable("container.crafting"));
        this.player = player;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        extractEntityInInventoryFollowsMouse(graphics, this.leftPos + 26, this.topPos + 8, this.leftPos + 75, this.topPos + 78,
                30, 0.0625F, mouseX, mouseY, this.player);
    }

    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
            int size, float offsetY, float mouseX, float mouseY, LivingEntity entity) {
        EntityRenderer renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
        EntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, 1.0F);
        Vector3f translation = new Vector3f(0.0F, state.boundingBoxHeight / 2.0F + offsetY, 0.0F);
        // Minecraft turns the entity toward the mouse; this stub ignores mouseX and mouseY and
        // always uses a fixed half-turn about Z.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        graphics.entity(state, size, translation, rotation, new Quaternionf(), x0, y0, x1, y1);
    }
}
