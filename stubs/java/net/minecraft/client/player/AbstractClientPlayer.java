// Stand-in for Minecraft's AbstractClientPlayer.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
    /**
     * This default skin is fixed until setSkin is called; Minecraft instead looks the skin up from
     * the player's info.
     */
    private PlayerSkin skin = new PlayerSkin(null, "wide");

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public PlayerSkin getSkin() {
        return skin;
    }

    // Stand-in only.
    public void setSkin(PlayerSkin skin) {
        this.skin = skin;
    }
}
