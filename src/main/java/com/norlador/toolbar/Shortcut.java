/*
 * Immutable holder for one toolbar shortcut's id, label, icon text, action type and action string,
 * as built by ToolbarConfig.
 */
package com.norlador.toolbar;

final class Shortcut {
    final String id;
    final String label;
    final String icon;
    final String actionType;
    final String action;

    Shortcut(String id, String label, String icon, String actionType, String action) {
        this.id = id;
        this.label = label;
        this.icon = icon;
        this.actionType = actionType;
        this.action = action;
    }
}
