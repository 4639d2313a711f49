package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The launcher's class loader applies every mixin of modelviewer.mixins.json. */
class MixinTest {
    private static final String MIXIN = "dev.ilove.modelopener.client.mixin.";

    @Test
    void mixinsApply() throws Exception {
        ClassLoader loader = Launcher.boot();
        Class<?> bossAccessor = loader.loadClass(MIXIN + "BossBarHudAccessor");
        Object boss = loader.loadClass("net.minecraft.client.gui.components.BossHealthOverlay")
                .getConstructor().newInstance();
        assertTrue(bossAccessor.isInstance(boss));
        assertEquals(Map.of(), bossAccessor.getMethod("modelopener$getBossBars").invoke(boss));

        Class<?> screenAccessor = loader.loadClass(MIXIN + "ScreenDrawablesAccessor");
        assertTrue(screenAccessor.isAssignableFrom(loader.loadClass("net.minecraft.client.gui.screens.Screen")));

        Method[] injected = loader.loadClass("net.minecraft.client.gui.screens.inventory.AbstractContainerScreen")
                .getDeclaredMethods();
        for (String handler : new String[] {"openInspectorFromHoveredSlot", "preserveHandledScreen"}) {
            assertTrue(Arrays.stream(injected).anyMatch(m -> m.getName().endsWith("modelopener$" + handler)), handler);
        }
    }
}
