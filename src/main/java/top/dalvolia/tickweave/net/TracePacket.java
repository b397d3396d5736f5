/*
 * Network payload carrying one tick's traced block events and wire traces, encoded by hand through
 * a stream codec. write emits the tick, then a count and every entry's fields, then a count and
 * every wire's fields. read consumes them in exactly that order, so the two methods must change
 * together. A nullable position goes out as a boolean flag, followed by the position only when it
 * is present. read rejects counts above the per-packet limits, and TraceBroadcaster stays within
 * them by splitting larger batches.
 */
package top.dalvolia.tickweave.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The lists are stored as given; TraceBroadcaster passes unmodifiable copies.
 */
public record TracePacket(long tick, List<TraceEntry> entries, List<WireTrace> wires) implements CustomPacketPayload {
    /**
     * TraceBroadcaster checks this identifier through ServerPlayNetworking.canSend before sending
     * to a player.
     */
    public static final Type<TracePacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("tickweave", "trace_v8"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TracePacket> CODEC =
            StreamCodec.of(TracePacket::write, TracePacket::read);

    /**
     * Upper bounds that read enforces on each list's count; a sender must split a larger batch
     * across several packets.
     */
    public static final int MAX_ENTRIES = 256;
    public static final int MAX_WIRES = 256;

    private static void write(RegistryFriendlyByteBuf buf, TracePacket packet) {
        buf.writeVarLong(packet.tick);
        buf.writeVarInt(packet.entries.size());

        for (TraceEntry entry : packet.entries) {
            buf.writeBlockPos(entry.pos());
            // The flag tells read whether a position follows, so a flag and its optional position
            // must stay adjacent and in this order.
            buf.writeBoolean(entry.parent() != null);
            if (entry.parent() != null) buf.writeBlockPos(entry.parent());
            buf.writeBoolean(entry.triggeringWire() != null);
            if (entry.triggeringWire() != null) buf.writeBlockPos(entry.triggeringWire());

            // Variable-length encoding keeps small counters short; negative values still encode,
            // only at full width.
            buf.writeVarLong(entry.chain());
            buf.writeVarInt(entry.depth());
            buf.writeVarInt(entry.parentSequence());
            buf.writeVarInt(entry.order());
            buf.writeVarInt(entry.sequence());
            buf.writeVarInt(entry.action());
            buf.writeVarInt(entry.facing());
            buf.writeVarInt(entry.powerAtQueue());
            buf.writeVarInt(entry.powerAtExecution());

            buf.writeBoolean(entry.blockMatched());
            buf.writeBoolean(entry.succeeded());
            buf.writeBoolean(entry.extendedBefore());
            buf.writeBoolean(entry.extendedAfter());
            buf.writeBoolean(entry.redstoneFrontBefore());
            buf.writeBoolean(entry.redstoneSecondBefore());
            buf.writeBoolean(entry.redstoneFrontAfter());
            buf.writeBoolean(entry.redstoneSecondAfter());
            buf.writeVarInt(entry.produced());
            buf.writeVarInt(entry.duplicateAttempts());

            // readUtf is given the same 256 limit, so the two caps must stay equal.
            buf.writeUtf(entry.blockId(), 256);
            buf.writeBoolean(entry.piston());
        }
        buf.writeVarInt(packet.wires.size());
        for (WireTrace wire : packet.wires) {
            buf.writeBlockPos(wire.pos());
            buf.writeBoolean(wire.source() != null);
            if (wire.source() != null) buf.writeBlockPos(wire.source());
            buf.writeVarInt(wire.sourceSequence());
            buf.writeVarLong(wire.chain());
            buf.writeVarInt(wire.depth());
            buf.writeVarInt(wire.sequence());
            buf.writeVarInt(wire.oldPower());
            buf.writeVarInt(wire.newPower());
        }
    }

    private static TracePacket read(RegistryFriendlyByteBuf buf) {
        long tick = buf.readVarLong();
        int count = buf.readVarInt();
        // Checked before allocating the list, so a malformed or negative count is rejected instead
        // of sizing an ArrayList from it.
        if (count < 0 || count > MAX_ENTRIES) {
            throw new IllegalArgumentException("Invalid piston trace size: " + count);
        }

        List<TraceEntry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            BlockPos pos = buf.readBlockPos();
            BlockPos parent = buf.readBoolean() ? buf.readBlockPos() : null;
            BlockPos triggeringWire = buf.readBoolean() ? buf.readBlockPos() : null;

            // Java evaluates arguments left to right, so these reads must follow the record's
            // component order, which matches write: chain, depth, parentSequence, order, sequence,
            // action, facing, the two powers, eight flags, produced, duplicateAttempts, blockId,
            // piston.
            entries.add(new TraceEntry(
                    pos,
                    parent,
                    triggeringWire,
                    buf.readVarLong(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readUtf(256),
                    buf.readBoolean()
            ));
        }
        // The wire count is bounded the same way, after every entry has been consumed.
        int wireCount = buf.readVarInt();
        if (wireCount < 0 || wireCount > MAX_WIRES) {
            throw new IllegalArgumentException("Invalid wire trace size: " + wireCount);
        }
        List<WireTrace> wires = new ArrayList<>(wireCount);
        for (int i = 0; i < wireCount; i++) {
            BlockPos pos = buf.readBlockPos();
            BlockPos source = buf.readBoolean() ? buf.readBlockPos() : null;
            // sourceSequence is read before chain, matching both write and WireTrace's component
            // order.
            wires.add(new WireTrace(
                    pos,
                    source,
                    buf.readVarInt(), buf.readVarLong(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt()
            ));
        }

        return new TracePacket(tick, entries, wires);
    }

    /**
     * Returns the shared TYPE so the networking layer can match this payload to its identifier.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
