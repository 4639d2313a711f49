package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's jobs through the stand-in launcher, one console script each. */
class ClientJobsTest {
    private static final String PACK = "resourcepacks/mypack/";
    private static final String BOW = PACK + "assets/minecraft/items/bow.json";

    @TempDir
    Path tmp;

    /** The output after the last occurrence of the command's echo. */
    private static String after(String out, String command) {
        int at = out.lastIndexOf("> " + command + "\n");
        assertTrue(at >= 0, command + " missing in:\n" + out);
        return out.substring(at);
    }

    private static void folderPack(Session s, String model) throws Exception {
        s.write(PACK + "pack.mcmeta", "{\"pack\":{\"pack_format\":75,\"description\":\"test\"}}");
        s.write(PACK + "assets/minecraft/models/item/" + model + ".json", "{\"parent\":\"minecraft:item/generated\"}");
        s.write(BOW, "{\"model\":{\"type\":\"minecraft:model\",\"model\":\"minecraft:item/" + model + "\"}}");
    }

    @Test
    void hotkeysToggleConfig() throws Exception {
        Session s = new Session(tmp);
        s.run("key F8\nkey F9\nkey F6\ntick\nkey F6\ntick");
        String config = s.read("config/modelviewer.json");
        assertTrue(config.contains("\"overlayEnabled\": false"), config);
        assertTrue(config.contains("\"autoInspect\": false"), config);
        assertTrue(config.contains("\"preferredTarget\": \"off_hand\""), config);
        // The saved target is the one used after a restart (F8 and F9 turn tracing back on).
        String out = s.run("key F8\nkey F9\nhold main bow\nhold off apple\ntick\nkey F10\ntick\nclipboard");
        assertTrue(after(out, "clipboard").contains("Target: Off hand"), out);
    }

    @Test
    void f10CopiesSummary() throws Exception {
        String out = new Session(tmp).run("hold main bow\ntick\nkey F10\ntick\nclipboard");
        assertTrue(after(out, "clipboard").contains("clipboard: Item: minecraft:bow\nTarget: Main hand\n"), out);
        assertTrue(out.contains("Final model: minecraft:item/bow\nItem definition: minecraft:items/bow.json"), out);
    }

    @Test
    void f7OpensInspector() throws Exception {
        String out = new Session(tmp).run("hold main bow\ntick\nkey F7\ntick\nscreen\nframe\npress Copy model path\nclipboard\npress #6\nclipboard");
        assertTrue(out.contains("screen: InspectorScreen"), out);
        String frame = after(out, "frame");
        assertTrue(frame.contains("\"Item ID: minecraft:bow\"") && frame.contains("\"Model ID: minecraft:item/bow\""), out);
        assertTrue(frame.contains("\"bow.json\""), out);
        assertTrue(frame.contains("minecraft:bow size 105"), out); // the enlarged preview
        assertTrue(out.contains("clipboard: minecraft:models/item/bow.json"), out);
        assertTrue(after(out, "press #6").contains("\nTrace:\n"), out);
    }

    @Test
    void f7InInventoryInspectsSlotAndReturns() throws Exception {
        String out = new Session(tmp).run("give bow\ngive diamond_sword\ninventory\nhover 1\nkey F7\nscreen\nframe\n"
                + "key ESCAPE\nscreen\nkey ESCAPE");
        assertTrue(after(out, "key F7").startsWith("> key F7\nkey F7 -> InventoryScreen (handled)\n"
                + "> screen\nscreen: InspectorScreen"), out);
        assertTrue(after(out, "frame").contains("\"Item ID: minecraft:diamond_sword\""), out);
        assertTrue(out.contains("key ESCAPE -> InspectorScreen (handled)\n> screen\nscreen: InventoryScreen\n"
                + "> key ESCAPE\n[menu] closed InventoryScreen"), out);
        assertEquals(1, out.split("\\[menu] closed").length - 1, out);
    }

