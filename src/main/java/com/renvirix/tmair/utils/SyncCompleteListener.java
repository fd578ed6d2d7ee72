/*
 * Single-method callback for notifying a listener that a sync completed.
 */
package com.renvirix.tmair.utils;

public interface SyncCompleteListener {
    void syncCompleteEvent();
}
