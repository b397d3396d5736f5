/*
 * Holds the client's display settings as static fields and persists them as JSON in the Fabric
 * config directory. load() resets every field to its default, reads tickweave.json or, if that is
 * absent, piston_depth.json, and overwrites a field only when its key holds a readable value,
 * clamping numbers into range and parsing colors from "#AARRGGBB" strings. save() writes all
 * fields plus the opaque hotkeys object through a temporary file. Other classes read and write the
 * public fields directly and call save() to persist them.
 */
package top.dalvolia.tickweave.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Persistent client-only settings. Defaults are always applied first, then valid file values. */
public final class ClientSettings {
    private static final Logger LOGGER = LoggerFactory.getLogger("tickweave");
    /**
     * Both paths are resolved once at class initialization; FILE is the only one ever written.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("tickweave.json");
    /**
     * Read only when FILE is not a regular file; if neither is, load() keeps the defaults.
     */
    private static final Path LEGACY_FILE = FabricLoader.getInstance().getConfigDir().resolve("piston_depth.json");

    // Default colors are stored as 0xAARRGGBB.
    private static final int[] DEFAULT_DEPTH_COLORS = {
            0xFF73E1FF, 0xFF7DFFA0, 0xFFFFE46C, 0xFFFFAF5B, 0xFFFF7A91, 0xFFD594FF
    };

    public static final int DEFAULT_TITLE_COLOR = 0xFF80E0FF;
    public static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_MUTED_COLOR = 0xFFD0D0D0;
    public static final int DEFAULT_BACKGROUND_COLOR = 0xB0151925;
    public static final int DEFAULT_TRIGGER_ARROW_COLOR = 0xFFFFB347;

    public static boolean enabled = false;
    public static boolean showPistonEvents = true;
    public static boolean showWireUpdates = true;

    /** Scale of the whole HUD. Range: 0.5 to 3.0. */
    public static double hudScale = 1.0;
    /** HUD top-left corner. Range: 0 to 1000. */
    public static int hudX = 5;
    public static int hudY = 5;

    /** Scale of text rendered in the world. Range: 0.5 to 5.0. */
    public static double worldTextScale = 1.0;
    /** Scale of piston numbers. Range: 0.02 to 0.25. */
    public static double pistonNumberScale = 0.10;
    /** Text scale for non-piston steps. Range: 0.015 to 0.15. */
    public static double detailScale = 0.05;
    /** Text scale for redstone wire updates. Range: 0.015 to 0.15. */
    public static double wireScale = 0.05;
    /** Maximum rendering distance in blocks. Range: 8 to 96. */
    public static int renderDistance = 64;

    public static int titleColor = DEFAULT_TITLE_COLOR;
    public static int textColor = DEFAULT_TEXT_COLOR;
    public static int mutedColor = DEFAULT_MUTED_COLOR;
    public static int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    public static int triggerArrowColor = DEFAULT_TRIGGER_ARROW_COLOR;
    /**
     * A copy, so editing an entry never changes DEFAULT_DEPTH_COLORS. load() replaces the array
     * rather than filling it, so a reference kept from before a load no longer tracks the
     * settings. Its length of six sets how many depthColorN keys are read and written.
     */
    public static int[] depthColors = DEFAULT_DEPTH_COLORS.clone();
    /**
     * Raw JSON that this class never interprets; it goes in and out only as deep copies, so
     * callers cannot change it except through setHotkeys.
     */
    private static JsonObject hotkeys = new JsonObject();

    private ClientSettings() {}

    /** Default color for the depth at the given index. */
    public static int defaultDepthColor(int index) { return DEFAULT_DEPTH_COLORS[index]; }

    public static void load() {
        // Resetting first means a missing file, a missing key or an unreadable value all leave the
        // default in place.
        resetToDefaults();
        Path source = Files.isRegularFile(FILE) ? FILE : LEGACY_FILE;
        if (!Files.isRegularFile(source)) return;
        try {
            // If the text is not JSON or its top level is not an object, this throws and the catch
            // logs it, leaving every field at the default just set.
            JsonObject json = JsonParser.parseString(Files.readString(source, StandardCharsets.UTF_8)).getAsJsonObject();
            enabled = bool(json, "enabled", enabled);
            showPistonEvents = bool(json, "showPistonEvents", showPistonEvents);
            showWireUpdates = bool(json, "showWireUpdates", showWireUpdates);
            hudScale = decimal(json, "hudScale", hudScale, 0.5, 3.0);
            hudX = integer(json, "hudX", hudX, 0, 1000);
            hudY = integer(json, "hudY", hudY, 0, 1000);
            worldTextScale = decimal(json, "worldTextScale", worldTextScale, 0.5, 5.0);
            pistonNumberScale = decimal(json, "pistonNumberScale", pistonNumberScale, 0.02, 0.25);
            detailScale = decimal(json, "detailScale", detailScale, 0.015, 0.15);
            wireScale = decimal(json, "wireScale", wireScale, 0.015, 0.15);
            renderDistance = integer(json, "renderDistance", renderDistance, 8, 96);
            titleColor = color(json, "titleColor", titleColor);
            textColor = color(json, "textColor", textColor);
            mutedColor = color(json, "mutedColor", mutedColor);
            backgroundColor = color(json, "backgroundColor", backgroundColor);
            triggerArrowColor = color(json, "triggerArrowColor", triggerArrowColor);
            // Keys run depthColor1 to depthColor6, one past the array index.
            for (int i = 0; i < depthColors.length; i++) depthColors[i] = color(json, "depthColor" + (i + 1), depthColors[i]);
            // A hotkeys value that is not an object is ignored and the empty default remains.
            if (json.has("hotkeys") && json.get("hotkeys").isJsonObject()) {
                hotkeys = json.getAsJsonObject("hotkeys").deepCopy();
            }
            // A successful read from the old file is written out to FILE, so the next load reads
            // FILE instead.
            if (source.equals(LEGACY_FILE)) save();
        } catch (Exception exception) {
            LOGGER.warn("Could not read {}. Defaults will be used for invalid values.", source, exception);
        }
    }

