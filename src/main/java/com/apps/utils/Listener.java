/*
 * Callback the adapters call with an action string naming what was touched and the position of its
 * row.
 */
package com.apps.utils;

/**
 * Receives the adapters' row events, such as "ll" for a tap, with the row's position.
 */
public interface Listener {
    void onEvent(String action, int position);
}
