/*
 * Gives selected grid items a list-style API by forwarding each call to an inner
 * SyncableObservableCollection of Object, created empty in the constructor. Two kinds of listener
 * can be attached: SyncableObservableCollectionChangedListener through addChangedListener and
 * NotifyCollectionChangedEventHandler through addListener. Both are registered on the same inner
 * collection.
 */
package com.lorvotor.controls;

public class GridSelectedItemsCollection {

    private SyncableObservableCollection__1<Object> _inner;

    public GridSelectedItemsCollection() {
        _inner = new SyncableObservableCollection__1<Object>(new TypeInfo(Object.class));
    }

    public boolean add(Object item) {
        return _inner.add(item);
    }

    /**
     * Index rules for insertion are those of the inner collection.
     */
    public void add(int index, Object item) {
        _inner.add(index, item);
    }

    public void clear() {
        _inner.clear();
    }

    public Object get(int index) {
        return _inner.get(index);
    }

    public int indexOf(Object item) {
        return _inner.indexOf(item);
    }

    /**
     * With an Integer argument, Java picks this overload over remove(int), so the Integer is
     * removed as an item. An int literal removes by position instead.
     */
    public boolean remove(Object item) {
        return _inner.remove(item);
    }

    public Object remove(int index) {
        return _inner.remove(index);
    }

    public Object set(int index, Object value) {
        return _inner.set(index, value);
    }

    public int size() {
        return _inner.size();
    }

    public void addChangedListener(SyncableObservableCollectionChangedListener listener) {
        _inner.addChangedListener(listener);
    }

    public void removeChangedListener(SyncableObservableCollectionChangedListener listener) {
        _inner.removeChangedListener(listener);
    }

    public void addListener(NotifyCollectionChangedEventHandler changedHandler) {
        _inner.addListener(changedHandler);
    }

    public void removeListener(NotifyCollectionChangedEventHandler changedHandler) {
        _inner.removeListener(changedHandler);
    }

    public IList__1<Object> getAll() {
        return _inner.getAll();
    }
}