    @Test
    void zombieHelmetPanelAndEquipmentScreen() throws Exception {
        String out = new Session(tmp).run("spawn zombie 0 0 2 Bob\nequip Bob head iron_helmet\nlook Bob\ntick\nframe\n"
                + "key F7\ntick\nscreen\nframe");
        String hud = out.substring(out.indexOf("frame (no screen):"), out.indexOf("end frame"));
        assertTrue(hud.contains("\"Bob\"") && hud.contains("\"minecraft:zombie\"") && hud.contains("\"Head: Iron Helmet\""), out);
        assertTrue(out.contains("screen: EntityEquipmentScreen"), out);
        String screen = after(out, "frame");
        assertTrue(screen.contains("item") && screen.contains("minecraft:iron_helmet") && screen.contains("\"Head: Iron Helmet\""), out);
        assertTrue(screen.contains("minecraft:iron_helmet size 51"), out); // the entry's enlarged icon
    }

    @Test
    void f12ListsAndFiltersEntities() throws Exception {
        String out = new Session(tmp).run("spawn zombie 0 0 2 Bob\nspawn cow 2 0 2 Daisy\nkey F12\ntick\nscreen\nframe\n"
                + "press Search entities\ntype daisy\ntick\nframe");
        assertTrue(out.contains("screen: NearbyEntitiesScreen"), out);
        String all = out.substring(out.indexOf("> frame"), out.lastIndexOf("> frame"));
        assertTrue(all.contains("\"Bob\"") && all.contains("\"Daisy\"") && all.contains("\"2 entities\""), out);
        String filtered = after(out, "frame");
        assertTrue(filtered.contains("\"Daisy\"") && !filtered.contains("\"Bob\""), out);
        assertTrue(filtered.contains("\"1 of 2 entities\""), out);
    }

    @Test
    void inspectorSearchListsModels() throws Exception {
        String out = new Session(tmp).run("hold main bow\ntick\nkey F7\ntick\npress Search models\ntype sword\nframe\n"
                + "tick 10\nframe");
        String before = out.substring(out.indexOf("> frame"), out.lastIndexOf("> frame"));
        assertFalse(before.contains("minecraft:item/diamond_sword"), out);
        String frame = after(out, "frame");
        assertTrue(frame.contains("results for \"sword\"\""), out);
        assertTrue(frame.contains("\"minecraft:item/diamond_sword\"") && frame.contains("\"minecraft:item/diamond_sword_worn\""), out);
    }

    @Test
    void reloadPicksUpChangedPack() throws Exception {
        Session s = new Session(tmp);
        folderPack(s, "pack_bow");
        s.write(PACK + "assets/minecraft/models/item/pack_bow_2.json", "{\"parent\":\"minecraft:item/generated\"}");
        s.start(Map.of()).send("hold main bow\ntick\nkey F10\ntick\nclipboard");
        assertTrue(s.await("clipboard: ", 1).contains("Final model: minecraft:item/pack_bow\n"));
        s.write(BOW, "{\"model\":{\"type\":\"minecraft:model\",\"model\":\"minecraft:item/pack_bow_2\"}}");
        String out = s.send("reload\ntick\nkey F10\ntick\nclipboard").finish();
        assertTrue(after(out, "clipboard").contains("Final model: minecraft:item/pack_bow_2\n"), out);
    }

    @Test
    void openFolderAndBlockbenchPath() throws Exception {
        Path bin = Files.createDirectories(tmp.resolve("bin"));
        Path opened = tmp.resolve("opened.txt");
        Files.writeString(bin.resolve("xdg-open"), "#!/bin/sh\necho \"$1\" > '" + opened + "'\n");
        assertTrue(bin.resolve("xdg-open").toFile().setExecutable(true));
        Session s = new Session(tmp);
        folderPack(s, "pack_bow");
        String out = s.start(Map.of("PATH", bin + ":" + System.getenv("PATH")))
                .send("hold main bow\ntick\nkey F7\ntick\npress Open folder\npress Blockbench executable\n"
                        + "type /opt/blockbench/blockbench\nkey ESCAPE\nscreen").finish();
        assertTrue(out.contains("screen: none"), out);
        for (int i = 0; i < 100 && !Files.exists(opened); i++) Thread.sleep(100);
        assertEquals(s.game.resolve(PACK + "assets/minecraft/models/item").toString(), Files.readString(opened).trim());
        assertTrue(s.read("config/modelviewer.json").contains("\"blockbenchExecutable\": \"/opt/blockbench/blockbench\""));
    }
}
