// Stand-in for MaLiLib's Registry: MaLiLib's own list of mod config screens.
package fi.dy.masa.malilib.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import fi.dy.masa.malilib.util.data.ModInfo;

public final class Registry {
    public static final ConfigScreenRegistry CONFIG_SCREEN = new ConfigScreenRegistry();

    private Registry() {
    }

    public static final class ConfigScreenRegistry {
        private final Map<String, ModInfo> mods = new LinkedHashMap<>();

        public void registerConfigScreenFactory(ModInfo info) {
            mods.put(info.modId(), info);
        }

        public ModInfo getModInfo(String modId) {
            return mods.get(modId);
        }
    }
}
