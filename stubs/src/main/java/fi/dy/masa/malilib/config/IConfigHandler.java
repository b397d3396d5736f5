// Stand-in for MaLiLib's IConfigHandler: a mod's options, loaded at start and saved at the end.
package fi.dy.masa.malilib.config;

public interface IConfigHandler {
    void load();

    void save();

    void onConfigsChanged();
}
