// Stand-in for Minecraft's PistonBaseBlock: powered from any side but its front; queues extend (0), retract
// (1) or drop (2) on a neighbour update, and moves one block when it extends.
package net.minecraft.world.level.block.piston;

import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class PistonBaseBlock extends Block {
    public static final Property<Direction> FACING =
            new Property<>("facing", text -> Direction.valueOf(text.toUpperCase(Locale.ROOT)));
    public static final Property<Boolean> EXTENDED = Property.bool("extended");

    public PistonBaseBlock() {
        super("piston", Map.of(FACING, Direction.NORTH, EXTENDED, false));
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return;
        Direction facing = state.getValue(FACING);
        boolean powered = getNeighborSignal(level, pos, facing);
        if (powered && !state.getValue(EXTENDED)) {
            // Queued without Minecraft's check that the push can succeed.
            server.blockEvent(pos, this, 0, facing.get3DDataValue());
        } else if (!powered && state.getValue(EXTENDED)) {
            boolean moving = level.getBlockState(pos.relative(facing, 2)).is(Blocks.MOVING_PISTON);
            server.blockEvent(pos, this, moving ? 2 : 1, facing.get3DDataValue());
        }
    }

    private boolean getNeighborSignal(SignalGetter level, BlockPos pos, Direction facing) {
        // Only this position's neighbours count here; Minecraft's piston also takes power around
        // the block above it.
        return level.hasNeighborSignal(pos, facing);
    }

    @Override
    public boolean triggerEvent(BlockState state, Level level, BlockPos pos, int action, int param) {
        Direction facing = state.getValue(FACING);
        BlockPos front = pos.relative(facing);
        if (action != 0) {
            level.setBlockAndUpdate(pos, state.setValue(EXTENDED, false));
            if (action == 2 && level.getBlockEntity(front.relative(facing)) instanceof PistonMovingBlockEntity moving) {
                moving.finalTick(level, front.relative(facing));
            }
            return true;
        }
        if (!getNeighborSignal(level, pos, facing)) return false;
        BlockState pushed = level.getBlockState(front);
        // At most one block moves here, and the block beyond it must be air; Minecraft's piston
        // pushes up to twelve and places a head.
        if (!pushed.is(Blocks.AIR) && !level.getBlockState(front.relative(facing)).is(Blocks.AIR)) return false;
        // Extended first, so the updates of the push below find this piston already out.
        level.setBlock(pos, state.setValue(EXTENDED, true), 3);
        if (!pushed.is(Blocks.AIR)) {
            level.setBlockEntity(front.relative(facing), new PistonMovingBlockEntity(pushed, level.getGameTime()));
            level.setBlockAndUpdate(front.relative(facing), Blocks.MOVING_PISTON.defaultBlockState());
            level.setBlockAndUpdate(front, Blocks.AIR.defaultBlockState());
        }
        level.updateNeighborsAt(pos);
        return true;
    }
}
