/*
 * Exercises the server-side tracer. Each game test builds a redstone setup from /setblock lines,
 * steps frozen ticks, and checks the debug log lines for block events and wire observations, the
 * sent packets and inspect's chat summary. CHAIN and WIRE are shared with ClientTest, which draws
 * the same traces. The last test drives TracePacket's codec directly, without starting a game.
 */
package top.dalvolia.tickweave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

import top.dalvolia.tickweave.net.TraceEntry;
import top.dalvolia.tickweave.net.TracePacket;
import top.dalvolia.tickweave.net.WireTrace;

class ServerTraceTest {
    /** Piston A pushes a redstone block; piston B pushes A's power away, so A drops it onto a note block's side. */
    static final String[] CHAIN = {"/tick freeze", "/setblock 0 0 0 piston[facing=east]", "/setblock 1 0 0 redstone_block",
            "/setblock 3 0 0 note_block", "/setblock 0 0 -1 redstone_block", "/setblock -1 0 -1 piston[facing=east]",
            "/setblock -2 0 -1 redstone_block", "/tick step"};
    /** Piston A pushes away the redstone block that powers a wire line, and the extended piston at its end retracts. */
    static final String[] WIRE = {"/tick freeze", "/setblock 1 0 0 redstone_wire", "/setblock 2 0 0 redstone_wire",
            "/setblock 1 0 -1 redstone_block", "/setblock 3 0 0 piston[facing=up,extended=true]",
            "/setblock 0 0 -1 piston[facing=east]", "/setblock -1 0 -1 redstone_block", "/tick step"};

    @Test
    void startWeavesTheModAndTracesAFrozenTick() throws Exception {
        // The corners (3,3,3) and (−3,−3,−3) are given high corner first and cover every block in
        // CHAIN.
        String out = Game.play(Game.join(CHAIN, "/tickweave inspect 3 3 3 -3 -3 -3"));
        assertTrue(out.contains("[game] started: mods [tickweave] with MaLiLib"), out);
        assertTrue(out.contains("tick 1: 4 block events"), out);
        assertTrue(out.contains("[net] tickweave:trace_v8"), out);
        assertTrue(out.contains("Inspected 1 ticks: 2 extended, 0 no move, 0 failed extensions, 1 retracted, 0 wire changes, 1 outputs"), out);
        // The server trace does not depend on MaLiLib: the same tick logs four block events
        // without it.
        assertTrue(Game.play(Game.newDir(), "--no-malilib", CHAIN).contains("tick 1: 4 block events"));
    }

    @Test
    void eventsQueuedByAnEventContinueItsChainOneDeeper() throws Exception {
        String out = Game.play(CHAIN);
        // The event at (−1,0,−1) runs as seq 2 at depth 0 with no parent. The event queued while
        // it ran records parentSeq 2 at depth 1. The note block queued by that event, whose parent
        // is (0,0,0), records parentSeq 3 at depth 2. All three share chain 4.
        assertTrue(out.contains("piston 2 D0 +1 chain=4 seq=2 parentSeq=-1 parent=null action=0"), out);
        assertTrue(out.contains("piston 3 D1 +1 chain=4 seq=3 parentSeq=2 parent=BlockPos{x=-1, y=0, z=-1} action=2"), out);
        assertTrue(out.contains("minecraft:note_block 0 D2 +0 chain=4 seq=4 parentSeq=3 parent=BlockPos{x=0, y=0, z=0}"), out);
    }

    @Test
    void aWireUpdateMarksTheEventsItQueuesWithBothEvaluators() throws Exception {
        // Runs once with the default wire evaluator and once with '--experimental-redstone'; both
        // must print the same lines.
        for (String evaluator : List.of("", "--experimental-redstone")) {
            String out = Game.play(Game.newDir(), evaluator, Game.join(WIRE, "/tickweave on", ":frame"));
            // The first change, 15 to 13 at (1,0,0), is credited to the piston at (0,0,−1) that
            // pushed the powering block away.
            assertTrue(out.contains("wire D0 15->13 chain=2 seq=3 pos=BlockPos{x=1, y=0, z=0} source=BlockPos{x=0, y=0, z=-1}"), out);
            // The retraction queued through the wire line continues chain 2 one level deeper, at
            // D1.
            assertTrue(out.contains("piston 2 D1 +0 chain=2 seq=18 parentSeq=1"), out);
            // The arrow runs from the centre of the last wire, (2,0,0), to the centre of the
            // piston at (3,0,0).
            assertTrue(out.contains("[world] arrow (2.50, 0.50, 0.50) -> (3.50, 0.50, 0.50) #FFFFB347 width 1.25"), out);
            // The wire's power changes notify the piston again while its retraction is queued.
            assertTrue(out.contains("#1 D1 → D2×1 6 duplicate pushed redstone extend (0,0,-1)"), out);
            // 17 changes, and each wire's unchanged checks kept once for A's chain and once for the piston's.
            assertTrue(out.contains("tick 1: 2 block events, 19 wire observations"), out);
        }
    }

