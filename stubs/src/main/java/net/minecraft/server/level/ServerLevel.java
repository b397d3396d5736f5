// Stand-in for Minecraft's ServerLevel: the block event queue and the server tick (game time + 1, block
// events, then the landing of blocks that started moving in an earlier tick).
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.level.BlockEventData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final ObjectLinkedOpenHashSet<BlockEventData> blockEventsToPlay = new ObjectLinkedOpenHashSet<>();
    private final List<ServerPlayer> players;
    private final boolean experimentalRedstone;

    public ServerLevel(TickRateManager tickRateManager, List<ServerPlayer> players, boolean experimentalRedstone) {
        super(tickRateManager);
        this.players = players;
        this.experimentalRedstone = experimentalRedstone;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public boolean experimentalRedstone() {
        return experimentalRedstone;
    }

    public void blockEvent(BlockPos pos, Block block, int paramA, int paramB) {
        blockEventsToPlay.add(new BlockEventData(pos.immutable(), block, paramA, paramB));
    }

    public void tick() {
        gameTime++;
        runBlockEvents();
        for (Map.Entry<BlockPos, BlockEntity> entry : List.copyOf(blockEntities.entrySet())) {
            if (entry.getValue() instanceof PistonMovingBlockEntity moving && moving.getStartTick() < gameTime) {
                moving.finalTick(this, entry.getKey());
            }
        }
    }

    private void runBlockEvents() {
        while (!blockEventsToPlay.isEmpty()) {
            // Nothing is sent to clients here; the game broadcasts each event that returns true to
            // players within 64 blocks.
            doBlockEvent(blockEventsToPlay.removeFirst());
        }
    }

    private boolean doBlockEvent(BlockEventData data) {
        BlockState state = getBlockState(data.pos());
        return state.is(data.block()) && state.getBlock().triggerEvent(state, this, data.pos(), data.paramA(), data.paramB());
    }
}
