/*
 * Runs the skin copy against a local HTTP server and checks the saved file, the URL used and the
 * failure messages. The server answers only /skin.png, so any other path gets the JDK server's
 * 404. TestGame.start makes the temporary directory the game directory, so saved skins land in its
 * modelopener/skins folder. Clipboard success is never asserted, since a missing clipboard still
 * yields a successful result.
 */
package dev.ilove.modelopener.client.skin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.properties.Property;
import com.sun.net.httpserver.HttpServer;

import dev.ilove.modelopener.client.TestGame;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.PlayerSkin;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkinCopyServiceTest {
    /**
     * Arbitrary bytes served as the skin and compared byte for byte with the saved file.
     */
    static final byte[] SKIN = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    static HttpServer server;
    static String base;

    @TempDir
    static java.nio.file.Path game;

    @BeforeAll
    static void serve() throws Exception {
        // Port 0 lets the system pick a free port; base records the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/skin.png", exchange -> {
            exchange.sendResponseHeaders(200, SKIN.length);
            exchange.getResponseBody().write(SKIN);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        TestGame.start(game);
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static AbstractClientPlayer player(String name) {
        return (AbstractClientPlayer) Minecraft.getInstance().level.spawn("player", 1, 64, 1, name);
    }

    static SkinCopyResult copy(AbstractClientPlayer player) throws Exception {
        // Waits up to 20 s, longer than the service's 15 s HTTP timeouts, so a stalled download
        // fails inside the service first.
        return SkinCopyService.copySkinFileToClipboard(player).get(20, TimeUnit.SECONDS);
    }

    @Test
    void skinFromTheSkinObjectIsDownloadedAndSaved() throws Exception {
        AbstractClientPlayer alex = player("Alex");
        alex.setSkin(new PlayerSkin(base + "/skin.png", "slim"));

        SkinCopyResult result = copy(alex);

        assertTrue(result.success(), result.errorMessage());
        assertEquals("Alex", result.playerName());
        assertTrue(result.savedFile().startsWith(game.resolve("modelopener/skins")));
        assertArrayEquals(SKIN, Files.readAllBytes(result.savedFile()));
    }

    @Test
    void aNameWithPathSegmentsIsSavedInTheSkinsFolder() throws Exception {
        // The dots and slashes in ../../odd are replaced, so the file lands directly in the skins
        // folder.
        AbstractClientPlayer odd = player("../../odd");
        odd.setSkin(new PlayerSkin(base + "/skin.png", "wide"));

        SkinCopyResult result = copy(odd);

        assertEquals(game.resolve("modelopener/skins"), result.savedFile().getParent());
    }

    @Test
    void skinUrlFromTheProfileTexturesProperty() throws Exception {
        AbstractClientPlayer steve = player("Steve");
        // No skin object is set, so the URL must come from this property: Base64-encoded JSON
        // naming the SKIN url.
        String textures = "{\"textures\":{\"SKIN\":{\"url\":\"" + base + "/skin.png\"}}}";
        steve.getGameProfile().properties().put("textures",
                new Property("textures", Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8))));

        SkinCopyResult result = copy(steve);

        assertEquals(base + "/skin.png", result.skinUrl());
        assertArrayEquals(SKIN, Files.readAllBytes(result.savedFile()));
    }

    @Test
    void failuresComeBackAsResults() throws Exception {
        // With no skin set and no textures property, the resolver's error comes back as a failed
        // result instead of an exception.
        SkinCopyResult noTextures = copy(player("Nobody"));
        assertFalse(noTextures.success());
        assertEquals("Player profile does not contain a textures property.", noTextures.errorMessage());

        AbstractClientPlayer missing = player("Missing");
        // The server has no handler for /gone.png, so the download sees HTTP 404.
        missing.setSkin(new PlayerSkin(base + "/gone.png", "wide"));
        SkinCopyResult notFound = copy(missing);
        assertFalse(notFound.success());
        assertEquals("Skin download failed with HTTP 404.", notFound.errorMessage());
    }
}
