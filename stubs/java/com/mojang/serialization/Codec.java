// Stand-in for DataFixerUpper's Codec: decodes a JSON tree into a value; bad input throws and becomes an error result.
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    A decode(JsonElement json);

    default DataResult<A> parse(JsonOps ops, JsonElement input) {
        try {
            return DataResult.success(decode(input));
        } catch (RuntimeException e) {
            return DataResult.error(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }
}
