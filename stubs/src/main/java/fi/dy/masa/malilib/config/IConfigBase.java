// Stand-in for MaLiLib's IConfigBase: a named option with its texts and a value shown as text.
package fi.dy.masa.malilib.config;

public interface IConfigBase {
    String getName();

    void setPrettyName(String prettyName);

    void setTranslatedName(String translatedName);

    void setComment(String comment);

    String getStringValue();

    /** Sets the value as the config screen does; throws IllegalArgumentException on a bad value. */
    void setValueFromString(String value);
}
