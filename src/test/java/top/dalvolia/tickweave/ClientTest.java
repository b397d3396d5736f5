/*
 * Drives the client side of the mod through Game.play, which starts the game, feeds each line to
 * its input and returns everything printed. Lines starting with ':' are test actions such as
 * ':frame' or ':disconnect', and the rest are chat commands. Assertions match the printed HUD,
 * world gizmo and chat lines exactly, so the coordinates, colours and counts in them are the
 * contract that a change to the renderers or commands must keep. Several tests build worlds from
 * ServerTraceTest's CHAIN and WIRE scripts or from Game.pistons, turn the display on and request a
 * frame. The settings test seeds a fresh game directory with config files before starting and
 * reads them back afterwards.
 */
package top.dalvolia.tickweave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * HISTORY is reused by MaLiLibTest, which expects its three steps to give a history of three
 * ticks.
 */
class ClientTest {
    /** Three traced ticks: a piston extends, retracts and extends again. */
    static final String[] HISTORY = {"/tick freeze", "/setblock 0 0 0 piston[facing=up]", "/setblock 0 0 1 redstone_block",
            "/tick step", "/setblock 0 0 1 air", "/tick step", "/setblock 0 0 1 redstone_block", "/tick step"};

    @Test
    void historyKeepsThe40NewestTicksAndIsClearedOnFreezeAndDisconnect() throws Exception {
        // This turns the display on, so each ':frame' below prints the HUD for the selected tick.
        List<String> lines = new ArrayList<>(List.of("/tick freeze", "/setblock 0 0 0 piston[facing=up]", "/tickweave on"));
        // Even i places the redstone block and odd i removes it, so the piston alternates between
        // extending and retracting. Each of the 45 steps adds one tick with one piston event,
        // which makes the newest tick 45 while only 40 are kept.
        for (int i = 0; i < 45; i++) lines.addAll(List.of("/setblock 0 0 1 " + (i % 2 == 0 ? "redstone_block" : "air"), "/tick step"));
        // After 'prev' the frame shows tick 44 as 2/40. The next step adds tick 46, shown as 1/40,
        // with the count still capped at 40. Unfreezing and freezing again empties the history, so
        // the following frame prints "No traced tick". The tick stepped after that is dropped by
        // ':disconnect', which leaves inspect with nothing.
        lines.addAll(List.of(":frame", "/tickweave prev", ":frame", "/setblock 0 0 1 air", "/tick step", ":frame", "/tick unfreeze",
                "/tick freeze", ":frame", "/setblock 0 0 1 redstone_block", "/tick step", ":disconnect", "/tickweave inspect 0 0 0 0 0 0"));
        String out = Game.play(lines.toArray(String[]::new));
        assertTrue(out.contains("Tick 45: 1 piston events, 0 wire changes (1/40)"), out);
        assertTrue(out.contains("Tick 44: 1 piston events, 0 wire changes (2/40)"), out);
        assertTrue(out.contains("Tick 46: 1 piston events, 0 wire changes (1/40)"), out);
        assertTrue(out.contains("[hud] text (11.0,22.0) #FFFFFFFF shadow No traced tick"), out);
        assertTrue(out.contains("No traced ticks to inspect"), out);
    }

    @Test
    void hudShowsOnlyWhenOnAndFrozenAndOverflowsPast12Rows() throws Exception {
        Path dir = Game.newDir();
        Files.createDirectories(dir.resolve("config"));
        // The HUD is placed at (100, 20) at double scale, so the title lands at 100 + 6×2 = 112
        // and 20 + 5×2 = 30.
        Files.writeString(dir.resolve("config/tickweave.json"), "{\"hudX\": 100, \"hudY\": 20, \"hudScale\": 2}");
        // pistons(7) gives 14 extensions in tick 1. The frame before '/tickweave on' and the one
        // after unfreezing draw no HUD, so exactly one fill is printed.
        String out = Game.play(dir, "", Game.pistons(7, ":frame", "/tickweave on", ":frame", "/tick unfreeze", ":frame"));
        assertEquals(1, Game.count(out, "[hud] fill"), out);
        assertTrue(out.contains("[hud] fill (100.0,20.0)-(860.0,398.0) #B0151925"), out);
        assertTrue(out.contains("[hud] text (112.0,30.0) #FF80E0FF shadow TickWeave"), out);
        assertTrue(out.contains("shadow Tick 1: 14 piston events, 0 wire changes (1/1)"), out);
        // Each of the 14 extensions is its own chain, one event deep.
        assertTrue(out.contains("#FFD0D0D0 14 chains, max depth D1"), out);
        // The list stops at 12 rows, the last being #12 at (5,1,0). The remaining 14 − 12 = 2 are
        // folded into the "… 2 more" row 20 units lower.
        assertTrue(out.contains("[hud] text (112.0,348.0) #FF73E1FF #12 D1 1 duplicate extend (5,1,0)"), out);
        assertTrue(out.contains("[hud] text (112.0,368.0) #FFD0D0D0 … 2 more"), out);
    }

