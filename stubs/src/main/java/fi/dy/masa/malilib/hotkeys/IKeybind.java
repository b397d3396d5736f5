// Stand-in for MaLiLib's IKeybind: a binding with its callback.
package fi.dy.masa.malilib.hotkeys;

public interface IKeybind {
    void setCallback(IHotkeyCallback callback);

    /** Runs the callback when the pressed keys are this binding's; true when it handled them. */
    boolean press(String pressed);
}
