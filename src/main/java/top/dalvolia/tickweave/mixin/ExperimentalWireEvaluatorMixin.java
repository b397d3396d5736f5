/*
 * Hooks the experimental redstone wire evaluator in the same way as the default one, so traces are
 * produced whichever evaluator a level uses. The wire position sits on WireContext from entry to
 * every return of updatePowerStrength, so block events queued during the update record that wire
 * as their trigger. Each setBlock in the update is wrapped to report old and new power to the
 * ServerLevel's TraceCollector. An evaluation that ends with unchanged power is reported as a
 * check at the method's last return.
 */
package top.dalvolia.tickweave.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.ExperimentalRedstoneWireEvaluator;
import net.minecraft.world.level.redstone.Orientation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.dalvolia.tickweave.server.TraceCollector;
import top.dalvolia.tickweave.server.WireContext;

@Mixin(ExperimentalRedstoneWireEvaluator.class)
public abstract class ExperimentalWireEvaluatorMixin {

    /**
     * The wire stays on WireContext for the whole update, so a block event queued by it records
     * this wire as its trigger.
     */
    @Inject(method = "updatePowerStrength", at = @At("HEAD"))
    private void tickWeave$pushWire(
        Level level,
        BlockPos pos,
        BlockState oldState,
        Orientation orientation,
        boolean shapeUpdate,
        CallbackInfo ci
    ) {
        WireContext.push(pos);
    }

    /**
     * RETURN matches every return of the method, so each push above is popped.
     */
    @Inject(method = "updatePowerStrength", at = @At("RETURN"))
    private void tickWeave$popWire(
        Level level,
        BlockPos pos,
        BlockState oldState,
        Orientation orientation,
        boolean shapeUpdate,
        CallbackInfo ci
    ) {
        WireContext.pop();
    }

    /**
     * TAIL is only the final return, so early exits report no check. Changed power was already
     * traced by the setBlock wrapper; only equal old and new powers are reported here.
     */
    @Inject(method = "updatePowerStrength", at = @At("TAIL"))
    private void tickWeave$recordCheck(
        Level level,
        BlockPos pos,
        BlockState oldState,
        Orientation orientation,
        boolean shapeUpdate,
        CallbackInfo ci
    ) {
        // Only server levels collect traces, and getValue(POWER) needs the block at pos to still
        // be wire.
        if (!(level instanceof ServerLevel server)
            || !(level.getBlockState(pos).getBlock() instanceof RedStoneWireBlock)) {
            return;
        }
        int oldPower = oldState.getValue(RedStoneWireBlock.POWER);
        int newPower = level.getBlockState(pos).getValue(RedStoneWireBlock.POWER);
        if (oldPower == newPower) {
            ((TraceCollector) server).tickWeave$recordWire(pos, oldPower, newPower);
        }
    }

    @Redirect(
        method = "updatePowerStrength",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"
        )
    )
    private boolean tickWeave$recordWire(Level level, BlockPos pos, BlockState state, int flags) {
        // Read before setBlock replaces the state, because afterwards getBlockState returns the
        // new power. For example, a wire going from 15 to 14 is reported as 15 and 14.
        int oldPower = level.getBlockState(pos).getValue(RedStoneWireBlock.POWER);
        boolean changed = level.setBlock(pos, state, flags);
        // Unchanged setBlock calls and client levels produce no trace.
        if (changed && level instanceof ServerLevel server) {
            ((TraceCollector) server).tickWeave$recordWire(
                pos,
                oldPower,
                state.getValue(RedStoneWireBlock.POWER)
            );
        }
        // The evaluator still sees the real setBlock result.
        return changed;
    }
}
