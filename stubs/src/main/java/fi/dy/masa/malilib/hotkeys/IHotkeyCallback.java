// Stand-in for MaLiLib's IHotkeyCallback: runs when a binding's keys are pressed; true when handled.
package fi.dy.masa.malilib.hotkeys;

@FunctionalInterface
public interface IHotkeyCallback {
    boolean onKeyAction(KeyAction action, IKeybind key);

    enum KeyAction { PRESS }
}
