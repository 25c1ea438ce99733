/*
 * Supplies the toolbar config from JSON cached in private shared preferences, or built-in defaults
 * when nothing is cached. refresh fetches the JSON over HTTP, caches it and parses it. A non-2xx
 * status or any exception falls back to load. refresh blocks on the network, so callers run it off
 * the main thread.
 */
package com.norlador.toolbar;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

final class ConfigRepository {
    private static final String PREFS = "toolbar_config";
    private static final String KEY_JSON = "json";

    private ConfigRepository() {}

    static ToolbarConfig load(Context context) {
        String cached = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_JSON, null);
        return cached == null ? ToolbarConfig.defaults() : ToolbarConfig.fromJson(cached);
    }

    static ToolbarConfig refresh(Context context) {
        try {
            // The system property toolbar.configUrl points the fetch at another panel, e.g. one on this machine.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("toolbar.configUrl", ToolbarConfig.CONFIG_URL)).openConnection();
            // Six-second connect and read timeouts bound how long a stalled fetch holds the
            // background thread.
            connection.setConnectTimeout(6000); connection.setReadTimeout(6000); connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            // A non-2xx reply leaves the cache untouched and returns what load gives.
            if (status < 200 || status >= 300) { connection.disconnect(); return load(context); }
            StringBuilder builder = new StringBuilder(); String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                while ((line = reader.readLine()) != null) builder.append(line);
            } finally { connection.disconnect(); }
            String json = builder.toString();
            // apply writes asynchronously; the next load call reads this JSON in place of the
            // previous cache.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_JSON, json).apply();
            return ToolbarConfig.fromJson(json);
        } catch (Exception ignored) { return load(context); }
    }
}
