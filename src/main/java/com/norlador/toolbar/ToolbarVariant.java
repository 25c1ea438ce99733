package com.norlador.toolbar;

import android.content.Context;

/**
 * The variant is the config's toolbar style: "mascot" is the pets toolbar, anything else the
 * classic one.
 */
final class ToolbarVariant {
    private ToolbarVariant() {}

    static boolean isPets(Context context) {
        return "mascot".equals(ConfigRepository.load(context).toolbarStyle);
    }
}
