/*
 * Reflection utilities that read record components, call public no-argument methods, and read
 * fields by name. Failures come back as an empty Optional, or, for records, as a placeholder
 * value, instead of being thrown.
 */
package dev.ilove.modelopener.client.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class ReflectionHelper {
	private ReflectionHelper() {
	}

	/**
	 * Returns an insertion-ordered map of each component name to its accessor result, in
	 * declaration order. Null or non-record input gives an empty map, and a component whose
	 * accessor cannot be reached or throws maps to "<inaccessible>".
	 */
	public static Map<String, Object> describeRecord(Object value) {
		Map<String, Object> result = new LinkedHashMap<>();
		if (value == null) {
			return result;
		}

		Class<?> type = value.getClass();
		if (!type.isRecord()) {
			return result;
		}

		for (RecordComponent component : type.getRecordComponents()) {
			try {
				Method accessor = component.getAccessor();
				accessor.setAccessible(true);
				result.put(component.getName(), accessor.invoke(value));
			} catch (ReflectiveOperationException exception) {
				result.put(component.getName(), "<inaccessible>");
			}
		}

		return result;
	}

	/**
	 * getMethod finds only public methods, inherited ones included. A method that returns null
	 * also yields empty, which looks the same as a failure.
	 */
	public static Optional<Object> invokeNoArgs(Object instance, String methodName) {
		if (instance == null || methodName == null || methodName.isBlank()) {
			return Optional.empty();
		}

		try {
			Method method = instance.getClass().getMethod(methodName);
			method.setAccessible(true);
			return Optional.ofNullable(method.invoke(instance));
		} catch (ReflectiveOperationException exception) {
			return Optional.empty();
		}
	}

	/**
	 * getDeclaredField sees private fields but only those of one class, hence the walk. The first
	 * class up the chain that declares the name wins, so a subclass field shadows a superclass
	 * one, and a null field value yields empty.
	 */
	public static Optional<Object> getFieldValue(Object instance, String fieldName) {
		if (instance == null || fieldName == null || fieldName.isBlank()) {
			return Optional.empty();
		}

		// Walk up the class hierarchy until the field is found.
		Class<?> type = instance.getClass();
		while (type != null) {
			try {
				Field field = type.getDeclaredField(fieldName);
				field.setAccessible(true);
				return Optional.ofNullable(field.get(instance));
			} catch (NoSuchFieldException exception) {
				type = type.getSuperclass();
			} catch (ReflectiveOperationException exception) {
				return Optional.empty();
			}
		}

		return Optional.empty();
	}

	/**
	 * Tries the names in order and returns the first non-null value; if "first" holds null and
	 * "second" is set, the value of second is returned.
	 */
	public static Optional<Object> getFirstFieldValue(Object instance, String... fieldNames) {
		if (fieldNames == null) {
			return Optional.empty();
		}

		for (String fieldName : fieldNames) {
			Optional<Object> value = getFieldValue(instance, fieldName);
			if (value.isPresent()) {
				return value;
			}
		}

		return Optional.empty();
	}
}
