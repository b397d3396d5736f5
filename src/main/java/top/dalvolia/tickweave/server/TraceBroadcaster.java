/*
 * Sends one tick's traced block events and wire observations to nearby players, but only while the
 * level's tick rate is frozen. When the tickweave.debug system property is true, it also logs the
 * batch. For each player whose client accepts TracePacket, it keeps only the items within 96
 * blocks. It then splits them into as many packets as the longer list needs.
 */
package top.dalvolia.tickweave.server;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.dalvolia.tickweave.net.TraceEntry;
import top.dalvolia.tickweave.net.TracePacket;
import top.dalvolia.tickweave.net.WireTrace;

public final class TraceBroadcaster {
    /**
     * Compared against distSqr, so the radius is 96 blocks without taking a square root.
     */
    private static final double RADIUS_SQUARED = 96.0 * 96.0;
    private static final Logger LOGGER = LoggerFactory.getLogger("TickWeave");

    private TraceBroadcaster() {
    }

    public static void send(ServerLevel level, long tick, List<TraceEntry> processed, List<WireTrace> wires) {
        // Does nothing unless the tick rate is frozen. Also returns on an empty batch, so no empty
        // packets or logs are produced.
        if (!level.tickRateManager().isFrozen() || (processed.isEmpty() && wires.isEmpty())) {
            return;
        }
        // Boolean.getBoolean reads a JVM system property, so this logging is enabled with
        // -Dtickweave.debug=true.
        if (Boolean.getBoolean("tickweave.debug")) {
            LOGGER.info("tick {}: {} block events, {} wire observations", tick, processed.size(), wires.size());
            for (TraceEntry entry : processed) {
                LOGGER.info("  {} {} D{} +{} chain={} seq={} parentSeq={} parent={} action={} pos={} power={}->{} extended={}->{} accepted={}",
                        entry.piston() ? "piston" : entry.blockId(), entry.order(), entry.depth(), entry.produced(), entry.chain(), entry.sequence(),
                        entry.parentSequence(), entry.parent(), entry.action(), entry.pos(), entry.powerAtQueue(), entry.powerAtExecution(),
                        entry.extendedBefore(), entry.extendedAfter(), entry.succeeded());
            }
            for (WireTrace wire : wires) {
                // Only wires with a source whose power actually changed are logged. All wires are
                // still sent below.
                if (wire.source() != null && wire.oldPower() != wire.newPower()) {
                    LOGGER.info("  wire D{} {}->{} chain={} seq={} pos={} source={} sourceSeq={}",
                            wire.depth(), wire.oldPower(), wire.newPower(), wire.chain(), wire.sequence(),
                            wire.pos(), wire.source(), wire.sourceSequence());
                }
            }
        }

        for (ServerPlayer player : level.players()) {
            // Players whose client has not registered the payload type receive nothing.
            if (!ServerPlayNetworking.canSend(player, TracePacket.TYPE)) continue;
            List<TraceEntry> nearby = new ArrayList<>();
            List<WireTrace> nearbyWires = new ArrayList<>();
            for (TraceEntry entry : processed) {
                // Distance is measured from each entry's position to the player's block position.
                if (entry.pos().distSqr(player.blockPosition()) <= RADIUS_SQUARED) nearby.add(entry);
            }
            for (WireTrace wire : wires) {
                if (wire.pos().distSqr(player.blockPosition()) <= RADIUS_SQUARED) nearbyWires.add(wire);
            }
            if (nearby.isEmpty() && nearbyWires.isEmpty()) continue;
            // Split into as many packets as needed so neither list exceeds the packet limits
            int eventPackets = (nearby.size() + TracePacket.MAX_ENTRIES - 1) / TracePacket.MAX_ENTRIES;
            int wirePackets = (nearbyWires.size() + TracePacket.MAX_WIRES - 1) / TracePacket.MAX_WIRES;
            // Example: 300 entries and 10 wires give eventPackets 2 and wirePackets 1, so 2
            // packets. The max with 1 matters only if both lists were empty, which the earlier
            // continue rules out.
            int packets = Math.max(1, Math.max(eventPackets, wirePackets));
            for (int index = 0; index < packets; index++) {
                // Clamping to the list size empties a slice once its list runs out. With 10 wires,
                // packet 1 gets wireFrom = min(256, 10) = 10 and wireTo = 10.
                int eventFrom = Math.min(index * TracePacket.MAX_ENTRIES, nearby.size());
                int eventTo = Math.min(eventFrom + TracePacket.MAX_ENTRIES, nearby.size());
                int wireFrom = Math.min(index * TracePacket.MAX_WIRES, nearbyWires.size());
                int wireTo = Math.min(wireFrom + TracePacket.MAX_WIRES, nearbyWires.size());
                // Every packet repeats the same tick. List.copyOf turns each subList view into its
                // own unmodifiable list.
                ServerPlayNetworking.send(player, new TracePacket(
                        tick,
                        List.copyOf(nearby.subList(eventFrom, eventTo)),
                        List.copyOf(nearbyWires.subList(wireFrom, wireTo))
                ));
            }
        }
    }
}
