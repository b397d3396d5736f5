// Stand-in for Minecraft's SignalGetter: a neighbour powers when it is a redstone block or a wire with power.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;

public interface SignalGetter {
    BlockState getBlockState(BlockPos pos);

    /** Whether a neighbour on any side but the given one (null for none) gives power. */
    default boolean hasNeighborSignal(BlockPos pos, Direction except) {
        for (Direction side : Direction.values()) {
            BlockState neighbour = getBlockState(pos.relative(side));
            if (side != except && (neighbour.is(Blocks.REDSTONE_BLOCK)
                    || neighbour.is(Blocks.REDSTONE_WIRE) && neighbour.getValue(RedStoneWireBlock.POWER) > 0)) {
                return true;
            }
        }
        return false;
    }
}
