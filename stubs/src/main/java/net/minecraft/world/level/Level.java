// Stand-in for Minecraft's Level: blocks in a map (an unset position is air), block entities, game time and
// the tick rate; a changed block gives its six neighbours a neighbour update.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements SignalGetter {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final TickRateManager tickRateManager;
    protected long gameTime;

    public Level(TickRateManager tickRateManager) {
        this.tickRateManager = tickRateManager;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Stores the state; false when it was already there. Neighbours are not updated here. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (getBlockState(pos).equals(state)) return false;
        if (state.is(Blocks.AIR)) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!state.is(Blocks.MOVING_PISTON)) blockEntities.remove(pos);
        return true;
    }

    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (setBlock(pos, state, 3)) updateNeighborsAt(pos);
    }

    public void updateNeighborsAt(BlockPos pos) {
        for (Direction side : Direction.values()) {
            BlockPos neighbour = pos.relative(side);
            BlockState state = getBlockState(neighbour);
            state.getBlock().neighborChanged(state, this, neighbour);
        }
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockPos pos, BlockEntity entity) {
        blockEntities.put(pos, entity);
    }
}
