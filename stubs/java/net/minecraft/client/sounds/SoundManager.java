// Stand-in for Minecraft's SoundManager: counts the sounds it is asked to play (there is no audio).
package net.minecraft.client.sounds;

public class SoundManager {
    public int played;
}
