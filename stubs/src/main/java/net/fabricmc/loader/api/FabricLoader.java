// Stand-in for Fabric Loader's FabricLoader: the mod list (MaLiLib unless --no-malilib), the config dir,
// and the entrypoints named in each fabric.mod.json on the class path.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    private final Set<String> mods = new HashSet<>(Set.of("minecraft", "java", "fabricloader", "fabric-api", "modmenu"));
    private final List<JsonObject> metadata = new ArrayList<>();

    private FabricLoader(Path gameDir, boolean malilib) throws IOException {
        this.gameDir = gameDir;
        if (malilib) mods.add("malilib");
        Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                metadata.add(json);
                mods.add(json.get("id").getAsString());
            }
        }
    }

    public static FabricLoader start(Path gameDir, boolean malilib) throws IOException {
        instance = new FabricLoader(gameDir, malilib);
        return instance;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public List<String> getModIds() {
        return metadata.stream().map(json -> json.get("id").getAsString()).toList();
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject json : metadata) {
            JsonObject all = json.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) continue;
            for (JsonElement name : all.getAsJsonArray(key)) {
                try {
                    // Each name is taken as a class with a no-argument constructor, unlike Fabric
                    // Loader, which also accepts Class::field and Class::method references.
                    Class<?> entrypoint = Class.forName(name.getAsString(), true, FabricLoader.class.getClassLoader());
                    entrypoints.add(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not create entrypoint " + name, exception);
                }
            }
        }
        return entrypoints;
    }
}
