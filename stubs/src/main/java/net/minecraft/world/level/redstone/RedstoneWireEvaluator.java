// Stand-in for Minecraft's RedstoneWireEvaluator: 15 beside a redstone block, else the strongest
// neighbouring wire less 1, never below 0.
package net.minecraft.world.level.redstone;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RedstoneWireEvaluator {
    public abstract void updatePowerStrength(Level level, BlockPos pos, BlockState oldState, Orientation orientation,
                                             boolean shapeUpdate);

    protected int calculateTargetStrength(Level level, BlockPos pos) {
        int strongest = 0;
        for (Direction side : Direction.values()) {
            BlockState neighbour = level.getBlockState(pos.relative(side));
            // Only redstone blocks power directly here; Minecraft's wire also reads other sources
            // and diagonal wires one block up or down.
            if (neighbour.is(Blocks.REDSTONE_BLOCK)) return 15;
            if (neighbour.is(Blocks.REDSTONE_WIRE)) strongest = Math.max(strongest, neighbour.getValue(RedStoneWireBlock.POWER));
        }
        return Math.max(0, strongest - 1);
    }
}
