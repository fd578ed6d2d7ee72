/*
 * Carries the primary keys added to and removed from the grid selection as two lists, which the
 * raiser sets and handlers read. Each setter returns the value it stores, so the assignment can be
 * used as an expression.
 */
package com.lorvotor.controls;

class GridSelectedKeysChangedEventArgs extends EventArgs {

    private IList__1<PrimaryKeyValue> _addedKeys;

    public IList__1<PrimaryKeyValue> setAddedKeys(IList__1<PrimaryKeyValue> value) {
        _addedKeys = value;
        return value;
    }

    public IList__1<PrimaryKeyValue> getAddedKeys() {
        return _addedKeys;
    }

    private IList__1<PrimaryKeyValue> _removedKeys;

    public IList__1<PrimaryKeyValue> setRemovedKeys(IList__1<PrimaryKeyValue> value) {
        _removedKeys = value;
        return value;
    }

    public IList__1<PrimaryKeyValue> getRemovedKeys() {
        return _removedKeys;
    }
}
