// Stand-in for Minecraft's Block: an id, a default state, and the two hooks that the stand-in world uses.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final Identifier id;
    private final BlockState defaultState;

    public Block(String path, Map<Property<?>, Object> defaults) {
        this.id = Identifier.fromNamespaceAndPath("minecraft", path);
        this.defaultState = new BlockState(this, new LinkedHashMap<>(defaults));
    }

    public Identifier id() {
        return id;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** A neighbouring block changed. */
    public void neighborChanged(BlockState state, Level level, BlockPos pos) {
    }

    /** Runs a queued block event; the result tells whether it took effect. */
    public boolean triggerEvent(BlockState state, Level level, BlockPos pos, int action, int param) {
        return false;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
