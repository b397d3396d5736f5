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

    static long count(String text, String part) {
        return text.lines().filter(line -> line.contains(part)).count();
    }
}