    @Test
    void worldShowsLabelsArrowsAndTheOutputWithinRenderDistance() throws Exception {
        String out = Game.play(Game.join(ServerTraceTest.CHAIN, "/tickweave on", ":frame", "/tp 67 0 0", ":frame"));
        assertTrue(out.contains("[world] label (0.50, 2.00, 0.50) #FF7DFFA0 scale 0.100 \"#3\" on-top"), out);
        // The arrow runs between the centres of pistons (−1,0,−1) and (0,0,0), at −0.5 and 0.5. It
        // is drawn in #FF7DFFA0, the same colour as the D2 labels.
        assertTrue(out.contains("[world] label (0.50, 1.64, 0.50) #FF7DFFA0 scale 0.050 \"D2 → D3×1 output of D1 used at D2\""), out);
        assertTrue(out.contains("[world] label (-0.50, 0.99, -0.50) #FF73E1FF scale 0.050 \"D1 → D2×1 pushed redstone max D3\""), out);
        assertTrue(out.contains("[world] arrow (-0.50, 0.50, -0.50) -> (0.50, 0.50, 0.50) #FF7DFFA0 width 2.00"), out);
        assertTrue(out.contains("[world] label (2.50, 1.10, 0.50) #FF7DFFA0 scale 0.050 \"output\""), out);
        assertTrue(out.contains("[world] label (3.50, 1.35, 0.50) #FFFFE46C scale 0.050 \"Note Block D3\""), out);
        // Only the last frame is checked here. After the teleport to x = 67, the note block's
        // label and the arrow into it are the only world gizmos left.
        String far = out.substring(out.lastIndexOf("[frame]"));
        assertEquals(List.of("[world] label (3.50, 1.35, 0.50) #FFFFE46C scale 0.050 \"Note Block D3\" on-top",
                "[world] arrow (0.50, 0.50, 0.50) -> (3.50, 0.50, 0.50) #FFFFE46C width 2.00 on-top"),
                far.lines().filter(line -> line.startsWith("[world]")).toList(), far);
    }

    @Test
    void depthsPastTheSixColoursWrapToTheFirst() throws Exception {
        // Each link: X pushes R away from the extended Y, whose block pushed last tick lands beside the next X.
        List<String> lines = new ArrayList<>(List.of("/tick freeze"));
        // Link k puts a redstone block at (4k+1, 0, k) in front of an east-facing piston at (4k,
        // 0, k), and a second piston at (4k−1, 0, k−1) with a block at (4k, 0, k−1). For k = 0
        // these are CHAIN's first four blocks.
        for (int k = 0; k < 4; k++) {
            lines.addAll(List.of("/setblock " + (4 * k + 1) + " 0 " + k + " redstone_block", "/setblock " + 4 * k + " 0 " + k
                    + " piston[facing=east]", "/setblock " + (4 * k - 1) + " 0 " + (k - 1) + " piston[facing=east]",
                    "/setblock " + 4 * k + " 0 " + (k - 1) + " redstone_block"));
        }
        // The chain is started only after the first step: the block at (−2, 0, −1) powers the
        // first link's back piston, as in CHAIN, and the second step traces the chain.
        lines.addAll(List.of("/tick step", "/setblock -2 0 -1 redstone_block", "/tick step", "/tickweave on", ":frame"));
        String out = Game.play(lines.toArray(String[]::new));
        // The depth colours repeat every six. D7 gets #FF73E1FF and D8 gets #FF7DFFA0, the colours
        // that D1 and D2 have in the world test.
        assertTrue(out.contains("[hud] text (11.0,103.0) #FFD594FF #6 D6 → D7×1 drop (8,0,2)"), out);
        assertTrue(out.contains("[hud] text (11.0,114.0) #FF73E1FF #7 D7 → D8×1 pushed redstone extend (11,0,2)"), out);
        assertTrue(out.contains("[hud] text (11.0,125.0) #FF7DFFA0 #8 D8 drop (12,0,3)"), out);
    }

