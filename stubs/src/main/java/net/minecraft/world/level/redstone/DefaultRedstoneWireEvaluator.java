// Stand-in for Minecraft's DefaultRedstoneWireEvaluator: sets the wire's new power and updates its neighbours.
package net.minecraft.world.level.redstone;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;

public class DefaultRedstoneWireEvaluator extends RedstoneWireEvaluator {
    @Override
    public void updatePowerStrength(Level level, BlockPos pos, BlockState oldState, Orientation orientation,
                                    boolean shapeUpdate) {
        int power = calculateTargetStrength(level, pos);
        if (power != oldState.getValue(RedStoneWireBlock.POWER)) {
            level.setBlock(pos, oldState.setValue(RedStoneWireBlock.POWER, power), 2);
            // Updates only the six direct neighbours; Minecraft's default evaluator also updates
            // the neighbours of those.
            level.updateNeighborsAt(pos);
        }
    }
}
