// Stand-in for Fabric Loader's launcher: starts the real Mixin library once per JVM with the mixin configs
// of the fabric.mod.json files on the class path, then runs the game stand-in in a new GameClassLoader.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    private static IMixinTransformer transformer;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        ClassLoader game = new GameClassLoader(Launcher.class.getClassLoader(), transformer());
        Class.forName("net.minecraft.client.main.Main", true, game).getMethod("main", String[].class)
                .invoke(null, (Object) args);
    }

    private static synchronized IMixinTransformer transformer() throws IOException {
        if (transformer != null) return transformer;
        // JOML would warn that it reaches into sun.misc.Unsafe; the stand-in has no need for its speed.
        System.setProperty("joml.nounsafe", "true");
        // The library also lists services for other launchers, which can't start here.
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        Enumeration<URL> mods = Launcher.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                if (mod.has("mixins")) {
                    for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
                }
            }
        }
        // Left in PREINIT, Mixin would weave nothing and say nothing.
        StandInMixinService.phaseSwitch.accept(MixinEnvironment.Phase.DEFAULT);
        transformer = StandInMixinService.transformerFactory.createTransformer();
        return transformer;
    }
}
