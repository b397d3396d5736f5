// Stand-in for MaLiLib's InputEventHandler: collects the bindings of the registered providers and fires
// those whose keys are pressed.
package fi.dy.masa.malilib.event;

import java.util.ArrayList;
import java.util.List;

import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.hotkeys.IKeybindManager;
import fi.dy.masa.malilib.hotkeys.IKeybindProvider;

public final class InputEventHandler implements IKeybindManager {
    private static final InputEventHandler INSTANCE = new InputEventHandler();
    private final List<IKeybindProvider> providers = new ArrayList<>();
    private final List<IKeybind> keybinds = new ArrayList<>();

    public static IKeybindManager getKeybindManager() {
        return INSTANCE;
    }

    public static InputEventHandler getInputManager() {
        return INSTANCE;
    }

    @Override
    public void registerKeybindProvider(IKeybindProvider provider) {
        if (!providers.contains(provider)) providers.add(provider);
    }

    @Override
    public void addKeybindToMap(IKeybind keybind) {
        keybinds.add(keybind);
    }

    @Override
    public void addHotkeysForCategory(String modName, String keyCategory, List<ConfigHotkey> hotkeys) {
        // The stand-in has no controls screen that would list them.
    }

    @Override
    public void updateUsedKeys() {
        keybinds.clear();
        providers.forEach(provider -> provider.addKeysToMap(this));
    }

    /** A key press; true when a binding handled it. */
    public boolean onKeyInput(String keys) {
        boolean handled = false;
        for (IKeybind keybind : List.copyOf(keybinds)) handled |= keybind.press(keys);
        return handled;
    }
}
