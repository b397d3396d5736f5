// Stand-in for Minecraft's RedStoneWireBlock: a neighbour update runs the level's wire evaluator.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.redstone.DefaultRedstoneWireEvaluator;
import net.minecraft.world.level.redstone.ExperimentalRedstoneWireEvaluator;
import net.minecraft.world.level.redstone.RedstoneWireEvaluator;

public class RedStoneWireBlock extends Block {
    public static final Property<Integer> POWER = Property.integer("power", 0, 15);
    private final RedstoneWireEvaluator defaultEvaluator = new DefaultRedstoneWireEvaluator();
    private final RedstoneWireEvaluator experimentalEvaluator = new ExperimentalRedstoneWireEvaluator();

    public RedStoneWireBlock() {
        super("redstone_wire", Map.of(POWER, 0));
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos) {
        // Recomputes power without checking the block beneath; Minecraft's wire first checks that
        // it can survive, and drops if it cannot.
        boolean experimental = level instanceof ServerLevel server && server.experimentalRedstone();
        (experimental ? experimentalEvaluator : defaultEvaluator).updatePowerStrength(level, pos, state, null, false);
    }
}