    /**
     * Must match the field initializers; load() relies on it to undo any earlier load or in-memory
     * edit.
     */
    private static void resetToDefaults() {
        enabled = false;
        showPistonEvents = true;
        showWireUpdates = true;
        hudScale = 1.0;
        hudX = 5;
        hudY = 5;
        worldTextScale = 1.0;
        pistonNumberScale = 0.10;
        detailScale = 0.05;
        wireScale = 0.05;
        renderDistance = 64;
        titleColor = DEFAULT_TITLE_COLOR;
        textColor = DEFAULT_TEXT_COLOR;
        mutedColor = DEFAULT_MUTED_COLOR;
        backgroundColor = DEFAULT_BACKGROUND_COLOR;
        triggerArrowColor = DEFAULT_TRIGGER_ARROW_COLOR;
        depthColors = DEFAULT_DEPTH_COLORS.clone();
        hotkeys = new JsonObject();
    }

    /**
     * Colors are written as "#AARRGGBB" strings, the only form color() accepts, so the file reads
     * back through load().
     */
    public static void save() {
        JsonObject json = new JsonObject();
        json.addProperty("enabled", enabled);
        json.addProperty("showPistonEvents", showPistonEvents);
        json.addProperty("showWireUpdates", showWireUpdates);
        json.addProperty("hudScale", hudScale);
        json.addProperty("hudX", hudX);
        json.addProperty("hudY", hudY);
        json.addProperty("worldTextScale", worldTextScale);
        json.addProperty("pistonNumberScale", pistonNumberScale);
        json.addProperty("detailScale", detailScale);
        json.addProperty("wireScale", wireScale);
        json.addProperty("renderDistance", renderDistance);
        json.addProperty("titleColor", hex(titleColor));
        json.addProperty("textColor", hex(textColor));
        json.addProperty("mutedColor", hex(mutedColor));
        json.addProperty("backgroundColor", hex(backgroundColor));
        json.addProperty("triggerArrowColor", hex(triggerArrowColor));
        for (int i = 0; i < depthColors.length; i++) json.addProperty("depthColor" + (i + 1), hex(depthColors[i]));
        json.add("hotkeys", hotkeys.deepCopy());
        try {
            Files.createDirectories(FILE.getParent());
            // Writing a sibling file and then moving it over FILE means a failed write leaves the
            // previous file whole rather than truncated.
            Path temporary = FILE.resolveSibling(FILE.getFileName() + ".tmp");
            Files.writeString(temporary, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
            try {
                Files.move(temporary, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException unsupportedAtomicMove) {
                Files.move(temporary, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            LOGGER.warn("Could not save {}", FILE, exception);
        }
    }

    /**
     * Stores a copy of value and saves the whole settings file at once, not only the hotkeys.
     */
    public static void setHotkeys(JsonObject value) {
        hotkeys = value.deepCopy();
        save();
    }

    public static JsonObject hotkeys() { return hotkeys.deepCopy(); }

    /**
     * %08X pads to eight digits and prints negative ints as their unsigned bits, e.g. 0x000000FF
     * gives "#000000FF" and -1 gives "#FFFFFFFF".
     */
    public static String hex(int argb) { return String.format(Locale.ROOT, "#%08X", argb); }

    private static boolean bool(JsonObject json, String key, boolean fallback) {
        // Any read failure, such as an object or array under the key, returns fallback.
        try { return json.has(key) ? json.get(key).getAsBoolean() : fallback; } catch (Exception ignored) { return fallback; }
    }

    private static int integer(JsonObject json, String key, int fallback, int min, int max) {
        // Present values are clamped rather than rejected, e.g. hudX 2000 becomes 1000 and -3
        // becomes 0; a value that cannot be read as an int returns fallback.
        try { return json.has(key) ? Math.clamp(json.get(key).getAsInt(), min, max) : fallback; } catch (Exception ignored) { return fallback; }
    }

    private static double decimal(JsonObject json, String key, double fallback, double min, double max) {
        try {
            double value = json.has(key) ? json.get(key).getAsDouble() : fallback;
            // NaN and infinities return fallback instead of being clamped; finite values are
            // clamped, e.g. hudScale 10.0 becomes 3.0.
            return Double.isFinite(value) ? Math.clamp(value, min, max) : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static int color(JsonObject json, String key, int fallback) {
        try {
            JsonElement value = json.get(key);
            if (value == null) return fallback;
            String hex = value.getAsString();
            // Only '#' followed by exactly eight hex digits is accepted, so a six-digit color
            // without alpha falls back.
            if (!hex.matches("#[0-9A-Fa-f]{8}")) return fallback;
            // Parsed as a long because values from 80000000 up overflow Integer.parseInt; the cast
            // keeps the low 32 bits, e.g. "#FFFFFFFF" gives 4294967295 and then -1, which hex()
            // turns back into the same string.
            return (int) Long.parseLong(hex.substring(1), 16);
        } catch (Exception ignored) { return fallback; }
    }

}
