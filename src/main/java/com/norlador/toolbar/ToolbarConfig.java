/*
 * Holds the toolbar's theme colours, shape values, style, mascot, version and up to five
 * shortcuts, built either from fixed defaults or from a JSON body. fromJson reads a top-level
 * config object with optional theme and shortcuts parts and falls back field by field to the same
 * values defaults() uses. When config is missing, or when anything during parsing throws, it
 * returns defaults() outright.
 */
package com.norlador.toolbar;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ToolbarConfig {
    static final String CONFIG_URL = "https://api.sample-host.example/api/config.php";

    final int background;
    final int foreground;
    final int active;
    final int radius;
    final int opacity;
    /**
     * After fromJson this holds only "mascot" or "classic"; any other incoming style becomes
     * classic.
     */
    final String toolbarStyle;
    final String mascot;
    /**
     * 0 in defaults and whenever the JSON omits versionId.
     */
    final long versionId;
    final List<Shortcut> shortcuts;

    ToolbarConfig(
            int background,
            int foreground,
            int active,
            int radius,
            int opacity,
            String toolbarStyle,
            String mascot,
            long versionId,
            List<Shortcut> shortcuts
    ) {
        this.background = background;
        this.foreground = foreground;
        this.active = active;
        this.radius = radius;
        this.opacity = opacity;
        this.toolbarStyle = toolbarStyle;
        this.mascot = mascot;
        this.versionId = versionId;
        this.shortcuts = shortcuts;
    }

    /**
     * Builds five shortcuts using three action types, with colours equal to the hex fallbacks in
     * fromJson (for example #464A54 is rgb 70, 74, 84).
     */
    static ToolbarConfig defaults() {
        List<Shortcut> shortcuts = new ArrayList<Shortcut>();
        shortcuts.add(new Shortcut("home", "Start", "H", "system", "browser:home"));
        shortcuts.add(new Shortcut("search", "Szukaj", "S", "system", "browser:search"));
        shortcuts.add(new Shortcut("news", "Nowe", "!", "url", "https://www.google.com/search?q=wiadomosci"));
        shortcuts.add(new Shortcut("weather", "Pogoda", "P", "url", "https://www.google.com/search?q=pogoda"));
        shortcuts.add(new Shortcut("menu", "Menu", "M", "app_menu", "app:menu"));

        return new ToolbarConfig(
                Color.WHITE,
                Color.rgb(70, 74, 84),
                Color.rgb(25, 113, 107),
                18,
                98,
                "mascot",
                "golden_retriever",
                0L,
                shortcuts
        );
    }

    static ToolbarConfig fromJson(String body) {
        try {
            JSONObject root = new JSONObject(body);
            // A body without a config object yields the full defaults rather than a partial theme.
            JSONObject config = root.optJSONObject("config");
            if (config == null) {
                return defaults();
            }

            JSONObject theme = config.optJSONObject("theme");
            JSONArray items = config.optJSONArray("shortcuts");
            List<Shortcut> shortcuts = new ArrayList<Shortcut>();

            if (items != null) {
                // At most the first five entries are read; non-object entries are skipped, and a
                // missing id becomes item-i, e.g. item-2 for the third entry.
                for (int i = 0; i < Math.min(items.length(), 5); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item == null) continue;
                    shortcuts.add(new Shortcut(
                            item.optString("id", "item-" + i),
                            item.optString("label", "Skrót"),
                            item.optString("icon", "•"),
                            item.optString("actionType", "app_menu"),
                            item.optString("action", "app:menu")
                    ));
                }
            }

            // An absent or empty list, or one where every entry was skipped, falls back to the
            // five default shortcuts.
            if (shortcuts.isEmpty()) {
                shortcuts = defaults().shortcuts;
            }

            String style = theme != null ? theme.optString("toolbarStyle", "mascot") : "mascot";

            return new ToolbarConfig(
                    Color.parseColor(theme != null ? theme.optString("background", "#FFFFFF") : "#FFFFFF"),
                    Color.parseColor(theme != null ? theme.optString("foreground", "#464A54") : "#464A54"),
                    Color.parseColor(theme != null ? theme.optString("active", "#19716B") : "#19716B"),
                    theme != null ? theme.optInt("radius", 18) : 18,
                    theme != null ? theme.optInt("opacity", 98) : 98,
                    "mascot".equals(style) ? "mascot" : "classic",
                    theme != null ? theme.optString("mascot", "golden_retriever") : "golden_retriever",
                    config.optLong("versionId", 0L),
                    shortcuts
            );
        } catch (Exception ignored) {
            // Malformed JSON or any other exception during parsing yields the defaults.
            return defaults();
        }
    }
}
