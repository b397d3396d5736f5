// Stand-in for MaLiLib's IKeybindProvider: hands a mod's bindings to the keybind manager.
package fi.dy.masa.malilib.hotkeys;

public interface IKeybindProvider {
    void addKeysToMap(IKeybindManager manager);

    void addHotkeys(IKeybindManager manager);
}
