/*
 * Exposes the piston base's private neighbor-signal check so the level hook can sample whether a
 * piston is powered when its events are queued and run.
 */
package top.dalvolia.tickweave.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.piston.PistonBaseBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(PistonBaseBlock.class)
public interface PistonPowerAccessor {
    @Invoker("getNeighborSignal")
    boolean tickWeave$getNeighborSignal(SignalGetter level, BlockPos pos, Direction facing);
}
