// Stand-in for Minecraft's BuiltInRegistries.
package net.minecraft.core.registries;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private static final String ITEMS_FOLDER = "standin/vanilla/assets/minecraft/items/";

    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE =
        new Registry<>(() -> DataComponents.ITEM_MODEL.hashCode(), null);
    /**
     * Filled on first lookup from item definition files found on the class path; Minecraft
     * registers its items in code during bootstrap.
     */
    public static final Registry<Item> ITEM = new Registry<>(BuiltInRegistries::bootstrapItems, Identifier.withDefaultNamespace("air"));
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(() -> EntityType.PLAYER.hashCode(), null);

    private BuiltInRegistries() {
    }

    // One item per item definition file of the sample vanilla pack on the class path.
    private static void bootstrapItems() {
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = BuiltInRegistries.class.getClassLoader().getResources(ITEMS_FOLDER);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    try (JarFile jar = ((JarURLConnection)url.openConnection()).getJarFile()) {
                        jar.stream().map(entry -> entry.getName())
                            .filter(name -> name.startsWith(ITEMS_FOLDER) && name.indexOf('/', ITEMS_FOLDER.length()) < 0)
                            .forEach(name -> names.add(name.substring(ITEMS_FOLDER.length())));
                    }
                } else {
                    try (Stream<Path> files = Files.list(Path.of(url.toURI()))) {
                        files.forEach(file -> names.add(file.getFileName().toString()));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + ITEMS_FOLDER, e);
        }
        for (String name : names) {
            if (name.endsWith(".json")) {
                Identifier id = Identifier.withDefaultNamespace(name.substring(0, name.length() - 5));
                ITEM.register(id, Item.create(id));
            }
        }
    }
}
