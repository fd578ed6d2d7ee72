/*
 * Public wrapper over selected-key change args that returns the added and removed PrimaryKeyValue
 * lists as typed java.util.List proxies. getAddedItems and getRemovedItems read the args' added
 * and removed keys, and each call builds a new proxy.
 */
package com.lorvotor.controls;

public class GridSelectedKeysChangedEvent {

    private final GridSelectedKeysChangedEventArgs _inner;

    GridSelectedKeysChangedEvent(GridSelectedKeysChangedEventArgs inner) {
        _inner = inner;
    }

    public java.util.List<PrimaryKeyValue> getAddedItems() {
        return new com.lorvotor.controls.JavaListProxy<PrimaryKeyValue>(_inner.getAddedKeys());
    }

    public java.util.List<PrimaryKeyValue> getRemovedItems() {
        return new com.lorvotor.controls.JavaListProxy<PrimaryKeyValue>(_inner.getRemovedKeys());
    }
}
