// Stand-in for MaLiLib's IValueChangeCallback: told when an option's value changes.
package fi.dy.masa.malilib.interfaces;

@FunctionalInterface
public interface IValueChangeCallback<T> {
    void onValueChanged(T config);
}
