/*
 * Finds the on-disk JSON behind a traced or catalogued model and launches an external editor on
 * it. Each public entry first picks a target model: the plain model, or else the special model's
 * base, looked up through the repository. It then walks the resource stack from the winning pack
 * downward and considers only packs whose id starts with "file/". A folder pack yields its file in
 * place, while a pack that is a single file gets a rebuilt workspace folder holding copies of the
 * model, its parents and its textures. Launching tries the configured command, then detected
 * installs, then Linux fallbacks, and finally the desktop file association.
 */
package dev.ilove.modelopener.client.integration;

import dev.ilove.modelopener.client.ModelInspectorClient;
import dev.ilove.modelopener.client.config.ConfigManager;
import dev.ilove.modelopener.client.model.DiscoveredModelEntry;
import dev.ilove.modelopener.client.model.ModelFileInfo;
import dev.ilove.modelopener.client.model.ResolvedModelResult;
import dev.ilove.modelopener.client.model.TextureBindingInfo;
import dev.ilove.modelopener.client.resolve.ModelJsonRepository;
import dev.ilove.modelopener.client.util.PackFormatCompat;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class BlockbenchBridge {
    /**
     * Queried on each launch for the blockbenchExecutable setting.
     */
    private final ConfigManager configManager;
    /**
     * Looks up the base models of special models and each parent model copied into a workspace.
     */
    private final ModelJsonRepository modelJsonRepository;

    public BlockbenchBridge(ConfigManager configManager, ModelJsonRepository modelJsonRepository) {
        this.configManager = configManager;
        this.modelJsonRepository = modelJsonRepository;
    }

    /**
     * Mirrors the checks in resolveOpenTarget without loading anything. It returns true for a
     * present plain model, or for a special model that names a base id. The base model itself is
     * not checked here, so open can still report no_plain_model when that base turns out to be
     * missing.
     */
    public boolean canOpen(ResolvedModelResult result) {
        if (result == null) {
            return false;
        }
        if (result.finalPlainModel() != null && !result.finalPlainModel().missing()) {
            return true;
        }
        return result.finalSpecialModel() != null && result.finalSpecialModel().baseModelId() != null;
    }

    /**
     * Applies the same rule as the trace overload to a catalog entry's plain and special info.
     */
    public boolean canOpen(DiscoveredModelEntry entry) {
        if (entry == null) {
            return false;
        }
        if (entry.plainModelInfo() != null && !entry.plainModelInfo().missing()) {
            return true;
        }
        return entry.specialModelInfo() != null && entry.specialModelInfo().baseModelId() != null;
    }

    /**
     * Returns a failure with a translated status at each stage that stops it: null input, no
     * client, no openable target, no file found in any qualifying pack, or an IOException while
     * preparing or launching. On success, the message names the pack and file, and exportRoot is
     * left null.
     */
    public BlockbenchOpenResult open(ResolvedModelResult result) {
        if (result == null) {
            return BlockbenchOpenResult.failure(Component.translatable("modelopener.screen.status.blockbench.no_trace"));
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return BlockbenchOpenResult.failure(Component.translatable("modelopener.screen.status.blockbench.client_not_ready"));
        }

        ResourceManager resourceManager = minecraft.getResourceManager();
        ResolvedOpenTarget target = this.resolveOpenTarget(resourceManager, result);
        if (target == null) {
            return BlockbenchOpenResult.failure(Component.translatable("modelopener.screen.status.blockbench.no_plain_model"));
        }

        try {
            ModelInspectorClient.LOGGER.info("Blockbench open requested for model {} ({})", target.modelInfo().modelId(), target.modelInfo().resourcePath());
            // Passing true lets a pack stored as a single file answer with a generated workspace
            // copy instead of being skipped.
            DirectSourceFile sourceFile = this.resolveAccessibleSourceFile(minecraft, resourceManager, target.modelInfo(), true);
            if (sourceFile != null) {
                ModelInspectorClient.LOGGER.info("Opening Blockbench source file {} from pack {}", sourceFile.file(), sourceFile.packId());
                this.launch(sourceFile.file());
                return BlockbenchOpenResult.success(this.buildSuccessMessage(target, sourceFile), null, sourceFile.file());
            }

            ModelInspectorClient.LOGGER.warn("Could not find a directly accessible file for {} in the winning resource pack", target.modelInfo().resourcePath());
            return BlockbenchOpenResult.failure(Component.translatable("modelopener.screen.status.blockbench.not_found"));
        } catch (IOException exception) {
            ModelInspectorClient.LOGGER.error("Failed to open model in Blockbench", exception);
            return BlockbenchOpenResult.failure(Component.translatable("modelopener.screen.status.blockbench.failed", exception.getMessage()));
        }
    }

    /**
     * Catalog counterpart of the trace overload, with the same failure stages but without the info
     * logging.
     */
    public BlockbenchOpenResult open(DiscoveredModelEntry entry) {
        if (entry == null) {
            return BlockbenchOpenResult.failure(Component.translatable("modelopener.screen.status.blockbench.no_trace"));
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return BlockbenchOpenResult.failure(Component.translatable("modelopener.screen.status.blockbench.client_not_ready"));
        }

        ResourceManager resourceManager = minecraft.getResourceManager();
        ResolvedOpenTarget target = this.resolveOpenTarget(resourceManager, entry);
        if (target == null) {
            return BlockbenchOpenResult.failure(Component.translatable("modelopener.screen.status.blockbench.no_plain_model"));
        }

        try {
            DirectSourceFile sourceFile = this.resolveAccessibleSourceFile(minecraft, resourceManager, target.modelInfo(), true);
            if (sourceFile != null) {
                this.launch(sourceFile.file());
                return BlockbenchOpenResult.success(this.buildSuccessMessage(target, sourceFile), null, sourceFile.file());
            }
            return BlockbenchOpenResult.failure(Component.translatable("modelopener.screen.status.blockbench.not_found"));
        } catch (IOException exception) {
            ModelInspectorClient.LOGGER.error("Failed to open catalog model in Blockbench", exception);
            return BlockbenchOpenResult.failure(Component.translatable("modelopener.screen.status.blockbench.failed", exception.getMessage()));
        }
    }

    /**
     * Passing false accepts only a file found in place inside a folder pack. A single-file pack
     * still has its workspace rebuilt on disk by resolveDirectSourceFile before that result is
     * rejected and lower packs are tried. Any IOException becomes an empty result.
     */
    public Optional<Path> resolveOriginalModelFile(ResolvedModelResult result) {
        if (result == null) {
            return Optional.empty();
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return Optional.empty();
        }

        ResolvedOpenTarget target = this.resolveOpenTarget(minecraft.getResourceManager(), result);
        if (target == null) {
            return Optional.empty();
        }

        try {
            DirectSourceFile sourceFile = this.resolveAccessibleSourceFile(minecraft, minecraft.getResourceManager(), target.modelInfo(), false);
            return sourceFile == null ? Optional.empty() : Optional.of(sourceFile.file());
        } catch (IOException exception) {
            ModelInspectorClient.LOGGER.warn("Failed to resolve original model file for {}", target.modelInfo().resourcePath(), exception);
            return Optional.empty();
        }
    }

    /**
     * Catalog counterpart, using the same false flag and returning empty in the same cases.
     */
    public Optional<Path> resolveOriginalModelFile(DiscoveredModelEntry entry) {
        if (entry == null) {
            return Optional.empty();
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return Optional.empty();
        }

        ResolvedOpenTarget target = this.resolveOpenTarget(minecraft.getResourceManager(), entry);
        if (target == null) {
            return Optional.empty();
        }

        try {
            DirectSourceFile sourceFile = this.resolveAccessibleSourceFile(minecraft, minecraft.getResourceManager(), target.modelInfo(), false);
            return sourceFile == null ? Optional.empty() : Optional.of(sourceFile.file());
        } catch (IOException exception) {
            ModelInspectorClient.LOGGER.warn("Failed to resolve original catalog model file for {}", target.modelInfo().resourcePath(), exception);
            return Optional.empty();
        }
    }

    /**
     * A present plain model always wins. Otherwise the special model's base id is inspected, and
     * the base is used only if its JSON exists. The boolean records which branch was taken, so
     * buildSuccessMessage can pick the _special message keys. Returns null when neither branch
     * applies.
     */
    private ResolvedOpenTarget resolveOpenTarget(ResourceManager resourceManager, ResolvedModelResult result) {
        if (result.finalPlainModel() != null && !result.finalPlainModel().missing()) {
            return new ResolvedOpenTarget(result.finalPlainModel(), false);
        }

        if (result.finalSpecialModel() != null && result.finalSpecialModel().baseModelId() != null) {
            ModelFileInfo baseInfo = this.modelJsonRepository.inspect(resourceManager, result.finalSpecialModel().baseModelId());
            if (!baseInfo.missing()) {
                return new ResolvedOpenTarget(baseInfo, true);
            }
        }

        return null;
    }

    /**
     * Same precedence as the trace overload, reading the entry's plain and special info.
     */
    private ResolvedOpenTarget resolveOpenTarget(ResourceManager resourceManager, DiscoveredModelEntry entry) {
        if (entry.plainModelInfo() != null && !entry.plainModelInfo().missing()) {
            return new ResolvedOpenTarget(entry.plainModelInfo(), false);
        }

        if (entry.specialModelInfo() != null && entry.specialModelInfo().baseModelId() != null) {
            ModelFileInfo info = this.modelJsonRepository.inspect(resourceManager, entry.specialModelInfo().baseModelId());
            if (!info.missing()) {
                return new ResolvedOpenTarget(info, true);
            }
        }

        return null;
    }

    /**
     * The last element of the resource stack is treated as the winning pack, and the rest are
     * walked back from size() - 2 to 0. With a stack [built-in, file/A, file/B], file/B is tried
     * first, then file/A, then the built-in pack, which resolveDirectSourceFile rejects for
     * lacking the file/ prefix. The first acceptable hit is returned; null means no pack
     * qualified.
     */
    private DirectSourceFile resolveAccessibleSourceFile(Minecraft minecraft, ResourceManager resourceManager, ModelFileInfo modelInfo, boolean allowGeneratedWorkspace) throws IOException {
        if (modelInfo == null || modelInfo.resourcePath() == null) {
            return null;
        }

        List<Resource> resourceStack = resourceManager.getResourceStack(modelInfo.resourcePath());
        if (resourceStack.isEmpty()) {
            ModelInspectorClient.LOGGER.warn("No resources found for {}", modelInfo.resourcePath());
            return null;
        }

        Identifier resourcePath = modelInfo.resourcePath();
        Resource winningResource = resourceStack.getLast();
        ModelInspectorClient.LOGGER.info("Winning resource pack for {} is {} ({})", resourcePath, winningResource.sourcePackId(), winningResource.source().getClass().getName());
        DirectSourceFile direct = this.resolveDirectSourceFile(minecraft, resourceManager, modelInfo, resourcePath, winningResource.sourcePackId());
        // When allowGeneratedWorkspace is false, a workspace result is discarded here and the loop
        // below continues with lower packs.
        if (direct != null && (allowGeneratedWorkspace || direct.sourceMode() == SourceMode.DIRECT_FOLDER)) {
            return direct;
        }

        for (int index = resourceStack.size() - 2; index >= 0; index--) {
            Resource overlayResource = resourceStack.get(index);
            ModelInspectorClient.LOGGER.info("Trying lower-priority pack {} ({}) for {}", overlayResource.sourcePackId(), overlayResource.source().getClass().getName(), resourcePath);
            DirectSourceFile overlay = this.resolveDirectSourceFile(minecraft, resourceManager, modelInfo, resourcePath, overlayResource.sourcePackId());
            if (overlay != null && (allowGeneratedWorkspace || overlay.sourceMode() == SourceMode.DIRECT_FOLDER)) {
                return overlay;
            }
        }

        return null;
    }

    /**
     * Maps a pack id to a path under the resource-pack directory by stripping the file/ prefix.
     * For pack file/Foo and an identifier with namespace ns and path models/x.json, the direct
     * candidate is <resourcepacks>/Foo/assets/ns/models/x.json. A folder pack is searched in
     * place, a regular file goes to the workspace route, and anything else yields null.
     */
    private DirectSourceFile resolveDirectSourceFile(Minecraft minecraft, ResourceManager resourceManager, ModelFileInfo modelInfo, Identifier resourcePath, String packId) throws IOException {
        if (packId == null || !packId.startsWith("file/")) {
            ModelInspectorClient.LOGGER.info("Pack {} is not a user resource-pack directory entry", packId);
            return null;
        }

        String packLabel = packId.substring("file/".length());
        Path packRoot = minecraft.getResourcePackDirectory().resolve(packLabel).toAbsolutePath().normalize();
        Path relativeAssetPath = Path.of("assets").resolve(resourcePath.getNamespace()).resolve(Path.of(resourcePath.getPath()));

        if (Files.isDirectory(packRoot)) {
            Path directCandidate = packRoot.resolve(relativeAssetPath);
            ModelInspectorClient.LOGGER.info("Checking direct Blockbench path {}", directCandidate);
            if (Files.isRegularFile(directCandidate)) {
                return new DirectSourceFile(directCandidate, resourcePath, packLabel, packId, SourceMode.DIRECT_FOLDER);
            }

            // The file may sit under an overlay directory inside the pack.
            try (Stream<Path> stream = Files.find(packRoot, 8, (candidate, attributes) -> attributes.isRegularFile() && candidate.endsWith(relativeAssetPath))) {
                // Files.find descends at most 8 levels below packRoot and matches on trailing name
                // elements. Any regular file whose path ends with the asset path counts, and the
                // first one the walk meets is returned. A scan failure is logged and treated as
                // not found.
                Optional<Path> overlayCandidate = stream.findFirst();
                if (overlayCandidate.isPresent()) {
                    ModelInspectorClient.LOGGER.info("Found overlay Blockbench path {}", overlayCandidate.get());
                    return new DirectSourceFile(overlayCandidate.get(), resourcePath, packLabel, packId, SourceMode.DIRECT_FOLDER);
                }
            } catch (IOException exception) {
                ModelInspectorClient.LOGGER.warn("Failed to scan pack {} for {}", packRoot, relativeAssetPath, exception);
            }

            return null;
        }

        // A pack stored as one regular file cannot be searched as a folder here, so its resources
        // are exported to a workspace instead.
        if (Files.isRegularFile(packRoot)) {
            return this.resolveWorkspaceSourceFile(minecraft, resourceManager, modelInfo, resourcePath, packLabel, packId);
        }

        ModelInspectorClient.LOGGER.info("Pack {} resolved to {}, but it is not a directory", packId, packRoot);
        return null;
    }

    /**
     * Chooses one of four message keys from the source mode and from whether the target came from
     * a special model's base. Each key receives the pack label and the file path as arguments.
     */
    private Component buildSuccessMessage(ResolvedOpenTarget target, DirectSourceFile sourceFile) {
        boolean specialFallback = target.exportedFromSpecialBase();
        return switch (sourceFile.sourceMode()) {
            case DIRECT_FOLDER -> specialFallback
                    ? Component.translatable("modelopener.screen.status.blockbench.opened_special", sourceFile.packLabel(), sourceFile.file())
                    : Component.translatable("modelopener.screen.status.blockbench.opened", sourceFile.packLabel(), sourceFile.file());
            case GENERATED_WORKSPACE -> specialFallback
                    ? Component.translatable("modelopener.screen.status.blockbench.opened_workspace_special", sourceFile.packLabel(), sourceFile.file())
                    : Component.translatable("modelopener.screen.status.blockbench.opened_workspace", sourceFile.packLabel(), sourceFile.file());
        };
    }

    /**
     * Rebuilds the workspace, then confirms that the entry model's copy exists at
     * assets/<namespace>/<path> inside it. Returns null if that copy was not written, for example
     * when the resource stack for the path was empty.
     */
    private DirectSourceFile resolveWorkspaceSourceFile(Minecraft minecraft, ResourceManager resourceManager, ModelFileInfo modelInfo, Identifier resourcePath, String packLabel, String packId) throws IOException {
        Path workspaceRoot = this.prepareWorkspaceFromResources(minecraft, resourceManager, modelInfo, packLabel);
        Path relativeAssetPath = Path.of("assets").resolve(resourcePath.getNamespace()).resolve(Path.of(resourcePath.getPath())).normalize();
        Path candidate = workspaceRoot.resolve(relativeAssetPath).normalize();
        ModelInspectorClient.LOGGER.info("Checking generated Blockbench workspace path {}", candidate);
        if (Files.isRegularFile(candidate)) {
            return new DirectSourceFile(candidate, resourcePath, packLabel, packId, SourceMode.GENERATED_WORKSPACE);
        }
        return null;
    }

    /**
     * The game directory is taken as the parent of the resource-pack directory. The workspace is
     * <game>/modelopener/blockbench_exports/<label>__<model id>, with both parts sanitized. For
     * example, pack label My Pack.zip and model id minecraft:block/stone give
     * My_Pack.zip__minecraft_block_stone.
     */
    private Path prepareWorkspaceFromResources(Minecraft minecraft, ResourceManager resourceManager, ModelFileInfo modelInfo, String packLabel) throws IOException {
        Path gameDirectory = minecraft.getResourcePackDirectory().getParent();
        if (gameDirectory == null) {
            throw new IOException("Unable to resolve the game directory for the Blockbench workspace.");
        }

        Path workspaceRoot = gameDirectory.resolve("modelopener")
                .resolve("blockbench_exports")
                .resolve(sanitizePackName(packLabel) + "__" + sanitizePackName(modelInfo.modelId().toString()));
        // Deleting first ensures that files from an earlier export of the same pack and model
        // never survive into this one.
        deleteRecursively(workspaceRoot);
        Files.createDirectories(workspaceRoot);
        writeWorkspaceMetadata(workspaceRoot);

        // Each copy takes the winning pack's version of each resource, not necessarily the version
        // from packLabel's pack. Missing parents, missing textures and textures with no path are
        // skipped without error.
        this.copyWinningResource(resourceManager, modelInfo.resourcePath(), workspaceRoot);
        for (Identifier parentId : modelInfo.parentChain()) {
            ModelFileInfo parentInfo = this.modelJsonRepository.inspect(resourceManager, parentId);
            if (!parentInfo.missing()) {
                this.copyWinningResource(resourceManager, parentInfo.resourcePath(), workspaceRoot);
            }
        }

        for (TextureBindingInfo texture : modelInfo.textures()) {
            if (!texture.missing() && texture.resourcePath() != null) {
                this.copyWinningResource(resourceManager, texture.resourcePath(), workspaceRoot);
            }
        }

        return workspaceRoot;
    }

    /**
     * Writes the top of the resource stack for one id to assets/<namespace>/<path> under the
     * workspace. A null id or an empty stack is silently skipped, and an existing file at the
     * destination is overwritten.
     */
    private void copyWinningResource(ResourceManager resourceManager, Identifier resourceId, Path workspaceRoot) throws IOException {
        if (resourceId == null) {
            return;
        }

        List<Resource> resources = resourceManager.getResourceStack(resourceId);
        if (resources.isEmpty()) {
            return;
        }

        Resource winningResource = resources.getLast();
        Path destination = workspaceRoot.resolve("assets")
                .resolve(resourceId.getNamespace())
                .resolve(Path.of(resourceId.getPath()))
                .normalize();
        // After normalization, an id whose path contains .. segments could point outside
        // workspaceRoot; such an id aborts the whole export with an IOException.
        if (!destination.startsWith(workspaceRoot)) {
            throw new IOException("Resource path escapes workspace: " + resourceId);
        }

        Files.createDirectories(destination.getParent());
        try (InputStream inputStream = winningResource.open()) {
            Files.copy(inputStream, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Gives the workspace root a pack.mcmeta whose pack_format is the running client's
     * resource-pack format, alongside the copied assets tree.
     */
    private static void writeWorkspaceMetadata(Path workspaceRoot) throws IOException {
        String metadata = """
                {
                  "pack": {
                    "pack_format": %d,
                    "description": "ModelViewer Blockbench workspace"
                  }
                }
                """.formatted(PackFormatCompat.currentClientResourcePackFormat());
        Files.writeString(workspaceRoot.resolve("pack.mcmeta"), metadata);
    }

    private static void deleteRecursively(Path target) throws IOException {
        if (target == null || !Files.exists(target)) {
            return;
        }

        // Deepest paths first so directories are empty when deleted.
        try (Stream<Path> stream = Files.walk(target)) {
            // forEach cannot throw checked exceptions, so each deletion failure is wrapped in a
            // RuntimeException and unwrapped back to an IOException below. The first failure stops
            // the walk.
            stream.sorted(Comparator.<Path>comparingInt(Path::getNameCount).reversed()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException exception) {
                    throw new RuntimeException(exception);
                }
            });
        } catch (RuntimeException exception) {
            if (exception.getCause() instanceof IOException ioException) {
                throw ioException;
            }
            throw exception;
        }
    }

    /**
     * Keeps letters, digits, dot, underscore and hyphen, and turns every other character into an
     * underscore. Only an empty input can be blank afterwards, and it then becomes resourcepack.
     */
    private static String sanitizePackName(String input) {
        String cleaned = input.replaceAll("[^A-Za-z0-9._-]", "_");
        return cleaned.isBlank() ? "resourcepack" : cleaned;
    }

    /**
     * Tries each command in order and returns as soon as one process starts, without waiting for
     * it. A start failure, such as an executable that is not found, is remembered and the next
     * command is tried. If none starts, the desktop association opens the file. If that is
     * unsupported, the last start error is thrown, or, when there were no commands at all, an
     * error naming the config key.
     */
    private LaunchMode launch(Path modelFile) throws IOException {
        IOException lastError = null;
        for (List<String> command : this.buildLaunchCommands(modelFile)) {
            try {
                // Output and error are discarded so the child never blocks on pipes that this
                // process does not read.
                new ProcessBuilder(command)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                        .redirectError(ProcessBuilder.Redirect.DISCARD)
                        .start();
                return LaunchMode.BLOCKBENCH;
            } catch (IOException exception) {
                lastError = exception;
            }
        }

        if (Desktop.isDesktopSupported()) {
            Desktop.getDesktop().open(modelFile.toFile());
            return LaunchMode.SYSTEM_ASSOCIATION;
        }

        if (lastError != null) {
            throw lastError;
        }

        throw new IOException("Blockbench executable not found. Set blockbenchExecutable in config/modelopener.json.");
    }

    /**
     * The order sets the priority: the configured executable first, then detected installs, then
     * on Linux a blockbench command resolved from the PATH and the Flatpak app. addCommand drops
     * duplicates, so a configured path equal to a detected one is tried only once.
     */
    private List<List<String>> buildLaunchCommands(Path modelFile) {
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        List<List<String>> commands = new ArrayList<>();

        // A null setting becomes an empty string, and a setting that is only whitespace is
        // skipped.
        String configured = Objects.requireNonNullElse(this.configManager.get().blockbenchExecutable, "").trim();
        if (!configured.isEmpty()) {
            resolveConfiguredCommand(configured, modelFile).ifPresent(command -> addCommand(commands, seen, command));
        }

        for (List<String> command : detectInstallations(modelFile)) {
            addCommand(commands, seen, command);
        }

        if (isLinux()) {
            addCommand(commands, seen, List.of("blockbench", modelFile.toString()));
            addCommand(commands, seen, List.of("flatpak", "run", "net.blockbench.Blockbench", modelFile.toString()));
        }

        return commands;
    }

    /**
     * A configured value that does not name an existing path after expansion is dropped silently,
     * leaving only the detected and fallback commands.
     */
    private Optional<List<String>> resolveConfiguredCommand(String configured, Path modelFile) {
        Path candidate = expandPath(configured);
        if (Files.exists(candidate)) {
            return Optional.of(commandForPath(candidate, modelFile));
        }

        return Optional.empty();
    }

    /**
     * On Windows, four install locations built from LOCALAPPDATA, PROGRAMFILES and
     * PROGRAMFILES(X86) are checked; on macOS, the app bundle in /Applications is checked. Only
     * paths that exist are returned, and other systems get an empty list.
     */
    private List<List<String>> detectInstallations(Path modelFile) {
        List<List<String>> installations = new ArrayList<>();
        if (isWindows()) {
            for (String candidate : List.of(
                    joinEnvPath("LOCALAPPDATA", "Programs", "Blockbench", "Blockbench.exe"),
                    joinEnvPath("LOCALAPPDATA", "Blockbench", "Blockbench.exe"),
                    joinEnvPath("PROGRAMFILES", "Blockbench", "Blockbench.exe"),
                    joinEnvPath("PROGRAMFILES(X86)", "Blockbench", "Blockbench.exe")
            )) {
                if (candidate == null) {
                    continue;
                }
                Path path = Path.of(candidate);
                if (Files.exists(path)) {
                    installations.add(commandForPath(path, modelFile));
                }
            }
        } else if (isMac()) {
            Path app = Path.of("/Applications/Blockbench.app");
            if (Files.exists(app)) {
                installations.add(commandForPath(app, modelFile));
            }
        }
        return installations;
    }

    /**
     * A path ending in .app, in any letter case, is launched through open -a. Anything else is run
     * directly with the model path as its only argument.
     */
    private static List<String> commandForPath(Path path, Path modelFile) {
        String raw = path.toString();
        if (raw.toLowerCase(Locale.ROOT).endsWith(".app")) {
            return List.of("open", "-a", raw, modelFile.toString());
        }
        return List.of(raw, modelFile.toString());
    }

    /**
     * Joins the arguments with a NUL character to form the duplicate key, so [a b, c] and [a, b c]
     * stay distinct. The first occurrence keeps its position.
     */
    private static void addCommand(List<List<String>> commands, Set<String> seen, List<String> command) {
        String key = String.join("\0", command);
        if (seen.add(key)) {
            commands.add(command);
        }
    }

    /**
     * Converts / to the platform separator, replaces a leading ~ with user.home, then substitutes
     * every environment variable written as %NAME% or $NAME. For example, ~/bb/Blockbench with
     * user.home /home/u becomes /home/u/bb/Blockbench on Linux.
     */
    private static Path expandPath(String value) {
        String expanded = value.replace('/', File.separatorChar);
        if (expanded.startsWith("~")) {
            expanded = System.getProperty("user.home") + expanded.substring(1);
        }
        for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
            expanded = expanded.replace("%" + entry.getKey() + "%", entry.getValue());
            expanded = expanded.replace("$" + entry.getKey(), entry.getValue());
        }
        return Path.of(expanded);
    }

    /**
     * Returns null when the variable is unset or blank, and detectInstallations skips that
     * candidate.
     */
    private static String joinEnvPath(String envName, String... parts) {
        String base = System.getenv(envName);
        if (base == null || base.isBlank()) {
            return null;
        }
        return Path.of(base, parts).toString();
    }

    /**
     * Matches a substring of the lower-cased os.name property; an absent property never matches.
     */
    private static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    }

    private static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
    }

    /**
     * Also true for names containing unix, and only this check enables the PATH and Flatpak
     * fallbacks.
     */
    private static boolean isLinux() {
        String osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        return osName.contains("linux") || osName.contains("unix");
    }

    /**
     * file is what gets launched or returned, packLabel appears in messages, and sourceMode
     * decides whether a workspace copy is acceptable.
     */
    private record DirectSourceFile(Path file, Identifier resourcePath, String packLabel, String packId, SourceMode sourceMode) {
    }

    /**
     * Records which route started the editor: a launch command or the operating system's file
     * association.
     */
    private enum LaunchMode {
        BLOCKBENCH,
        SYSTEM_ASSOCIATION
    }

    /**
     * DIRECT_FOLDER is a file inside a folder pack; GENERATED_WORKSPACE is a copy in the rebuilt
     * export folder.
     */
    private enum SourceMode {
        DIRECT_FOLDER,
        GENERATED_WORKSPACE
    }

    /**
     * exportedFromSpecialBase is true when modelInfo is the base of a special model rather than
     * the plain model.
     */
    private record ResolvedOpenTarget(ModelFileInfo modelInfo, boolean exportedFromSpecialBase) {
    }
}
