// Stand-in for Minecraft's PistonMovingBlockEntity: the block that a piston is moving, and when it started.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PistonMovingBlockEntity extends BlockEntity {
    private final BlockState movedState;
    private final long startTick;

    public PistonMovingBlockEntity(BlockState movedState, long startTick) {
        this.movedState = movedState;
        this.startTick = startTick;
    }

    public BlockState getMovedState() {
        return movedState;
    }

    public long getStartTick() {
        return startTick;
    }

    /** Lands: the moving block becomes the block it carries. */
    public void finalTick(Level level, BlockPos pos) {
        level.setBlockAndUpdate(pos, movedState);
    }
}
