/*
 * Integration tests of model inspection, Blockbench opening and pack extraction against real pack
 * files in one shared temporary game directory. The packs are written before the client starts,
 * and hold() changes the player's main-hand item and ticks the game so each test reads the
 * tracker's current result. State carries over between tests: the directory, the client, the
 * Blockbench setting and any folder an extraction creates.
 */
package dev.ilove.modelopener.client.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ilove.modelopener.client.ModelInspectorClient;
import dev.ilove.modelopener.client.TestGame;
import dev.ilove.modelopener.client.model.ModelFileInfo;
import dev.ilove.modelopener.client.model.ResolvedModelResult;
import dev.ilove.modelopener.client.model.TextureBindingInfo;
import dev.ilove.modelopener.client.resolve.ModelJsonRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// A folder pack overriding item/apple and a zip pack overriding item/stick, seen through the mod's file jobs.
class PackFilesTest {
    /**
     * layer0 points at the alias #base, which names a texture the pack ships, while layer1 names a
     * texture no pack has.
     */
    static final String APPLE = "{\"parent\": \"item/handheld\", \"textures\": {\"layer0\": \"#base\", \"base\": \"item/red_apple\", \"layer1\": \"item/nowhere\"}}";
    /**
     * Static, so the directory lives for the whole class and every test sees the same packs.
     */
    @TempDir
    static Path game;
    static ModelInspectorClient client;
    static Minecraft minecraft;

