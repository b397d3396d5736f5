package top.dalvolia.tickweave;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;

/**
 * Starts the game with the mod as the README's start command does, types the lines, and returns
 * all that was printed, the debug log included.
 */
final class Game {
    private Game() {
    }

    static Path newDir() throws IOException {
        return Files.createTempDirectory("tickweave");
    }

    static String play(String... lines) throws Exception {
        return play(newDir(), "", lines);
    }

    static String play(Path gameDir, String options, String... lines) throws Exception {
        System.setProperty("tickweave.debug", "true");
        PrintStream out = System.out;
        PrintStream err = System.err;
        InputStream in = System.in;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(printed, true, StandardCharsets.UTF_8);
        List<String> args = new ArrayList<>(List.of("--gameDir", gameDir.toString()));
        if (!options.isEmpty()) args.addAll(List.of(options.split(" ")));
        try {
            System.setOut(capture);
            System.setErr(capture);
            System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
            Launcher.main(args.toArray(String[]::new));
        } finally {
            System.setOut(out);
            System.setErr(err);
            System.setIn(in);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    static String[] join(String[] first, String... more) {
        List<String> lines = new ArrayList<>(List.of(first));
        lines.addAll(List.of(more));
        return lines.toArray(String[]::new);
    }

    /**
     * Redstone blocks along x, each with a piston above and one below it, and the player at the
     * middle of the row: 2 * pairs extensions in the next tick.
     */
    static String[] pistons(int pairs, String... more) {
        List<String> lines = new ArrayList<>(List.of("/tick freeze", "/tp " + pairs / 2 + " 0 0"));
        for (int x = 0; x < pairs; x++) {
            lines.addAll(List.of("/setblock " + x + " 1 0 piston[facing=up]", "/setblock " + x + " -1 0 piston[facing=down]",
                    "/setblock " + x + " 0 0 redstone_block"));
        }
        lines.add("/tick step");
        lines.addAll(List.of(more));
        return lines.toArray(String[]::new);
    }

    static long count(String text, String part) {
        return text.lines().filter(line -> line.contains(part)).count();
    }
}