    @Test
    void wireUpdatesAtOneBlockMergeIntoOneLabel() throws Exception {
        String out = Game.play(Game.join(ServerTraceTest.WIRE, "/tickweave on", ":frame"));
        // The label at block (2, 0, 0) names both D1 and 2 in one text. Exactly two printed lines
        // carry "base D1".
        assertTrue(out.contains("[world] label (2.50, 0.38, 0.50) #FF7DFFA0 scale 0.050 \"base D1,2 P0\""), out);
        assertEquals(2, Game.count(out, "\"base D1"), out);
    }

    @Test
    void tickweaveCommands() throws Exception {
        // pistons(25) gives 50 extensions at x 0 to 24. The first inspect gives its corners in
        // reverse order and still covers all of them; the second covers an empty region.
        String out = Game.play(Game.pistons(25, "/tickweave", "/tickweave inspect 30 1 0 -1 -1 0", "/tickweave inspect 40 40 40 50 50 50",
                "/tickweave off", "/tickweave on", "/tickweave next", "/tickweave clear", "/tickweave inspect 0 0 0 0 0 0"));
        assertTrue(out.contains("[chat] TickWeave: /tickweave on|off|prev|next|clear|config"), out);
        assertTrue(out.contains("[chat] Inspected 1 ticks: 50 extended, 0 no move, 0 failed extensions"), out);
        // The 50 event lines are cut so that the two oldest, #1 and #2, are reported as omitted
        // and #3 is the first one printed.
        assertTrue(out.contains("[chat] 2 older lines omitted"), out);
        assertTrue(out.contains("[chat] [t1 #3] (1,-1,0) piston #3 D1 chain"), out);
        assertFalse(out.contains("[t1 #2]"), out);
        // An empty region still prints the full tally with zeros before saying there are no
        // events.
        assertTrue(out.contains("[chat] Inspected 1 ticks: 0 extended, 0 no move, 0 failed extensions, 0 retracted, 0 wire changes, 0 outputs"), out);
        assertTrue(out.contains("[chat] No events in that region"), out);
        assertTrue(out.contains("[chat] TickWeave display disabled"), out);
        assertTrue(out.contains("[chat] TickWeave display enabled"), out);
        // 'next' at the newest tick stays there and reports 0 back.
        assertTrue(out.contains("[chat] Selected a newer tick (0 back from the newest)"), out);
        assertTrue(out.contains("[chat] TickWeave history cleared\n> /tickweave inspect 0 0 0 0 0 0\n[chat] No traced ticks to inspect"), out);
    }

    @Test
    void settingsAreReadClampedMigratedAndWritten() throws Exception {
        Path dir = Game.newDir();
        Files.createDirectories(dir.resolve("config"));
        // The legacy piston_depth.json holds an out-of-range hudX, a hudScale that is not a
        // number, and colours that lack alpha or use lower case.
        Files.writeString(dir.resolve("config/piston_depth.json"),
                "{\"enabled\": true, \"hudX\": 2000, \"hudScale\": \"big\", \"textColor\": \"#FFFFFF\", \"titleColor\": \"#ff112233\"}");
        Game.play(dir, "--no-malilib");
        String migrated = Files.readString(dir.resolve("config/tickweave.json"));
        // One start writes tickweave.json. In it, hudX is clamped from 2000 to 1000, hudScale
        // falls back to 1.0, "#FFFFFF" gains the FF alpha, and the title colour is upper-cased.
        assertTrue(migrated.contains("\"enabled\": true") && migrated.contains("\"hudX\": 1000") && migrated.contains("\"hudScale\": 1.0")
                && migrated.contains("\"textColor\": \"#FFFFFFFF\"") && migrated.contains("\"titleColor\": \"#FF112233\""), migrated);
        // Now that tickweave.json exists, the rewritten legacy hudY of 7 is not applied. The saved
        // hudY stays 5, while the command's enabled = false is written.
        Files.writeString(dir.resolve("config/piston_depth.json"), "{\"hudY\": 7}");
        Game.play(dir, "--no-malilib", "/tickweave off");
        String written = Files.readString(dir.resolve("config/tickweave.json"));
        assertTrue(written.contains("\"enabled\": false") && written.contains("\"hudX\": 1000") && written.contains("\"hudY\": 5"), written);
    }
}
