/*
 * Public view of a selected-items change: it wraps the event args and returns the added and
 * removed lists as Java list proxies, building a new proxy on each call.
 */
package com.lorvotor.controls;

public class GridSelectedItemsChangedEvent {

    private final GridSelectedItemsChangedEventArgs _inner;

    GridSelectedItemsChangedEvent(GridSelectedItemsChangedEventArgs inner) {
        _inner = inner;
    }

    public java.util.List getAddedItems() {
        return new com.lorvotor.controls.JavaListProxy(_inner.getAddedItems());
    }

    public java.util.List getRemovedItems() {
        return new com.lorvotor.controls.JavaListProxy(_inner.getRemovedItems());
    }
}
