// Stand-in for MaLiLib's ConfigHotkey: a key binding such as "T" or "LEFT_CONTROL,T", saved as that text.
package fi.dy.masa.malilib.config.options;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import fi.dy.masa.malilib.hotkeys.IHotkeyCallback;
import fi.dy.masa.malilib.hotkeys.IKeybind;

public class ConfigHotkey extends ConfigBase<ConfigHotkey> {
    private final Keybind keybind = new Keybind();

    public ConfigHotkey(String name, String defaultKeys) {
        super(name);
        keybind.keys = defaultKeys;
    }

    public IKeybind getKeybind() {
        return keybind;
    }

    public JsonElement getAsJsonElement() {
        return new JsonPrimitive(keybind.keys);
    }

    public void setValueFromJsonElement(JsonElement element) {
        keybind.keys = element.getAsString();
    }

    @Override
    public String getStringValue() {
        return keybind.keys;
    }

    @Override
    public void setValueFromString(String value) {
        keybind.keys = value;
    }

    private static final class Keybind implements IKeybind {
        private String keys;
        private IHotkeyCallback callback;

        @Override
        public void setCallback(IHotkeyCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean press(String pressed) {
            // Here a press fires only when its text equals the binding's, case ignored, and never
            // for an empty binding; MaLiLib matches held key codes instead.
            return !keys.isEmpty() && keys.equalsIgnoreCase(pressed) && callback != null
                    && callback.onKeyAction(IHotkeyCallback.KeyAction.PRESS, this);
        }
    }
}
