/*
 * Checks ConfigRepository and ToolbarConfig.fromJson against a local TestPanel server. refresh
 * caches what is served, load reads that cache offline, a failed refresh keeps the previous cache,
 * and absent or malformed fields fall back to their defaults one at a time.
 */
package com.norlador.toolbar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Stopping the panel before load shows the values come from the cache, not the network.
     */
    @Test public void refreshCachesTheServedConfigAndLoadUsesItOffline() throws Exception {
        try (TestPanel panel = new TestPanel(200, TestPanel.CLASSIC).serve()) {
            ToolbarConfig served = ConfigRepository.refresh(context);
            assertEquals("classic", served.toolbarStyle);
            assertEquals(7L, served.versionId);
            panel.stop();
            ToolbarConfig cached = ConfigRepository.load(context);
            assertEquals(3, cached.shortcuts.size());
            assertEquals(Color.parseColor("#1E2A38"), cached.background);
        }
    }

    /**
     * A 500 response is ignored even though its body parses, and so is an unreachable panel. In
     * both cases refresh returns the cached config instead of failing.
     */
    @Test public void failedRefreshKeepsTheCache() throws Exception {
        try (TestPanel panel = new TestPanel(200, TestPanel.CLASSIC).serve()) { ConfigRepository.refresh(context); }
        try (TestPanel panel = new TestPanel(500, "{\"config\":{\"theme\":{\"toolbarStyle\":\"mascot\"}}}").serve()) {
            assertEquals("classic", ConfigRepository.refresh(context).toolbarStyle);
            panel.stop();
            assertEquals("classic", ConfigRepository.refresh(context).toolbarStyle);
        }
        assertEquals(7L, ConfigRepository.load(context).versionId);
    }

    /**
     * With nothing cached, load gives the defaults: the pets style and five shortcuts. Unparseable
     * text, an empty object and an unreadable colour all give the default colours.
     */
    @Test public void freshInstallAndFaultyBodiesGiveTheDefaults() {
        assertEquals("mascot", ConfigRepository.load(context).toolbarStyle);
        assertEquals(5, ConfigRepository.load(context).shortcuts.size());
        for (String body : new String[] {"not json", "{}", "{\"config\":{\"theme\":{\"background\":\"blue-ish\"}}}"}) {
            ToolbarConfig config = ToolbarConfig.fromJson(body);
            assertEquals(Color.WHITE, config.background);
            assertEquals(Color.rgb(25, 113, 107), config.active);
        }
    }

    @Test public void missingFieldsFallBackOneByOne() {
        ToolbarConfig config = ToolbarConfig.fromJson("{\"config\":{\"theme\":{\"foreground\":\"#000000\",\"toolbarStyle\":\"retro\"},"
            + "\"shortcuts\":[{\"label\":\"A\"},{},{},7,{},{},{}]}}");
        assertEquals(Color.BLACK, config.foreground);
        assertEquals(Color.rgb(25, 113, 107), config.active);
        assertEquals(98, config.opacity);
        assertEquals(18, config.radius);
        // An unknown toolbarStyle becomes "classic".
        assertEquals("classic", config.toolbarStyle);
        assertEquals("golden_retriever", config.mascot);
        // Five slots are read; the non-object one is skipped and the next keeps its index.
        assertEquals(4, config.shortcuts.size());
        assertEquals("item-4", config.shortcuts.get(3).id);
        assertEquals("app:menu", config.shortcuts.get(0).action);
        // An empty shortcut list also falls back to the five default shortcuts.
        assertEquals(5, ToolbarConfig.fromJson("{\"config\":{\"shortcuts\":[]}}").shortcuts.size());
    }
}
