// Stand-in for MaLiLib's ConfigBase: the name, texts and change callback shared by all options.
package fi.dy.masa.malilib.config.options;

import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.interfaces.IValueChangeCallback;

public abstract class ConfigBase<T> implements IConfigBase {
    private final String name;
    private String prettyName;
    private String translatedName;
    private String comment;
    private IValueChangeCallback<T> callback;

    protected ConfigBase(String name) {
        this.name = name;
        this.prettyName = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setPrettyName(String prettyName) {
        this.prettyName = prettyName;
    }

    @Override
    public void setTranslatedName(String translatedName) {
        this.translatedName = translatedName;
    }

    @Override
    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setValueChangeCallback(IValueChangeCallback<T> callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    protected void onValueChanged() {
        if (callback != null) callback.onValueChanged((T) this);
    }
}
