// Stand-in launcher console: runs one typed command against the stand-in client and prints what it shows.
package standin.client;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/**
 * Takes one command line at a time, echoes it, dispatches on the first word and prints the result
 * or an error line to the given stream; quit ends the session. The mouse position is remembered
 * across commands, so frame draws the screen at the last clicked or scrolled point, which starts
 * at -1,-1.
 */
public final class Console {
    private static final Pattern WIDGET = Pattern.compile("\"(.*?)\" (-?\\d+),(-?\\d+) (\\d+)x(\\d+) (active|inactive)( hidden)?");

    private final Minecraft minecraft;
    private final PrintStream out;
    private int mouseX = -1;
    private int mouseY = -1;

    public Console(Minecraft minecraft, PrintStream out) {
        this.minecraft = minecraft;
        this.out = out;
    }

    // Runs one command line; false once the session should end.
    public boolean execute(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return true;
        }
        this.out.println("> " + trimmed);
        String[] words = trimmed.split("\\s+");
        // rest keeps the original spacing after the command word, so type, press, set and spawn
        // can take text that contains spaces.
        String rest = trimmed.substring(words[0].length()).strip();
        try {
            if (words[0].equals("quit")) {
                return false;
            }
            run(words[0], Arrays.copyOfRange(words, 1, words.length), rest);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            this.out.println("error: " + (e.getMessage() == null ? e : e.getMessage()));
        } catch (RuntimeException e) {
            this.out.println("error: " + e);
        }
        this.out.flush();
        return true;
    }

    private void run(String command, String[] args, String rest) {
        var player = this.minecraft.player;
        switch (command) {
            case "tick" -> {
                int count = args.length > 0 ? Integer.parseInt(args[0]) : 1;
                for (int i = 0; i < count; i++) {
                    long start = System.nanoTime();
                    this.minecraft.tick();
                    pause(50 - (System.nanoTime() - start) / 1_000_000);
                }
                this.out.println("ticked " + count);
            }
            case "tp" -> {
                player.setPos(number(args, 0), number(args, 1), number(args, 2));
                this.out.println("player at " + player.position());
            }
            case "look" -> {
                if (args.length == 1) {
                    player.lookAt(entity(args[0]).getBoundingBox().getCenter());
                } else {
                    player.lookAt(new Vec3(number(args, 0), number(args, 1), number(args, 2)));
                }
                this.minecraft.hitResult = this.minecraft.level.pick(player, Minecraft.ENTITY_REACH);
                this.out.println("looking yaw " + player.getYRot() + " pitch " + player.getXRot() + ", at "
                        + (this.minecraft.hitResult instanceof EntityHitResult hit ? describe(hit.getEntity()) : "nothing"));
            }
            case "hold" -> {
                player.setItemInHand(hand(args[0]), stack(args[1]));
                this.out.println(args[0] + " hand: " + describe(player.getItemInHand(hand(args[0]))));
            }
            case "set" -> {
                ItemStack stack = player.getItemInHand(hand(args[0]));
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException(args[0] + " hand is empty");
                }
                // Drops the hand and component words and keeps the value whole: set main
                // custom_name My Sword gives the value My Sword.
                String value = rest.split("\\s+", 3)[2];
                setComponent(stack, args[1], value);
                this.out.println(args[0] + " hand: " + describe(stack));
            }
            case "use" -> {
                player.startUsingItem(hand(args[0]));
                this.out.println(player.isUsingItem() ? "using " + args[0] + " hand" : "error: nothing to use");
            }
            case "stop" -> {
                player.stopUsingItem();
                this.out.println("stopped using");
            }
            case "give" -> {
                ItemStack stack = stack(args[0]);
                if (args.length > 1) {
                    stack.setCount(Integer.parseInt(args[1]));
                }
                Inventory inventory = player.getInventory();
                for (int slot = 0; slot < 36; slot++) {
                    if (inventory.getItem(slot).isEmpty()) {
                        inventory.setItem(slot, stack);
                        this.out.println("gave " + describe(stack) + " in slot " + slot);
                        return;
                    }
                }
                throw new IllegalArgumentException("inventory is full");
            }
            case "spawn" -> {
                // The name is taken only when a fifth word exists, and it is everything after the
                // type and the three coordinates, spaces included.
                String name = args.length > 4 ? rest.split("\\s+", 5)[4] : null;
                Entity entity = this.minecraft.level.spawn(args[0], number(args, 1), number(args, 2), number(args, 3), name);
                this.out.println("spawned " + describe(entity));
            }
            case "equip" -> {
                Entity entity = entity(args[0]);
                if (!entity.equip(args[1], stack(args[2]))) {
                    throw new IllegalArgumentException(describe(entity) + " has no slot " + args[1]);
                }
                this.out.println("equipped " + describe(entity) + " " + args[1] + " with " + args[2]);
            }
            case "skin" -> {
                if (!(entity(args[0]) instanceof AbstractClientPlayer target)) {
                    throw new IllegalArgumentException(args[0] + " is not a player");
                }
                target.setSkin(new PlayerSkin(args[1], args.length > 2 ? args[2] : "wide"));
                this.out.println("skin of " + describe(target) + ": " + args[1]);
            }
            case "inventory" -> {
                if (!(this.minecraft.screen instanceof InventoryScreen)) {
                    this.minecraft.setScreen(new InventoryScreen(player));
                }
                Inventory inventory = player.getInventory();
                for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                    if (!inventory.getItem(slot).isEmpty()) {
                        this.out.println("slot " + slot + ": " + describe(inventory.getItem(slot)));
                    }
                }
                printScreen();
            }
            case "hover" -> {
                if (!(this.minecraft.screen instanceof AbstractContainerScreen<?> container)) {
                    throw new IllegalArgumentException("no inventory screen is open");
                }
                int slot = Integer.parseInt(args[0]);
                if (slot < 0 || slot >= player.getInventory().getContainerSize()) {
                    throw new IllegalArgumentException("no slot " + slot);
                }
                container.hoverSlot(slot);
                this.out.println("hovering slot " + slot + ": " + describe(player.getInventory().getItem(slot)));
            }
            case "key" -> key(args);
            case "type" -> {
                Screen screen = screen();
                rest.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
                this.out.println("typed \"" + rest + "\"");
            }
            case "click" -> {
                click((int) number(args, 0), (int) number(args, 1));
                this.out.println("clicked " + args[0] + "," + args[1]);
            }
            case "press" -> press(rest);
            case "scroll" -> {
                this.mouseX = (int) number(args, 0);
                this.mouseY = (int) number(args, 1);
                screen().mouseScrolled(this.mouseX, this.mouseY, 0, number(args, 2));
                this.out.println("scrolled " + args[2] + " at " + args[0] + "," + args[1]);
            }
            case "frame" -> frame();
            case "clipboard" -> this.out.println("clipboard: " + this.minecraft.keyboardHandler.getClipboard());
            case "reload" -> {
                this.minecraft.getResourceManager().reload();
                this.out.println("reloaded packs: " + String.join(", ",
                        this.minecraft.getResourceManager().listPacks().map(PackResources::packId).toList()));
            }
            case "screen" -> printScreen();
            default -> throw new IllegalArgumentException("unknown command " + command);
        }
    }

    private void key(String[] args) {
        int modifiers = 0;
        Integer key = null;
        // Separate words and plus-separated parts are merged, so key ctrl+s and key ctrl s both
        // give S with the control modifier; the last part that is not a modifier wins.
        for (String arg : String.join("+", args).split("\\+")) {
            switch (arg.toLowerCase(Locale.ROOT)) {
                case "" -> {
                }
                case "ctrl", "control" -> modifiers |= GLFW.GLFW_MOD_CONTROL;
                case "shift" -> modifiers |= GLFW.GLFW_MOD_SHIFT;
                case "alt" -> modifiers |= GLFW.GLFW_MOD_ALT;
                default -> key = keyCode(arg);
            }
        }
        if (key == null) {
            throw new IllegalArgumentException("usage: key [ctrl] <name>");
        }
        KeyEvent event = new KeyEvent(key, 0, modifiers);
        Screen screen = this.minecraft.screen;
        boolean handled = screen != null && screen.keyPressed(event);
        // A key the open screen did not take still holds its key mapping down (the inventory key for one tick).
        if (!handled && this.minecraft.options.keyInventory.matches(event)) {
            this.minecraft.pressInventoryKey();
        }
        if (screen != null) {
            this.out.println("key " + String.join(" ", args) + " -> " + screen.getClass().getSimpleName()
                    + (handled ? " (handled)" : " (ignored)"));
        } else {
            boolean bound = KeyMapping.click(key);
            this.out.println("key " + String.join(" ", args) + (bound ? " clicked its key mapping" : " is not bound"));
        }
    }

    // GLFW's constants are inlined at compile time; reading GLFW's fields at run time would load its native library.
    private static int keyCode(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        // A single letter or digit maps to its uppercase character code, which GLFW uses as the
        // key code for those keys.
        if (upper.length() == 1 && (Character.isLetter(upper.charAt(0)) || Character.isDigit(upper.charAt(0)))) {
            return upper.charAt(0);
        }
        if (upper.matches("F([1-9]|1[0-2])")) {
            // F keys count up from F1, so F5 gives GLFW_KEY_F1 + 4.
            return GLFW.GLFW_KEY_F1 + Integer.parseInt(upper.substring(1)) - 1;
        }
        return switch (upper) {
            case "ESCAPE", "ESC" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "DELETE" -> GLFW.GLFW_KEY_DELETE;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "HOME" -> GLFW.GLFW_KEY_HOME;
            case "END" -> GLFW.GLFW_KEY_END;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }

    private void click(int x, int y) {
        this.mouseX = x;
        this.mouseY = y;
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
        Screen screen = screen();
        screen.mouseClicked(event, false);
        // The release is sent only if the click did not switch or close the screen.
        if (this.minecraft.screen == screen) {
            screen.mouseReleased(event);
        }
    }

    private void press(String label) {
        List<Matcher> candidates = new ArrayList<>();
        List<String> widgets = screen().describeWidgets();
        for (int i = 0; i < widgets.size(); i++) {
            Matcher m = WIDGET.matcher(widgets.get(i));
            // A label of the form #n matches the n-th described widget, counting from 1 as frame
            // prints them; otherwise the label is compared case-insensitively after trimming.
            if (m.find() && (label.equals("#" + (i + 1)) || m.group(1).strip().equalsIgnoreCase(label.strip()))) {
                candidates.add(m);
            }
        }
        // Hidden matches are skipped and the first visible one is used, so a hidden widget only
        // causes an error when no visible widget shares its label.
        Matcher widget = candidates.stream().filter(m -> m.group(7) == null).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(candidates.isEmpty()
                        ? "no widget labelled \"" + label + "\"" : "widget \"" + label + "\" is hidden"));
        if (widget.group(6).equals("inactive")) {
            throw new IllegalArgumentException("widget \"" + label + "\" is inactive");
        }
        // Clicks the widget's centre: a widget at 10,20 sized 100x20 is clicked at 60,30.
        int x = Integer.parseInt(widget.group(2)) + Integer.parseInt(widget.group(4)) / 2;
        int y = Integer.parseInt(widget.group(3)) + Integer.parseInt(widget.group(5)) / 2;
        click(x, y);
        this.out.println("pressed \"" + widget.group(1) + "\" at " + x + "," + y);
    }

    private void frame() {
        if (this.minecraft.player != null && this.minecraft.level != null) {
            this.minecraft.hitResult = this.minecraft.level.pick(this.minecraft.player, Minecraft.ENTITY_REACH);
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        HudElementRegistry.extractAll(graphics, DeltaTracker.ZERO);
        Screen screen = this.minecraft.screen;
        if (screen != null) {
            screen.extractRenderState(graphics, this.mouseX, this.mouseY, 0.0F);
        }
        this.out.println("frame (" + (screen == null ? "no screen" : screen.getClass().getSimpleName()) + "):");
        graphics.lines().forEach(l -> this.out.println("  " + l));
        if (screen != null) {
            List<String> widgets = screen.describeWidgets();
            for (int i = 0; i < widgets.size(); i++) {
                this.out.println("  widget #" + (i + 1) + " " + widgets.get(i));
            }
        }
        this.out.println("end frame");
    }

    private void printScreen() {
        Screen screen = this.minecraft.screen;
        this.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
    }

    private Screen screen() {
        if (this.minecraft.screen == null) {
            throw new IllegalArgumentException("no screen is open");
        }
        return this.minecraft.screen;
    }

    private static void setComponent(ItemStack stack, String component, String value) {
        boolean none = value.equals("none");
        CustomModelData old = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        // Each cmd_ option replaces just one list of the custom model data and keeps the other
        // three from the existing value, or empty lists when the stack has none.
        CustomModelData cmd = old != null ? old : new CustomModelData(List.of(), List.of(), List.of(), List.of());
        switch (component) {
            case "count" -> stack.setCount(Integer.parseInt(value));
            case "damage" -> stack.set(DataComponents.DAMAGE, none ? null : Integer.parseInt(value));
            case "max_damage" -> stack.set(DataComponents.MAX_DAMAGE, none ? null : Integer.parseInt(value));
            case "item_model" -> stack.set(DataComponents.ITEM_MODEL, none ? null : id(value));
            case "custom_name" -> stack.set(DataComponents.CUSTOM_NAME, none ? null : Component.literal(value));
            case "cmd_floats" -> stack.set(DataComponents.CUSTOM_MODEL_DATA,
                    new CustomModelData(list(value, Float::parseFloat), cmd.flags(), cmd.strings(), cmd.colors()));
            case "cmd_flags" -> stack.set(DataComponents.CUSTOM_MODEL_DATA,
                    new CustomModelData(cmd.floats(), list(value, Console::bool), cmd.strings(), cmd.colors()));
            case "cmd_strings" -> stack.set(DataComponents.CUSTOM_MODEL_DATA,
                    new CustomModelData(cmd.floats(), cmd.flags(), list(value, s -> s), cmd.colors()));
            case "bundle" -> stack.set(DataComponents.BUNDLE_CONTENTS, none ? null : new BundleContents(list(value, Console::stack), 0));
            default -> throw new IllegalArgumentException("unknown component " + component
                    + " (count, damage, max_damage, item_model, custom_name, cmd_floats, cmd_flags, cmd_strings, bundle)");
        }
    }

    private static boolean bool(String value) {
        if (!value.equals("true") && !value.equals("false")) {
            throw new IllegalArgumentException("not a flag: " + value);
        }
        return value.equals("true");
    }

    private static <T> List<T> list(String value, java.util.function.Function<String, T> parse) {
        if (value.equals("none")) {
            return List.of();
        }
        // A comma list is split and each part trimmed before parsing, so 1, 2.5 gives [1.0, 2.5]
        // for cmd_floats.
        return Arrays.stream(value.split(",")).map(String::strip).map(parse).toList();
    }

    private Entity entity(String ref) {
        Entity entity = this.minecraft.level.findEntity(ref);
        if (entity == null) {
            throw new IllegalArgumentException("no entity " + ref);
        }
        return entity;
    }

    private static InteractionHand hand(String name) {
        return switch (name) {
            case "main" -> InteractionHand.MAIN_HAND;
            case "off" -> InteractionHand.OFF_HAND;
            default -> throw new IllegalArgumentException("hand must be main or off, not " + name);
        };
    }

    private static ItemStack stack(String itemId) {
        if (itemId.equals("air") || itemId.equals("minecraft:air") || itemId.equals("empty")) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.getValue(id(itemId));
        if (item == null) {
            throw new IllegalArgumentException("unknown item " + itemId);
        }
        return item.getDefaultInstance();
    }

    private static Identifier id(String value) {
        Identifier id = Identifier.tryParse(value);
        if (id == null) {
            throw new IllegalArgumentException("bad id " + value);
        }
        return id;
    }

    private static double number(String[] args, int index) {
        if (index >= args.length) {
            throw new IllegalArgumentException("missing number argument " + (index + 1));
        }
        return Double.parseDouble(args[index]);
    }

    private static String describe(Entity entity) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " #" + entity.getId() + " \""
                + entity.getName().getString() + "\"";
    }

    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) {
            return "empty";
        }
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount() + " " + stack.getComponents();
    }

    // Ticks run at the game's 20 per second: the mod's debounce is wall-clock time and its async search results
    // come back through Minecraft.execute, so both need the real time that passes between ticks.
    private static void pause(long millis) {
        try {
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
