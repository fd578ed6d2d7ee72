/*
 * Declares a single no-argument notification, syncComplete, that implementers supply.
 */
package com.renvirix.tmair.interfaces;

public interface IMeterCallback {
    public void syncComplete();
}
