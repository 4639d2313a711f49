// Stand-in for Minecraft's LocalTime: the current local time formatted with a pattern.
package net.minecraft.client.renderer.item.properties.select;

import com.mojang.serialization.Codec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Optional;

public record LocalTime(String pattern, String locale, Optional<String> timeZone) implements SelectItemModelProperty<String> {
    public LocalTime {
        try {
            DateTimeFormatter.ofPattern(pattern);
            timeZone.ifPresent(ZoneId::of);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid local_time format: " + e.getMessage());
        }
    }

    @Override
    public String get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        ZoneId zone = timeZone.map(ZoneId::of).orElse(ZoneId.systemDefault());
        Locale formatLocale = locale.isEmpty() ? Locale.ROOT : Locale.forLanguageTag(locale.replace('_', '-'));
        // The pattern goes to java.time's DateTimeFormatter here; Minecraft's LocalTime formats
        // with ICU, whose pattern letters do not all mean the same.
        return DateTimeFormatter.ofPattern(pattern, formatLocale).format(ZonedDateTime.now(zone));
    }

    @Override
    public Codec<String> valueCodec() {
        return STRING;
    }
}
