/*
 * Immutable record of one wire's power change; source may be null.
 */
package top.dalvolia.tickweave.net;

import net.minecraft.core.BlockPos;

public record WireTrace(BlockPos pos, BlockPos source, int sourceSequence, long chain, int depth, int sequence,
                        int oldPower, int newPower) {
}
