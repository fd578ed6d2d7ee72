/*
 * Multicast callback for selected-item changes, built on FunctionDelegate. combineCore and
 * removeCore forward to static helpers that cast both operands to this type and create a new
 * anonymous handler. combineLists or removeLists then fill that handler's delegate list. Its
 * invoke calls every delegate in the list in order, passing the same sender and args.
 */
package com.lorvotor.controls;

abstract class GridSelectedItemsChangedEventHandler extends FunctionDelegate {

    public GridSelectedItemsChangedEventHandler() {
    }

    public GridSelectedItemsChangedEventHandler(Object target, String methodName) {
        super(target, methodName);
    }

    @Override
    public FunctionDelegate combineCore(FunctionDelegate a, FunctionDelegate b) {
        return GridSelectedItemsChangedEventHandler.staticCombineCore(a, b);
    }

    private static FunctionDelegate staticCombineCore(FunctionDelegate a, FunctionDelegate b) {
        // A non-null operand of another delegate type makes these casts throw ClassCastException.
        GridSelectedItemsChangedEventHandler delA = (GridSelectedItemsChangedEventHandler)(a);
        GridSelectedItemsChangedEventHandler delB = (GridSelectedItemsChangedEventHandler)(b);
        GridSelectedItemsChangedEventHandler del = new GridSelectedItemsChangedEventHandler() {

            @Override
            public void invoke(Object sender, GridSelectedItemsChangedEventArgs args) {
                for (int i = 0; i < getDelegateList().size(); i++) {
                    ((GridSelectedItemsChangedEventHandler)(getDelegateList().get(i))).invoke(sender, args);
                }
            }
        }
        ;
        // The new handler starts with an empty list, so the delegates it runs are exactly the ones
        // combineLists puts into it from both operands.
        combineLists(del, delA, delB);
        return del;
    }

    @Override
    public FunctionDelegate removeCore(FunctionDelegate a, FunctionDelegate b) {
        return GridSelectedItemsChangedEventHandler.staticRemoveCore(a, b);
    }

    private static FunctionDelegate staticRemoveCore(FunctionDelegate a, FunctionDelegate b) {
        GridSelectedItemsChangedEventHandler delA = (GridSelectedItemsChangedEventHandler)(a);
        GridSelectedItemsChangedEventHandler delB = (GridSelectedItemsChangedEventHandler)(b);
        GridSelectedItemsChangedEventHandler del = new GridSelectedItemsChangedEventHandler() {

            @Override
            public void invoke(Object sender, GridSelectedItemsChangedEventArgs args) {
                for (int i = 0; i < getDelegateList().size(); i++) {
                    ((GridSelectedItemsChangedEventHandler)(getDelegateList().get(i))).invoke(sender, args);
                }
            }
        }
        ;
        // Without the size check that follows, removing the last delegate would leave an empty
        // handler that does nothing when invoked.
        removeLists(del, delA, delB);
        // Removing the last delegate yields null instead of an empty handler.
        if (del.getDelegateList().size() < 1) {
            return null;
        }
        return del;
    }

    /**
     * Concrete subclasses supply the body for a single handler, while the combined instances above
     * override it to fan out to their list.
     */
    public abstract void invoke(Object sender, GridSelectedItemsChangedEventArgs args);
}
