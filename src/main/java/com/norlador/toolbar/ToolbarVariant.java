/*
 * Returns true for the pets toolbar only when the config's toolbarStyle is "mascot"; the Context
 * overload loads the cached config first.
 */
package com.norlador.toolbar;

import android.content.Context;

/**
 * The variant is the config's toolbar style: "mascot" is the pets toolbar, anything else the
 * classic one.
 */
final class ToolbarVariant {
    private ToolbarVariant() {}

    static boolean isPets(Context context) {
        return isPets(ConfigRepository.load(context));
    }

    static boolean isPets(ToolbarConfig config) {
        return "mascot".equals(config.toolbarStyle);
    }
}
