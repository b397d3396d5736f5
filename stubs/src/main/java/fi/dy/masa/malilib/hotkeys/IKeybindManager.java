// Stand-in for MaLiLib's IKeybindManager.
package fi.dy.masa.malilib.hotkeys;

import java.util.List;

import fi.dy.masa.malilib.config.options.ConfigHotkey;

public interface IKeybindManager {
    void registerKeybindProvider(IKeybindProvider provider);

    void addKeybindToMap(IKeybind keybind);

    void addHotkeysForCategory(String modName, String keyCategory, List<ConfigHotkey> hotkeys);

    void updateUsedKeys();
}
