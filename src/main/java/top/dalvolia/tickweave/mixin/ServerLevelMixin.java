/*
 * Traces block events and wire changes on a server level while its tick rate is frozen. A block
 * event being queued gets an EventMeta naming the event running at that moment as its parent,
 * which builds chains with depths. Running the event installs its meta as current, snapshots
 * piston state before and after, and records a TraceEntry. Wire hooks call tickWeave$recordWire,
 * which links each wire change to the current event. At the end of each tick, the entries and wire
 * traces are broadcast and all per-tick lists are cleared.
 */
package top.dalvolia.tickweave.mixin;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockEventData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.dalvolia.tickweave.net.TraceEntry;
import top.dalvolia.tickweave.net.WireTrace;
import top.dalvolia.tickweave.server.EventMeta;
import top.dalvolia.tickweave.server.TraceBroadcaster;
import top.dalvolia.tickweave.server.TraceCollector;
import top.dalvolia.tickweave.server.WireContext;

@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin implements TraceCollector {

    /**
     * Meta of events that are queued but not yet run, keyed by the event; entries are removed when
     * the event runs, whether or not the level is frozen.
     */
    @Unique
    private final Map<BlockEventData, EventMeta> tickWeave$pending = new HashMap<>();

    @Unique
    private final List<TraceEntry> tickWeave$processed = new ArrayList<>();

    @Unique
    private final List<WireTrace> tickWeave$wires = new ArrayList<>();

    /**
     * Keys of unchanged-power wire checks already recorded this tick, used to drop repeats;
     * cleared each tick.
     */
    @Unique
    private final Set<WireCheckKey> tickWeave$wireChecks = new HashSet<>();

    /**
     * Meta of the block event currently running, or null outside one; queued events and wire
     * traces take it as their source.
     */
    @Unique
    private EventMeta tickWeave$current;

    /**
     * Chain ids start at 1, so the chain value 0 in a wire trace marks a change with no source
     * event.
     */
    @Unique
    private long tickWeave$nextChain = 1L;

    /**
     * Starts at Long.MIN_VALUE so the first ensureTick call always resets the counters.
     */
    @Unique
    private long tickWeave$lastTick = Long.MIN_VALUE;

    /**
     * Counts piston events run this tick; non-piston events get order 0.
     */
    @Unique
    private int tickWeave$order;

    /**
     * One counter shared by processed events and wire traces, so both can be put in a single order
     * within the tick.
     */
    @Unique
    private int tickWeave$sequence;

    @Unique
    private void tickWeave$ensureTick(long tick) {
        // Counters reset lazily, at the first record of a new game time, not at the start of the
        // tick.
        if (tick != tickWeave$lastTick) {
            tickWeave$lastTick = tick;
            tickWeave$order = 0;
            tickWeave$sequence = 0;
        }
    }

    @Redirect(
        method = "blockEvent",
        at = @At(
        value = "INVOKE",
        target = "Lit/unimi/dsi/fastutil/objects/ObjectLinkedOpenHashSet;add(Ljava/lang/Object;)Z"
    ))
    private boolean tickWeave$onQueue(ObjectLinkedOpenHashSet<BlockEventData> events, Object value) {
        // The queue is a set, so add returns false when an equal event is already queued; that
        // case counts as a duplicate attempt on the parent.
        boolean added = events.add((BlockEventData) value);
        ServerLevel level = (ServerLevel) (Object) this;
        if (level.tickRateManager().isFrozen() && value instanceof BlockEventData event) {
            EventMeta parent = tickWeave$current;
            if (parent != null) {
                if (added) {
                    parent.produced++;
                } else {
                    parent.duplicateAttempts++;
                }
            }
            // A child inherits the parent's chain, at depth plus one. Example: an event queued
            // while chain 4 at depth 0 is running gets chain 4, depth 1, and the parent's
            // sequence. With no parent, a new chain starts at depth 0.
            if (added) {
                tickWeave$pending.put(event, new EventMeta(
                        parent == null ? tickWeave$nextChain++ : parent.chain,
                        parent == null ? 0 : parent.depth + 1,
                        parent == null ? null : parent.pos,
                        parent == null ? -1 : parent.sequence,
                        WireContext.current(),
                        event.pos(),
                        level.getGameTime(),
                        tickWeave$power(level, event)
                ));
            }
        }
        return added;
    }

    @Redirect(
        method = "runBlockEvents",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;doBlockEvent(Lnet/minecraft/world/level/BlockEventData;)Z"
        )
    )
    private boolean tickWeave$onProcess(ServerLevel level, BlockEventData event) {
        // When not frozen, the pending entry is still removed so the map does not keep metas of
        // events that have already run.
        if (!level.tickRateManager().isFrozen()) {
            tickWeave$pending.remove(event);
            return doBlockEvent(event);
        }

        EventMeta previous = tickWeave$current;
        EventMeta meta = tickWeave$pending.remove(event);
        // An event queued in another tick, or before freezing, has no usable meta and is traced as
        // a new root with unknown queue power (-1).
        if (meta == null || meta.tick != level.getGameTime()) {
            meta = new EventMeta(tickWeave$nextChain++, 0, null, -1, null, event.pos(), level.getGameTime(), -1);
        }
        tickWeave$current = meta;

        try {
            tickWeave$ensureTick(level.getGameTime());
            boolean piston = event.block() instanceof PistonBaseBlock;
            BlockState beforeState = level.getBlockState(event.pos());
            // Facing is read only if the block is still a piston; it is null otherwise, which also
            // disables the redstone probes.
            Direction facing = piston && beforeState.getBlock() instanceof PistonBaseBlock
                ? beforeState.getValue(PistonBaseBlock.FACING) : null;
            boolean blockMatched = beforeState.is(event.block());
            int powerAtExecution = tickWeave$power(level, event);
            int order = piston ? ++tickWeave$order : 0;
            // The sequence is stored in meta before the event runs, so children queued and wires
            // changed during it can cite it as their parent sequence.
            int sequence = ++tickWeave$sequence;
            meta.sequence = sequence;
            boolean extendedBefore = tickWeave$isExtended(level, event.pos(), piston);
            RedstoneNearPiston redstoneBefore = tickWeave$redstoneNear(level, event.pos(), facing);

            boolean succeeded = doBlockEvent(event);

            boolean extendedAfter = tickWeave$isExtended(level, event.pos(), piston);
            RedstoneNearPiston redstoneAfter = tickWeave$redstoneNear(level, event.pos(), facing);
            // Non-piston root events that queued nothing are not recorded.
            if (piston || meta.produced > 0 || meta.depth > 0) {
                tickWeave$processed.add(new TraceEntry(
                        event.pos(),
                        meta.parent,
                        meta.triggeringWire,
                        meta.chain,
                        meta.depth,
                        meta.parentSequence,
                        order,
                        sequence,
                        event.paramA(),
                        facing == null ? -1 : facing.get3DDataValue(),
                        meta.powerAtQueue,
                        powerAtExecution,
                        blockMatched,
                        succeeded,
                        extendedBefore,
                        extendedAfter,
                        // Accessors, not fields: Mixin points calls at its copy of the record, but
                        // not field reads.
                        redstoneBefore.front(),
                        redstoneBefore.second(),
                        redstoneAfter.front(),
                        redstoneAfter.second(),
                        meta.produced,
                        meta.duplicateAttempts,
                        BuiltInRegistries.BLOCK.getKey(event.block()).toString(),
                        piston
                ));
            }
            return succeeded;
        } finally {
            // Restoring in finally keeps an exception from leaving a stale current event for later
            // wire records.
            tickWeave$current = previous;
        }
    }

    @Unique
    private static boolean tickWeave$isExtended(ServerLevel level, BlockPos pos, boolean pistonEvent) {
        if (!pistonEvent) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        // False when the block at pos is no longer a piston, for example after it was moved or
        // broken.
        return state.getBlock() instanceof PistonBaseBlock && state.getValue(PistonBaseBlock.EXTENDED);
    }

    @Unique
    private static int tickWeave$power(ServerLevel level, BlockEventData event) {
        if (event.block() instanceof PistonBaseBlock piston) {
            BlockState state = level.getBlockState(event.pos());
            if (!state.is(event.block())) {
                return -1;
            }
            Direction facing = state.getValue(PistonBaseBlock.FACING);
            return ((PistonPowerAccessor) piston).tickWeave$getNeighborSignal(level, event.pos(), facing) ? 1 : 0;
        }
        return -1;
    }

    @Unique
    private static RedstoneNearPiston tickWeave$redstoneNear(ServerLevel level, BlockPos pos, Direction facing) {
        if (facing == null) {
            return new RedstoneNearPiston(false, false);
        }
        return new RedstoneNearPiston(
                tickWeave$isRedstoneBlock(level, pos.relative(facing)),
                tickWeave$isRedstoneBlock(level, pos.relative(facing, 2))
        );
    }

    @Unique
    private static boolean tickWeave$isRedstoneBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.is(Blocks.REDSTONE_BLOCK)) {
            return true;
        }
        // A redstone block being carried by a piston counts as well: the position holds a moving
        // piston whose block entity's moved state is a redstone block.
        return state.is(Blocks.MOVING_PISTON)
                && level.getBlockEntity(pos) instanceof PistonMovingBlockEntity moving
                && moving.getMovedState().is(Blocks.REDSTONE_BLOCK);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void tickWeave$sendTrace(CallbackInfo ci) {
        ServerLevel level = (ServerLevel) (Object) this;
        // Sent at the end of every tick, even when nothing was recorded, so wire changes made after
        // the block events (blocks landing as block entities tick) go with their own tick.
        TraceBroadcaster.send(level, level.getGameTime(), tickWeave$processed, tickWeave$wires);
        // Clearing after each send confines every list, and the duplicate-check set, to a single
        // tick.
        tickWeave$processed.clear();
        tickWeave$wires.clear();
        tickWeave$wireChecks.clear();
    }

    @Override
    public void tickWeave$recordWire(BlockPos pos, int oldPower, int newPower) {
        ServerLevel level = (ServerLevel) (Object) this;
        // Only frozen levels record, with at most 8192 wire traces per tick; further ones are
        // dropped.
        if (!level.tickRateManager().isFrozen() || tickWeave$wires.size() >= 8192) {
            return;
        }
        tickWeave$ensureTick(level.getGameTime());
        EventMeta source = tickWeave$current;
        // An unchanged power with no running event is not recorded.
        if (source == null && oldPower == newPower) {
            return;
        }

        // The caller's position may be mutable, so an immutable copy is stored in the key and the
        // trace.
        BlockPos stablePos = pos.immutable();
        BlockPos sourcePos = source == null ? null : source.pos;
        long chain = source == null ? 0L : source.chain;
        int depth = source == null ? 0 : source.depth;
        // A repeated check of the same wire from the same source, chain and depth is recorded once
        // per tick; changed powers are never deduplicated.
        if (oldPower == newPower && !tickWeave$wireChecks.add(
                new WireCheckKey(stablePos, sourcePos, chain, depth))) {
            return;
        }

        tickWeave$wires.add(new WireTrace(
                stablePos,
                sourcePos,
                source == null ? -1 : source.sequence,
                chain,
                depth,
                ++tickWeave$sequence,
                oldPower,
                newPower
        ));
    }

    @Shadow
    private boolean doBlockEvent(BlockEventData data) {
        throw new AssertionError();
    }

    @Unique
    private record WireCheckKey(BlockPos pos, BlockPos source, long chain, int depth) {}

    @Unique
    private record RedstoneNearPiston(boolean front, boolean second) {}
}
