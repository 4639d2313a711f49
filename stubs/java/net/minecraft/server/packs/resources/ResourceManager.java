// Stand-in for Minecraft's ResourceManager.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager {
    // Every pack's copy of the file, lowest priority first (the last one wins).
    List<Resource> getResourceStack(Identifier id);

    Stream<PackResources> listPacks();

    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);

    Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter);
}
