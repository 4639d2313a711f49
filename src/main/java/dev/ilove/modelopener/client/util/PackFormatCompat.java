/*
 * Reads the running game's client resource pack format through reflection. It first tries
 * packVersion(PackType) and takes the result's major(), then tries getResourceVersion(PackType).
 * It returns the fixed 84 when the version is null or neither call yields an Integer.
 */
package dev.ilove.modelopener.client.util;

import java.lang.reflect.Method;

import net.minecraft.SharedConstants;
import net.minecraft.WorldVersion;
import net.minecraft.server.packs.PackType;

public final class PackFormatCompat {
	private PackFormatCompat() {
	}

	public static int currentClientResourcePackFormat() {
		WorldVersion version = SharedConstants.getCurrentVersion();
		if (version != null) {
			Integer modern = invokeModernPackVersion(version);
			if (modern != null) {
				return modern;
			}

			Integer legacy = invokeLegacyResourceVersion(version);
			if (legacy != null) {
				return legacy;
			}
		}

		return 84;
	}

	/**
	 * A missing method, a failed invocation or a non-Integer result gives null, so the legacy
	 * lookup runs next.
	 */
	private static Integer invokeModernPackVersion(Object version) {
		try {
			Method packVersion = version.getClass().getMethod("packVersion", PackType.class);
			Object value = packVersion.invoke(version, PackType.CLIENT_RESOURCES);
			Method major = value.getClass().getMethod("major");
			return (Integer) major.invoke(value);
		} catch (ReflectiveOperationException | ClassCastException ignored) {
			return null;
		}
	}

	/**
	 * Follows the same contract: null on any reflective failure or on a result that is not an
	 * Integer.
	 */
	private static Integer invokeLegacyResourceVersion(Object version) {
		try {
			Method resourceVersion = version.getClass().getMethod("getResourceVersion", PackType.class);
			return (Integer) resourceVersion.invoke(version, PackType.CLIENT_RESOURCES);
		} catch (ReflectiveOperationException | ClassCastException ignored) {
			return null;
		}
	}
}
