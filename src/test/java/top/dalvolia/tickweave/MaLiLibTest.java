/*
 * Checks the config screen, the hotkeys and the ModMenu entry that the mod offers when MaLiLib is
 * loaded. Each test reads the printed [screen], [hud] and [modmenu] lines, and the first two also
 * read the saved tickweave.json.
 */
package top.dalvolia.tickweave;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class MaLiLibTest {
    @Test
    void anEditOnTheConfigScreenIsSavedAndApplied() throws Exception {
        Path dir = Game.newDir();
        // Screen edits take effect when the screen closes. hudScale 2 moves the title to (17, 15).
        // Re-enabling the display from the screen opened by ':malilib' draws the HUD again, with 0
        // chains because no tick was stepped.
        String out = Game.play(dir, "", "/tick freeze", "/tickweave on", "/tickweave config", ":set hudScale 2", ":close",
                ":frame", "/tickweave off", ":malilib tickweave", ":set enabled true", ":close", ":frame");
        assertTrue(out.contains("[screen] TickWeave\n[screen] parent: none\n[screen] enabled = true\n"), out);
        assertTrue(out.contains("[screen] hudScale = 2.0"), out);
        assertTrue(out.contains("[hud] text (17.0,15.0) #FF80E0FF shadow TickWeave"), out);
        assertTrue(out.contains("> :malilib tickweave\n[screen] TickWeave\n[screen] parent: none\n[screen] enabled = false"), out);
        assertTrue(Files.readString(dir.resolve("config/tickweave.json")).contains("\"hudScale\": 2.0"));
        assertTrue(out.endsWith("[hud] text (17.0,63.0) #FFD0D0D0 0 chains, max depth D0\n"), out);
    }

    @Test
    void boundHotkeysAreSavedAndFired() throws Exception {
        Path dir = Game.newDir();
        // The first run only binds the keys; the second run, in the same directory, reads them
        // back from tickweave.json.
        Game.play(dir, "", "/tickweave config", ":set toggleKey T", ":set previousKey LEFT_CONTROL,P", ":set configKey C", ":close");
        assertTrue(Files.readString(dir.resolve("config/tickweave.json")).contains("\"toggleKey\": \"T\""));
        // T turns the display on, LEFT_CONTROL with P selects the previous of HISTORY's three
        // ticks, and C opens the screen.
        String out = Game.play(dir, "", Game.join(ClientTest.HISTORY, ":key T", ":frame", ":key LEFT_CONTROL,P", ":frame", ":key C"));
        assertTrue(out.contains("Tick 2: 1 piston events, 0 wire changes (2/3)"), out);
        assertTrue(out.contains("> :key C\n[screen] TickWeave"), out);
    }

    @Test
    void modMenuOffersTheScreenOnlyWithMaLiLib() throws Exception {
        String out = Game.play("/tickweave config", ":modmenu");
        // The screen offered through ModMenu gets the config screen that is already open as its
        // parent.
        assertTrue(out.contains("> :modmenu\n[screen] TickWeave\n[screen] parent: TickWeave\n"), out);
        // Without MaLiLib, the command refuses in chat and ModMenu is given no screen factory.
        out = Game.play(Game.newDir(), "--no-malilib", "/tickweave config", ":modmenu");
        assertTrue(out.contains("[chat] The config screen needs MaLiLib"), out);
        assertTrue(out.contains("[modmenu] TickWeaveModMenu: this mod has no config screen"), out);
    }
}
