// Stand-in for Minecraft's Language: the translations read from assets/<namespace>/lang/<code>.json on the
// class path, en_us first and the selected language over it; a missing key stands for itself.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;

public class Language {
    /**
     * Until load runs, this stub has no texts, so every key stands for itself; the game starts
     * with its bundled en_us texts.
     */
    private static Language instance = new Language();
    private final Map<String, String> texts = new HashMap<>();

    public static Language getInstance() {
        return instance;
    }

    public static void load(List<String> namespaces, String code) throws IOException {
        Language language = new Language();
        for (String file : code.equals("en_us") ? List.of("en_us") : List.of("en_us", code)) {
            for (String namespace : namespaces) {
                Enumeration<URL> urls = Language.class.getClassLoader()
                        .getResources("assets/" + namespace + "/lang/" + file + ".json");
                while (urls.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(entry -> language.texts.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        }
        instance = language;
    }

    public boolean has(String key) {
        return texts.containsKey(key);
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }
}