    @Test
    void wireChangesAfterTheBlockEventsGoWithTheirOwnTick() throws Exception {
        // The pushed redstone block lands after tick 2's block events and powers the wire beside it.
        String out = Game.play("/tick freeze", "/setblock 0 0 0 piston[facing=east]", "/setblock 1 0 0 redstone_block",
                "/setblock 3 0 0 redstone_wire", "/setblock 0 0 1 redstone_block", "/tick step 3",
                "/tickweave inspect 3 0 0 3 0 0");
        // The wire at (3,0,0) is recorded under tick 2, which has no block events. Inspecting that
        // single block shows its 0→15 change.
        assertTrue(out.contains("tick 2: 0 block events, 1 wire observations"), out);
        assertTrue(out.contains("[t2 #1] (3,0,0) wire 0→15"), out);
    }

    @Test
    void failedExtensionsKeepTheirReason() throws Exception {
        // Three pistons fail in different ways. At x=0 the piston is replaced by stone after its
        // power arrives, at x=5 its power is removed again, and at x=9 two stones sit above it.
        String out = Game.play("/tick freeze",
                "/setblock 0 0 0 piston[facing=up]", "/setblock 1 0 0 redstone_block", "/setblock 0 0 0 stone",
                "/setblock 5 0 0 piston[facing=up]", "/setblock 6 0 0 redstone_block", "/setblock 6 0 0 air",
                "/setblock 9 0 0 piston[facing=up]", "/setblock 9 1 0 stone", "/setblock 9 2 0 stone", "/setblock 10 0 0 redstone_block",
                "/tick step", "/tickweave inspect 0 0 0 10 0 0");
        assertTrue(out.contains("0 no move, 3 failed extensions"), out);
        // Each failure keeps its own reason and starts its own chain, numbered 4 to 6 in the order
        // the pistons were built.
        assertTrue(out.contains("(0,0,0) piston #1 D1 chain 4 extend cancelled ext 0→0  missing piston"), out);
        assertTrue(out.contains("(5,0,0) piston #2 D1 chain 5 extend cancelled ext 0→0  unpowered at execution"), out);
        assertTrue(out.contains("(9,0,0) piston #3 D1 chain 6 extend cancelled ext 0→0  push failed"), out);
    }

    @Test
    void onlyPlayersWithin96BlocksGetTheTraceSplitAt256Events() throws Exception {
        // pistons(150) gives 300 extensions with the player at x=75, at most about 75 blocks from
        // any of them. The player then moves to (75, 0, 200), about 209 blocks from the piston
        // stepped in tick 2.
        String out = Game.play(Game.pistons(150, "/tickweave inspect 0 -1 0 149 1 0", "/tp 75 0 200",
                "/setblock 0 5 5 piston[facing=up]", "/setblock 0 5 6 redstone_block", "/tick step"));
        // The 300 entries go out in two packets of at most 256, and the far tick sends none, so
        // two [net] lines in all.
        assertEquals(2, Game.count(out, "[net]"), out);
        assertTrue(out.contains("Inspected 1 ticks: 300 extended"), out);
        assertTrue(out.contains("tick 2: 1 block events"), out);
    }

    @Test
    void theCodecKeepsMissingPositionsAndRejectsOversizedLists() {
        // The null positions in this entry must survive the round trip.
        TraceEntry entry = new TraceEntry(new BlockPos(1, -2, 3), null, null, 4L, 1, -1, 2, 5, 0, 3, -1, 1,
                true, false, false, true, true, false, false, true, 2, 1, "minecraft:piston", true);
        // Large negative and positive coordinates must also decode unchanged.
        WireTrace wire = new WireTrace(new BlockPos(-30000000, 300, 29999999), null, -1, 0L, 0, 6, 15, 14);
        TracePacket packet = new TracePacket(9L, List.of(entry), List.of(wire));
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        TracePacket.CODEC.encode(buffer, packet);
        assertEquals(packet, TracePacket.CODEC.decode(buffer.flip()));

        // 257 entries still encode, but decoding rejects the list as over the 256 limit.
        TracePacket oversized = new TracePacket(9L, Collections.nCopies(257, entry), List.of());
        RegistryFriendlyByteBuf tooMany = new RegistryFriendlyByteBuf();
        TracePacket.CODEC.encode(tooMany, oversized);
        assertThrows(IllegalArgumentException.class, () -> TracePacket.CODEC.decode(tooMany.flip()));
    }
}
