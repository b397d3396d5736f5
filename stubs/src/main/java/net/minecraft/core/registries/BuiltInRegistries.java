// Stand-in for Minecraft's BuiltInRegistries: the block registry, keyed by each block's id.
package net.minecraft.core.registries;

import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Block::id);

    private BuiltInRegistries() {
    }

    public record Registry<T>(Function<T, Identifier> keys) {
        public Identifier getKey(T value) {
            return keys.apply(value);
        }
    }
}
