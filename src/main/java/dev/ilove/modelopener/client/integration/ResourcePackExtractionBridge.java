/*
 * Copies the resource pack that supplies a resolved model into a new folder inside the client's
 * resource pack directory. The source pack is picked from the model's resolution, and is swapped
 * for the highest-priority active pack that has an on-disk path when the picked pack has none.
 * Paths are found from "file/" ids, from the server download log, or by reading loaded zip pack
 * fields through reflection. Extraction writes into a temporary sibling folder, adds pack.mcmeta
 * if the source had none, replaces the target with a move, and then reloads the pack repository.
 * The only state held is the repository used to inspect base models.
 */
package dev.ilove.modelopener.client.integration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ilove.modelopener.client.ModelInspectorClient;
import dev.ilove.modelopener.client.model.ModelFileInfo;
import dev.ilove.modelopener.client.model.ResolvedModelResult;
import dev.ilove.modelopener.client.model.ResourceCandidateInfo;
import dev.ilove.modelopener.client.resolve.ModelJsonRepository;
import dev.ilove.modelopener.client.util.PackFormatCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ResourcePackExtractionBridge {
	/**
	 * Matches ids of the form "server/<hex>/<36 hex-or-dash chars>"; group 1 is the trailing id,
	 * which is compared against "id" fields in downloads/log.json.
	 */
	private static final Pattern SERVER_PACK_ID = Pattern.compile("^server/[0-9A-Fa-f]+/([0-9a-fA-F-]{36})$");
	private final ModelJsonRepository modelJsonRepository;

	public ResourcePackExtractionBridge(ModelJsonRepository modelJsonRepository) {
		this.modelJsonRepository = modelJsonRepository;
	}

	/**
	 * Classifies the pack chosen by resolveExtractionPack, which may be a fallback pack rather
	 * than the model's own winner, so this agrees with what extract() would copy.
	 */
	public PackExtractionAvailability availability(ResolvedModelResult result) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft == null) {
			return PackExtractionAvailability.unavailable();
		}

		ResourceCandidateInfo dominantPack = this.resolveExtractionPack(minecraft, result);
		if (dominantPack == null || dominantPack.packId() == null || dominantPack.packId().isBlank()) {
			return PackExtractionAvailability.unavailable();
		}

		return this.availabilityForPack(minecraft, dominantPack);
	}

	public Component describeAvailability(ResolvedModelResult result) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft == null) {
			return Component.translatable("modelopener.screen.status.extract.client_not_ready");
		}

		ResourceCandidateInfo dominantPack = this.resolveExtractionPack(minecraft, result);
		if (dominantPack == null || dominantPack.packId() == null || dominantPack.packId().isBlank()) {
			return Component.translatable("modelopener.screen.status.extract.debug.no_pack");
		}

		PackExtractionAvailability availability = this.availabilityForPack(minecraft, dominantPack);
		Path actualSource = this.resolvePackPath(minecraft, dominantPack.packId());
		return Component.translatable(
			"modelopener.screen.status.extract.debug.pack",
			dominantPack.shortLabel(),
			dominantPack.packId(),
			availability.mode().name(),
			actualSource == null ? "<none>" : actualSource.toString()
		);
	}

	/**
	 * Checks run in order: "vanilla" and "fabric" ids are BUILTIN whatever is on disk; then a
	 * resolved directory or regular file gives DIRECTORY or ARCHIVE. No path, or a path that does
	 * not exist, gives VIRTUAL.
	 */
	private PackExtractionAvailability availabilityForPack(Minecraft minecraft, ResourceCandidateInfo dominantPack) {
		if (minecraft == null || dominantPack == null || dominantPack.packId() == null || dominantPack.packId().isBlank()) {
			return PackExtractionAvailability.unavailable();
		}

		String packId = dominantPack.packId();
		String sourceLabel = dominantPack.shortLabel();
		if ("vanilla".equals(packId) || "fabric".equals(packId)) {
			return new PackExtractionAvailability(packId, sourceLabel, PackExtractionMode.BUILTIN);
		}

		Path actualSource = this.resolvePackPath(minecraft, packId);
		if (actualSource != null) {
			if (Files.isDirectory(actualSource)) {
				return new PackExtractionAvailability(packId, sourceLabel, PackExtractionMode.DIRECTORY);
			}
			if (Files.isRegularFile(actualSource)) {
				return new PackExtractionAvailability(packId, sourceLabel, PackExtractionMode.ARCHIVE);
			}
		}

		return new PackExtractionAvailability(packId, sourceLabel, PackExtractionMode.VIRTUAL);
	}

	public PackExtractionResult extract(ResolvedModelResult result, String requestedFolderName, boolean allowReplace) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft == null) {
			return PackExtractionResult.failure(Component.translatable("modelopener.screen.status.extract.client_not_ready"));
		}

		ResourceCandidateInfo dominantPack = this.resolveExtractionPack(minecraft, result);
		PackExtractionAvailability availability = this.availabilityForPack(minecraft, dominantPack);
		if (!availability.extractable()) {
			return PackExtractionResult.failure(Component.translatable("modelopener.screen.status.extract.unavailable"));
		}

		// A null name becomes "" so that isValidFolderName rejects it, instead of it failing
		// later.
		String folderName = requestedFolderName == null ? "" : requestedFolderName.trim();
		if (!isValidFolderName(folderName)) {
			return PackExtractionResult.failure(Component.translatable("modelopener.screen.status.extract.invalid_name"));
		}

		// Both paths are normalized before startsWith, so any name that would land outside the
		// packs folder is refused even after isValidFolderName has passed it.
		Path packsRoot = minecraft.getResourcePackDirectory().toAbsolutePath().normalize();
		Path outputDir = packsRoot.resolve(folderName).toAbsolutePath().normalize();
		if (!outputDir.startsWith(packsRoot)) {
			return PackExtractionResult.failure(Component.translatable("modelopener.screen.status.extract.invalid_name"));
		}

		try {
			Path actualSource = this.resolvePackPath(minecraft, availability.packId());
			// Refuses to extract a folder pack onto itself; otherwise the replace step further
			// down would delete the source before the move.
			if (actualSource != null && outputDir.equals(actualSource)) {
				return PackExtractionResult.failure(Component.translatable("modelopener.screen.status.extract.same_source"));
			}

			if (Files.exists(outputDir) && !allowReplace) {
				return PackExtractionResult.failure(Component.translatable("modelopener.screen.status.extract.exists", folderName));
			}

			// The temp folder sits beside the target, e.g. "MyPack.modelopener_tmp" next to
			// "MyPack", so the final move stays in one directory. Any leftover from an earlier
			// failed run is cleared first.
			Path tempDir = packsRoot.resolve(folderName + ".modelopener_tmp").toAbsolutePath().normalize();
			deleteRecursively(tempDir);
			Files.createDirectories(tempDir);

			int written = this.extractPackContents(minecraft, availability, dominantPack, tempDir);
			// Zero copied files means there is nothing to keep, so the temp folder is removed
			// instead of becoming an empty pack.
			if (written <= 0) {
				deleteRecursively(tempDir);
				return PackExtractionResult.failure(Component.translatable("modelopener.screen.status.extract.no_resources", dominantPack.shortLabel()));
			}

			Path metadataPath = tempDir.resolve("pack.mcmeta");
			// A pack.mcmeta copied from the source is kept; one is generated only for exports that
			// lack it, such as ResourceManager exports, which write only under assets/.
			if (!Files.exists(metadataPath)) {
				writeWorkspaceMetadata(tempDir, dominantPack.shortLabel());
			}

			// The existing target is deleted first because Files.move with REPLACE_EXISTING cannot
			// replace a non-empty directory.
			if (Files.exists(outputDir)) {
				deleteRecursively(outputDir);
			}

			Files.move(tempDir, outputDir, StandardCopyOption.REPLACE_EXISTING);
			// Reloading the repository makes the new folder show up in the pack list.
			minecraft.getResourcePackRepository().reload();

			return PackExtractionResult.success(
				Component.translatable("modelopener.screen.status.extract.success", dominantPack.shortLabel(), outputDir),
				outputDir
			);
		} catch (IOException exception) {
			return PackExtractionResult.failure(Component.translatable("modelopener.screen.status.extract.failed", exception.getMessage()));
		}
	}

	/**
	 * Keeps the dominant pack only when it has an on-disk folder or archive. Otherwise it falls
	 * back to the top active pack with a path; if none exists, it returns the dominant pack, which
	 * may be null, builtin or virtual.
	 */
	private ResourceCandidateInfo resolveExtractionPack(Minecraft minecraft, ResolvedModelResult result) {
		ResourceCandidateInfo dominantPack = this.resolveDominantPack(minecraft.getResourceManager(), result);
		PackExtractionAvailability dominantAvailability = this.availabilityForPack(minecraft, dominantPack);
		if (dominantAvailability.mode() == PackExtractionMode.DIRECTORY || dominantAvailability.mode() == PackExtractionMode.ARCHIVE) {
			return dominantPack;
		}

		ResourceCandidateInfo fallbackOnDiskPack = this.resolveHighestPriorityActiveExtractablePack(minecraft);
		return fallbackOnDiskPack != null ? fallbackOnDiskPack : dominantPack;
	}

	/**
	 * Tries the plain model's winning pack, then the winner of the special model's base model
	 * through the repository, then the item definition's source. A null result gives null.
	 */
	private ResourceCandidateInfo resolveDominantPack(ResourceManager resourceManager, ResolvedModelResult result) {
		if (result == null) {
			return null;
		}

		if (result.finalPlainModel() != null && result.finalPlainModel().winner() != null) {
			return result.finalPlainModel().winner();
		}

		if (result.finalSpecialModel() != null && result.finalSpecialModel().baseModelId() != null) {
			ModelFileInfo baseInfo = this.modelJsonRepository.inspect(resourceManager, result.finalSpecialModel().baseModelId());
			if (baseInfo.winner() != null) {
				return baseInfo.winner();
			}
		}

		return result.itemDefinitionSource();
	}

	/**
	 * Walks the loaded pack list from its end, treating the last entry as highest priority, and
	 * returns the first pack whose id resolves to a path.
	 */
	private ResourceCandidateInfo resolveHighestPriorityActiveExtractablePack(Minecraft minecraft) {
		List<PackResources> packs = minecraft.getResourceManager().listPacks().toList();
		for (int index = packs.size() - 1; index >= 0; index--) {
			PackResources pack = packs.get(index);
			String packId = pack.packId();
			if (packId != null && this.resolvePackPath(minecraft, packId) != null) {
				return toCandidate(pack);
			}
		}

		return null;
	}

	/**
	 * Fills the pack id, the display title (falling back to the id), the source text (falling back
	 * to "unknown") and the known-pack info text (or an empty string); the first two fields stay
	 * null.
	 */
	private static ResourceCandidateInfo toCandidate(PackResources pack) {
		PackLocationInfo location = pack.location();
		String packId = pack.packId();
		return new ResourceCandidateInfo(
			null,
			null,
			packId,
			location != null && location.title() != null ? location.title().getString() : packId,
			location != null && location.source() != null ? location.source().decorate(Component.literal("source")).getString() : "unknown",
			pack.knownPackInfo().map(Object::toString).orElse(""),
			true
		);
	}

	/**
	 * Folder packs are copied and archives are unzipped directly. If either throws IOException, or
	 * the path check fails, it falls through to a ResourceManager export into the same folder.
	 * VIRTUAL and BUILTIN packs always go straight to the export.
	 */
	private int extractPackContents(
		Minecraft minecraft,
		PackExtractionAvailability availability,
		ResourceCandidateInfo dominantPack,
		Path outputDir
	) throws IOException {
		if (availability.mode() == PackExtractionMode.DIRECTORY) {
			Path sourceDir = this.resolvePackPath(minecraft, availability.packId());
			// With NOFOLLOW_LINKS, a pack path that is a symbolic link fails this check and is
			// exported through the ResourceManager instead of being copied directly.
			if (sourceDir != null && Files.isDirectory(sourceDir, LinkOption.NOFOLLOW_LINKS)) {
				try {
					return copyDirectoryPack(sourceDir, outputDir);
				} catch (IOException exception) {
					ModelInspectorClient.LOGGER.warn("Failed to copy directory pack {} directly, falling back to ResourceManager export", sourceDir, exception);
				}
			}
		}

		if (availability.mode() == PackExtractionMode.ARCHIVE) {
			Path sourceArchive = this.resolvePackPath(minecraft, availability.packId());
			if (sourceArchive != null && Files.isRegularFile(sourceArchive)) {
				try {
					return this.extractArchiveFile(sourceArchive, outputDir);
				} catch (IOException exception) {
					ModelInspectorClient.LOGGER.warn("Failed to unpack archive pack {} directly, falling back to ResourceManager export", sourceArchive, exception);
				}
			}
		}

		return this.exportPackResources(minecraft.getResourceManager(), dominantPack.packId(), outputDir);
	}

	/**
	 * For each resource id, the first pass keeps the last stack entry from this pack and writes it
	 * under assets/<namespace>/<path>. Only when that pass writes nothing does the second pass
	 * run, copying the one resource each id resolves to when it comes from this pack. Returns the
	 * number of files written.
	 */
	private int exportPackResources(ResourceManager resourceManager, String packId, Path outputDir) throws IOException {
		int written = 0;

		// An empty prefix with an always-true filter lists every resource the manager knows.
		for (var entry : resourceManager.listResourceStacks("", resourcePath -> true).entrySet()) {
			Resource chosen = null;
			for (Resource stackResource : entry.getValue()) {
				if (packId.equals(stackResource.sourcePackId())) {
					chosen = stackResource;
				}
			}

			if (chosen != null) {
				copyResource(outputDir, entry.getKey(), chosen);
				written++;
			}
		}

		if (written > 0) {
			return written;
		}

		for (var entry : resourceManager.listResources("", resourcePath -> true).entrySet()) {
			if (!packId.equals(entry.getValue().sourcePackId())) {
				continue;
			}

			copyResource(outputDir, entry.getKey(), entry.getValue());
			written++;
		}

		return written;
	}

	/**
	 * Resolution order: a "file/" id maps to a name under the packs folder (e.g. "file/MyPack.zip"
	 * becomes <packs>/MyPack.zip, which may not exist); then a server download; then the file
	 * behind a loaded zip pack. Returns null when all of these fail.
	 */
	private Path resolvePackPath(Minecraft minecraft, String packId) {
		if (minecraft == null || packId == null) {
			return null;
		}

		if (packId.startsWith("file/")) {
			Path packsRoot = minecraft.getResourcePackDirectory().toAbsolutePath().normalize();
			Path actualSource = packsRoot.resolve(packId.substring("file/".length())).toAbsolutePath().normalize();
			// An id such as "file/../x" normalizes outside the packs folder and is rejected.
			if (!actualSource.startsWith(packsRoot)) {
				return null;
			}
			return actualSource;
		}

		Path downloadedPack = this.resolveServerDownloadPath(minecraft, packId).orElse(null);
		if (downloadedPack != null) {
			return downloadedPack;
		}

		return this.resolveActiveZipPackPath(minecraft.getResourceManager(), packId).orElse(null);
	}

	/**
	 * Treats the parent of the resource pack folder as the game folder and reads
	 * downloads/log.json one line at a time. The last matching entry whose file exists inside
	 * downloads wins; read errors and bad paths give empty.
	 */
	private Optional<Path> resolveServerDownloadPath(Minecraft minecraft, String packId) {
		Matcher matcher = SERVER_PACK_ID.matcher(packId);
		if (!matcher.matches()) {
			return Optional.empty();
		}

		Path gameDirectory = minecraft.getResourcePackDirectory().getParent();
		if (gameDirectory == null) {
			return Optional.empty();
		}

		Path downloadDirectory = gameDirectory.resolve("downloads").toAbsolutePath().normalize();
		Path logPath = downloadDirectory.resolve("log.json");
		if (!Files.isRegularFile(logPath)) {
			return Optional.empty();
		}

		String packUuid = matcher.group(1);
		try (BufferedReader reader = Files.newBufferedReader(logPath, StandardCharsets.UTF_8)) {
			Path downloadedPack = null;
			String line;
			while ((line = reader.readLine()) != null) {
				String fileName = this.readDownloadLogFileName(line, packUuid).orElse(null);
				if (fileName == null) {
					continue;
				}

				Path candidate = downloadDirectory.resolve(fileName).toAbsolutePath().normalize();
				if (candidate.startsWith(downloadDirectory) && Files.isRegularFile(candidate)) {
					downloadedPack = candidate;
				}
			}

			return Optional.ofNullable(downloadedPack);
		} catch (IOException | InvalidPathException exception) {
			return Optional.empty();
		}
	}

	/**
	 * Expects one JSON object per line shaped like {"id": "<uuid>", "file": {"name": "..."}}.
	 * Lines that fail to parse throw a RuntimeException from Gson, which is caught here so the
	 * line is skipped.
	 */
	private Optional<String> readDownloadLogFileName(String line, String packUuid) {
		try {
			JsonElement element = JsonParser.parseString(line);
			if (!element.isJsonObject()) {
				return Optional.empty();
			}

			JsonObject object = element.getAsJsonObject();
			if (!packUuid.equals(this.jsonString(object, "id").orElse(null))) {
				return Optional.empty();
			}

			JsonElement fileElement = object.get("file");
			if (fileElement == null || !fileElement.isJsonObject()) {
				return Optional.empty();
			}

			return this.jsonString(fileElement.getAsJsonObject(), "name");
		} catch (RuntimeException exception) {
			return Optional.empty();
		}
	}

	/**
	 * Accepts only string primitives, so a numeric or nested value under the key counts as absent.
	 */
	private Optional<String> jsonString(JsonObject object, String key) {
		JsonElement element = object.get(key);
		if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
			return Optional.empty();
		}

		return Optional.of(element.getAsString());
	}

	/**
	 * Returns the file of the first loaded pack with this id whose zip file can be found.
	 */
	private Optional<Path> resolveActiveZipPackPath(ResourceManager resourceManager, String packId) {
		return resourceManager.listPacks()
			.filter(pack -> packId.equals(pack.packId()))
			.map(this::resolveZipPackPath)
			.flatMap(Optional::stream)
			.findFirst();
	}

	/**
	 * A composite pack is unwrapped through its primary pack, recursively. Any other pack is
	 * probed for zipFileAccess.file, so packs without those fields, such as folder packs, give
	 * empty. The field names must match the names present at runtime.
	 */
	private Optional<Path> resolveZipPackPath(PackResources pack) {
		if (pack == null) {
			return Optional.empty();
		}

		if (pack.getClass().getName().equals("net.minecraft.server.packs.CompositePackResources")) {
			Object base = readField(pack, "primaryPackResources");
			return base instanceof PackResources basePack ? this.resolveZipPackPath(basePack) : Optional.empty();
		}

		Object zipFile = readField(pack, "zipFileAccess");
		Object file = readField(zipFile, "file");
		if (file instanceof File sourceFile) {
			return Optional.of(sourceFile.toPath().toAbsolutePath().normalize());
		}

		return Optional.empty();
	}

	/**
	 * Searches declared fields up the class chain. A null target, a field absent from every class,
	 * or a denied access all return null.
	 */
	private static Object readField(Object target, String fieldName) {
		if (target == null) {
			return null;
		}

		Class<?> type = target.getClass();
		while (type != null) {
			try {
				Field field = type.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException exception) {
				type = type.getSuperclass();
			} catch (IllegalAccessException | SecurityException exception) {
				return null;
			}
		}

		return null;
	}

	/**
	 * Counts only file entries; directory entries create folders but are not counted. Entries with
	 * blank or absolute names are skipped.
	 */
	private int extractArchiveFile(Path sourceArchive, Path outputDir) throws IOException {
		int written = 0;

		try (ZipFile zipFile = new ZipFile(sourceArchive.toFile())) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String entryName = entry.getName();
				if (!isSafeArchiveEntryName(entryName)) {
					continue;
				}

				Path targetPath = outputDir.resolve(entryName).normalize();
				// An entry such as "../evil.txt" normalizes outside the output folder and is
				// skipped.
				if (!targetPath.startsWith(outputDir)) {
					continue;
				}

				if (entry.isDirectory()) {
					Files.createDirectories(targetPath);
					continue;
				}

				// Parent folders are created for each file because an archive may list files
				// without separate directory entries, or before them.
				if (targetPath.getParent() != null) {
					Files.createDirectories(targetPath.getParent());
				}

				try (InputStream inputStream = zipFile.getInputStream(entry)) {
					Files.copy(inputStream, targetPath, StandardCopyOption.REPLACE_EXISTING);
				}
				written++;
			}
		}

		return written;
	}

	/**
	 * Refuses an output folder inside the source, since the walk would then copy the pack into
	 * itself. Only regular files are copied and counted; links and other file types are skipped.
	 */
	private int copyDirectoryPack(Path sourceDir, Path outputDir) throws IOException {
		Path normalizedSource = sourceDir.toAbsolutePath().normalize();
		Path normalizedOutput = outputDir.toAbsolutePath().normalize();
		if (normalizedOutput.startsWith(normalizedSource)) {
			throw new IOException("Output directory is inside the source resource pack.");
		}

		int written = 0;
		try (var paths = Files.walk(normalizedSource)) {
			// The walk is collected into a list before any copying, so folders created during the
			// copy are not walked.
			for (Path path : paths.toList()) {
				if (path.equals(normalizedSource)) {
					continue;
				}

				Path relativePath = normalizedSource.relativize(path);
				Path targetPath = normalizedOutput.resolve(relativePath).normalize();
				if (!targetPath.startsWith(normalizedOutput)) {
					continue;
				}

				if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
					Files.createDirectories(targetPath);
					continue;
				}

				if (Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
					if (targetPath.getParent() != null) {
						Files.createDirectories(targetPath.getParent());
					}
					Files.copy(path, targetPath, StandardCopyOption.REPLACE_EXISTING, LinkOption.NOFOLLOW_LINKS);
					written++;
				}
			}
		}

		return written;
	}

	/**
	 * Rejects only blank, absolute or unparseable names; ".." segments are caught by the caller's
	 * startsWith check.
	 */
	private static boolean isSafeArchiveEntryName(String entryName) {
		if (entryName == null || entryName.isBlank()) {
			return false;
		}

		try {
			return !Path.of(entryName).isAbsolute();
		} catch (InvalidPathException exception) {
			return false;
		}
	}

	/**
	 * Maps an id to assets/<namespace>/<path>, e.g. minecraft:models/item/stick.json becomes
	 * <out>/assets/minecraft/models/item/stick.json, and throws if normalization leaves the
	 * folder.
	 */
	private void copyResource(Path outputDir, Identifier id, Resource resource) throws IOException {
		Path target = outputDir.resolve("assets").resolve(id.getNamespace()).resolve(Path.of(id.getPath())).normalize();
		if (!target.startsWith(outputDir)) {
			throw new IOException("Resource path escapes extraction directory: " + id);
		}

		Files.createDirectories(target.getParent());
		try (InputStream inputStream = resource.open()) {
			Files.copy(inputStream, target, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * pack_format comes from PackFormatCompat; the description uses the source label, or a fixed
	 * text when the label is blank.
	 */
	private static void writeWorkspaceMetadata(Path outputDir, String sourceLabel) throws IOException {
		String description = sourceLabel == null || sourceLabel.isBlank()
			? "Extracted by ModelViewer"
			: "Extracted from " + sourceLabel;
		String metadata = """
			{
			  "pack": {
			    "pack_format": %d,
			    "description": "%s"
			  }
			}
			""".formatted(PackFormatCompat.currentClientResourcePackFormat(), escapeJson(description));
		Files.writeString(outputDir.resolve("pack.mcmeta"), metadata);
	}

	private static String escapeJson(String value) {
		// Backslashes are doubled first so that the backslashes added before quotes are not
		// doubled again.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Accepts a single relative segment, e.g. "My Pack". It rejects "a/b", "a\b", ".", "..", blank
	 * names, and names holding any of < > : " | ? *.
	 */
	private static boolean isValidFolderName(String folderName) {
		if (folderName == null || folderName.isBlank()) {
			return false;
		}

		if (".".equals(folderName) || "..".equals(folderName)) {
			return false;
		}

		if (folderName.contains("/") || folderName.contains("\\")) {
			return false;
		}

		if (containsInvalidWindowsCharacter(folderName)) {
			return false;
		}

		Path parsed = Path.of(folderName);
		return !parsed.isAbsolute() && parsed.getNameCount() == 1;
	}

	private static boolean containsInvalidWindowsCharacter(String value) {
		for (char character : value.toCharArray()) {
			if ("<>:\"|?*".indexOf(character) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes deepest paths first; a missing root is a no-op. An IOException from the lambda is
	 * wrapped in a RuntimeException and unwrapped again outside the stream.
	 */
	private static void deleteRecursively(Path root) throws IOException {
		if (root == null || !Files.exists(root)) {
			return;
		}

		try (var paths = Files.walk(root)) {
			// Sorting by name count, e.g. root/a/b.txt (3 names) before root/a (2) before root
			// (1), deletes children before their folders.
			paths.sorted(Comparator.comparingInt(Path::getNameCount).reversed()).forEach(path -> {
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
}
