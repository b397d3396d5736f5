// Stand-in for Minecraft's Blocks: the few blocks of the stand-in world.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.piston.PistonBaseBlock;

public final class Blocks {
    public static final Block AIR = new Block("air", Map.of());
    public static final Block STONE = new Block("stone", Map.of());
    public static final Block REDSTONE_BLOCK = new Block("redstone_block", Map.of());
    public static final Block PISTON = new PistonBaseBlock();
    public static final Block NOTE_BLOCK = new NoteBlock();
    public static final Block REDSTONE_WIRE = new RedStoneWireBlock();
    public static final Block MOVING_PISTON = new Block("moving_piston", Map.of());
    private static final List<Block> ALL = List.of(AIR, STONE, REDSTONE_BLOCK, PISTON, NOTE_BLOCK, REDSTONE_WIRE, MOVING_PISTON);

    private Blocks() {
    }

    public static Block byName(String name) {
        String path = name.startsWith("minecraft:") ? name.substring("minecraft:".length()) : name;
        for (Block block : ALL) {
            if (block.id().path().equals(path)) return block;
        }
        // An unknown name throws here, whereas Minecraft's block registry falls back to air.
        throw new IllegalArgumentException("Unknown block " + name);
    }
}
