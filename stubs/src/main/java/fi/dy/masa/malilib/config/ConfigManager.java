// Stand-in for MaLiLib's ConfigManager: the registered config handlers, by mod id.
package fi.dy.masa.malilib.config;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final Map<String, IConfigHandler> handlers = new LinkedHashMap<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void registerConfigHandler(String modId, IConfigHandler handler) {
        handlers.put(modId, handler);
    }

    public void loadAllConfigs() {
        handlers.values().forEach(IConfigHandler::load);
    }

    public void saveAllConfigs() {
        handlers.values().forEach(IConfigHandler::save);
    }

    public void onConfigsChanged(String modId) {
        IConfigHandler handler = handlers.get(modId);
        if (handler != null) handler.onConfigsChanged();
    }
}
