/*
 * Immutable record of one traced block event: its position, optional parent and triggering wire,
 * chain and ordering counters, power levels and before/after state flags. TracePacket serialises
 * these fields in declaration order.
 */
package top.dalvolia.tickweave.net;

import net.minecraft.core.BlockPos;

/**
 * parent and triggeringWire may be null, and the codec writes a presence flag for each. pos and
 * blockId are written without one.
 */
public record TraceEntry(BlockPos pos, BlockPos parent, BlockPos triggeringWire, long chain, int depth,
                         int parentSequence, int order, int sequence, int action, int facing,
                         int powerAtQueue, int powerAtExecution, boolean blockMatched, boolean succeeded,
                         boolean extendedBefore, boolean extendedAfter,
                         boolean redstoneFrontBefore, boolean redstoneSecondBefore,
                         boolean redstoneFrontAfter, boolean redstoneSecondAfter,
                         int produced, int duplicateAttempts, String blockId, boolean piston) {
}
