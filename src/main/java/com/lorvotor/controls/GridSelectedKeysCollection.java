/*
 * Gives selected primary keys a list-style API by forwarding each call to an inner
 * SyncableObservableCollection typed to PrimaryKeyValue, created empty in the constructor. Change
 * listeners of either kind are registered on that same inner collection. getAll returns what the
 * inner collection's getAll returns.
 */
package com.lorvotor.controls;

public class GridSelectedKeysCollection {

    private SyncableObservableCollection__1<PrimaryKeyValue> _inner;

    public GridSelectedKeysCollection() {
        _inner = new SyncableObservableCollection__1<PrimaryKeyValue>(new TypeInfo(PrimaryKeyValue.class));
    }

    public boolean add(PrimaryKeyValue item) {
        return _inner.add(item);
    }

    public void add(int index, PrimaryKeyValue item) {
        _inner.add(index, item);
    }

    public void clear() {
        _inner.clear();
    }

    /**
     * The return type is Object rather than PrimaryKeyValue, so callers must cast; remove(int) and
     * set do the same.
     */
    public Object get(int index) {
        return _inner.get(index);
    }

    public int indexOf(PrimaryKeyValue item) {
        return _inner.indexOf(item);
    }

    /**
     * Java chooses between this overload and remove(int) by argument type, so a PrimaryKeyValue is
     * always removed as an item.
     */
    public boolean remove(PrimaryKeyValue item) {
        return _inner.remove(item);
    }

    public Object remove(int index) {
        return _inner.remove(index);
    }

    public Object set(int index, PrimaryKeyValue value) {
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

    public IList__1<PrimaryKeyValue> getAll() {
        return _inner.getAll();
    }
}
