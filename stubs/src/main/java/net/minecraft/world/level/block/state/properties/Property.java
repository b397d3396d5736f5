// Stand-in for Minecraft's block state Property: a named value parsed from /setblock's [name=value].
package net.minecraft.world.level.block.state.properties;

import java.util.function.Function;

public record Property<T>(String name, Function<String, T> parser) {
    public static Property<Boolean> bool(String name) {
        return new Property<>(name, text -> switch (text) {
            case "true" -> true;
            case "false" -> false;
            // Bad text throws here; Minecraft's Property.getValue returns an empty Optional
            // instead.
            default -> throw new IllegalArgumentException("Expected true or false: " + text);
        });
    }

    public static Property<Integer> integer(String name, int min, int max) {
        return new Property<>(name, text -> {
            int value = Integer.parseInt(text);
            if (value < min || value > max) throw new IllegalArgumentException(name + " must be " + min + " to " + max);
            return value;
        });
    }

    @Override
    public String toString() {
        return name;
    }
}
