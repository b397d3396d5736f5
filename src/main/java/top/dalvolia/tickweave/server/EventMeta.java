package top.dalvolia.tickweave.server;

import net.minecraft.core.BlockPos;

/**
 * What ServerLevelMixin keeps about a queued block event. It lives outside the mixin package:
 * Mixin copies a mixin's nested classes for the target but leaves direct field accesses pointing
 * at the original, which may not be loaded, so the woven ServerLevel could not load.
 */
public final class EventMeta {
    public final long chain;
    public final int depth;
    public final BlockPos parent;
    public final int parentSequence;
    public final BlockPos triggeringWire;
    public final BlockPos pos;
    public final long tick;
    public final int powerAtQueue;
    public int produced;
    public int duplicateAttempts;
    /**
     * Stays -1 until the event runs.
     */
    public int sequence = -1;

    public EventMeta(
            long chain,
            int depth,
            BlockPos parent,
            int parentSequence,
            BlockPos triggeringWire,
            BlockPos pos,
            long tick,
            int powerAtQueue
    ) {
        this.chain = chain;
        this.depth = depth;
        this.parent = parent;
        this.parentSequence = parentSequence;
        this.triggeringWire = triggeringWire;
        this.pos = pos;
        this.tick = tick;
        this.powerAtQueue = powerAtQueue;
    }
}