    @BeforeAll
    static void start() throws Exception {
        Path folder = game.resolve("resourcepacks/override");
        TestGame.write(folder.resolve("pack.mcmeta"), "{\"pack\": {\"description\": \"override\", \"pack_format\": 84}}");
        TestGame.write(folder.resolve("assets/minecraft/models/item/apple.json"), APPLE);
        // The content is not a real image; the test checks only that layer0 is not reported
        // missing.
        TestGame.write(folder.resolve("assets/minecraft/textures/item/red_apple.png"), "png");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(game.resolve("resourcepacks/zipped.zip")))) {
            zip.putNextEntry(new ZipEntry("assets/minecraft/models/item/stick.json"));
            zip.write("{\"parent\": \"item/handheld\", \"textures\": {\"layer0\": \"item/stick\"}}".getBytes());
        }
        // A pack whose single entry is an empty assets folder, leaving extraction nothing to copy.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(game.resolve("resourcepacks/zz_empty.zip")))) {
            zip.putNextEntry(new ZipEntry("assets/"));
        }
        // Started after the packs are written so the client sees them when it loads resources.
        client = TestGame.start(game);
        minecraft = Minecraft.getInstance();
    }

    /**
     * Replaces the main-hand item and ticks the game once so the tracker picks up the change
     * before its preferred result is read.
     */
    static ResolvedModelResult hold(String item) {
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND,
                BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(item)).getDefaultInstance());
        minecraft.tick();
        return client.heldItemTracker().getPreferredResult();
    }

    @Test
    void inspectFollowsParentsAliasesAndTheWinningPack() {
        ModelFileInfo info = new ModelJsonRepository().inspect(minecraft.getResourceManager(), Identifier.withDefaultNamespace("item/apple"));

        // Candidates run from vanilla to the folder pack, whose copy wins; the parent chain goes
        // handheld then generated, and layer0 reaches item/red_apple through the #base alias.
        assertEquals("file/override", info.winner().packId());
        assertEquals(List.of("vanilla", "file/override"), info.candidates().stream().map(c -> c.packId()).toList());
        assertEquals(List.of(Identifier.withDefaultNamespace("item/handheld"), Identifier.withDefaultNamespace("item/generated")), info.parentChain());
        TextureBindingInfo layer0 = texture(info, "layer0");
        assertEquals(Identifier.withDefaultNamespace("item/red_apple"), layer0.textureId());
        assertFalse(layer0.missing());
        assertTrue(texture(info, "layer1").missing());
    }

    /**
     * First binding with that key; orElseThrow fails the test if the model has none.
     */
    static TextureBindingInfo texture(ModelFileInfo info, String alias) {
        return info.textures().stream().filter(t -> t.key().equals(alias)).findFirst().orElseThrow();
    }

    @Test
    void blockbenchGetsTheFolderFileOrAGeneratedWorkspace() throws Exception {
        Path received = game.resolve("blockbench-args.txt");
        Path script = game.resolve("blockbench.sh");
        // The script appends its first argument to blockbench-args.txt, one line per open.
        TestGame.write(script, "#!/bin/sh\necho \"$1\" >> " + received + "\n");
        script.toFile().setExecutable(true);
        client.configManager().get().blockbenchExecutable = script.toString();

        // The folder pack's model file opens in place, while the zipped model gets an exported
        // workspace.
        BlockbenchOpenResult folder = client.blockbenchBridge().open(hold("apple"));
        BlockbenchOpenResult zipped = client.blockbenchBridge().open(hold("stick"));

        Path appleFile = game.resolve("resourcepacks/override/assets/minecraft/models/item/apple.json");
        assertEquals(appleFile.toAbsolutePath().normalize(), folder.entryModelFile());
        // Five levels up from assets/minecraft/models/item/stick.json is the workspace root.
        Path workspace = zipped.entryModelFile().getParent().getParent().getParent().getParent().getParent();
        assertTrue(workspace.startsWith(game.resolve("modelopener/blockbench_exports")), workspace.toString());
        // The workspace must hold a pack.mcmeta, the stick model and both of its parents.
        for (String file : List.of("pack.mcmeta", "assets/minecraft/models/item/stick.json",
                "assets/minecraft/models/item/handheld.json", "assets/minecraft/models/item/generated.json")) {
            assertTrue(Files.isRegularFile(workspace.resolve(file)), file);
        }
        // The script runs as a separate process, so this polls up to 100 times 50 ms, five
        // seconds, for both lines before comparing.
        for (int i = 0; i < 100 && (!Files.exists(received) || Files.readAllLines(received).size() < 2); i++) {
            Thread.sleep(50);
        }
        // Arguments arrive in open order: the folder file first, then the workspace file.
        assertEquals(List.of(folder.entryModelFile().toString(), zipped.entryModelFile().toString()), Files.readAllLines(received));
    }

    @Test
    void extractionUnpacksAZipPackButLeavesAFolderPack() throws Exception {
        ResourcePackExtractionBridge bridge = client.resourcePackExtractionBridge();
        ResolvedModelResult apple = hold("apple");
        // A folder pack reports DIRECTORY mode and refuses extraction; the zip pack reports
        // ARCHIVE and unpacks into resourcepacks/stick_copy.
        assertEquals(PackExtractionMode.DIRECTORY, bridge.availability(apple).mode());
        assertEquals("This pack cannot be extracted", bridge.extract(apple, "apple_copy", false).message().getString());

        ResolvedModelResult stick = hold("stick");
        assertEquals(PackExtractionMode.ARCHIVE, bridge.availability(stick).mode());
        PackExtractionResult fromZip = bridge.extract(stick, "stick_copy", false);

        assertTrue(fromZip.success(), fromZip.message().getString());
        assertTrue(Files.isRegularFile(game.resolve("resourcepacks/stick_copy/assets/minecraft/models/item/stick.json")));
        assertTrue(Files.isRegularFile(game.resolve("resourcepacks/stick_copy/pack.mcmeta")));
        // The refused apple extraction must leave no folder behind.
        assertFalse(Files.exists(game.resolve("resourcepacks/apple_copy")));
    }

    @Test
    void failedReplacementKeepsTheExistingFolder() throws Exception {
        // The bow is vanilla's, so the top pack is extracted: zz_empty.zip, which holds no file.
        TestGame.write(game.resolve("resourcepacks/kept/file.txt"), "mine");
        // true asks to replace the existing kept folder; the extraction fails, so file.txt must
        // still hold mine.
        PackExtractionResult result = client.resourcePackExtractionBridge().extract(hold("bow"), "kept", true);

        assertEquals("zz_empty.zip [file/zz_empty.zip] has no resources to extract", result.message().getString());
        assertEquals("mine", Files.readString(game.resolve("resourcepacks/kept/file.txt")));
    }

    @Test
    void extractionRefusesBadOrTakenFolderNames() {
        ResolvedModelResult stick = hold("stick");
        ResourcePackExtractionBridge bridge = client.resourcePackExtractionBridge();

        // Names with path segments are rejected, and override is already taken by the folder pack
        // itself while replacement is off.
        assertEquals("Invalid folder name", bridge.extract(stick, "..", false).message().getString());
        assertEquals("Invalid folder name", bridge.extract(stick, "a/b", false).message().getString());
        assertEquals("The folder override already exists", bridge.extract(stick, "override", false).message().getString());
    }
}
