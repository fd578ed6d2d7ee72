/*
 * Carries the items added to and removed from the grid selection as two lists, which the raiser
 * sets and handlers read. Each setter returns the value it stores, so the assignment can be used
 * as an expression.
 */
package com.lorvotor.controls;

class GridSelectedItemsChangedEventArgs extends EventArgs {

    private IList__1<Object> _addedItems;

    public IList__1<Object> setAddedItems(IList__1<Object> value) {
        _addedItems = value;
        return value;
    }

    public IList__1<Object> getAddedItems() {
        return _addedItems;
    }

    private IList__1<Object> _removedItems;

    public IList__1<Object> setRemovedItems(IList__1<Object> value) {
        _removedItems = value;
        return value;
    }

    public IList__1<Object> getRemovedItems() {
        return _removedItems;
    }
}
