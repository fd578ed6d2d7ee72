/*
 * Multicast callback for selected-key changes, built on FunctionDelegate. combineCore and
 * removeCore forward to static helpers that cast both operands to this type and create a new
 * anonymous handler, whose list combineLists or removeLists fill. The handler's invoke calls each
 * listed delegate in order with the same sender and args.
 */
package com.lorvotor.controls;

abstract class GridSelectedKeysChangedEventHandler extends FunctionDelegate {

    public GridSelectedKeysChangedEventHandler() {
    }

    public GridSelectedKeysChangedEventHandler(Object target, String methodName) {
        super(target, methodName);
    }

    @Override
    public FunctionDelegate combineCore(FunctionDelegate a, FunctionDelegate b) {
        return GridSelectedKeysChangedEventHandler.staticCombineCore(a, b);
    }

    private static FunctionDelegate staticCombineCore(FunctionDelegate a, FunctionDelegate b) {
        // A non-null operand of another delegate type makes these casts throw ClassCastException.
        GridSelectedKeysChangedEventHandler delA = (GridSelectedKeysChangedEventHandler)(a);
        GridSelectedKeysChangedEventHandler delB = (GridSelectedKeysChangedEventHandler)(b);
        GridSelectedKeysChangedEventHandler del = new GridSelectedKeysChangedEventHandler() {

            @Override
            public void invoke(Object sender, GridSelectedKeysChangedEventArgs args) {
                for (int i = 0; i < getDelegateList().size(); i++) {
                    ((GridSelectedKeysChangedEventHandler)(getDelegateList().get(i))).invoke(sender, args);
                }
            }
        }
        ;
        combineLists(del, delA, delB);
        return del;
    }

    @Override
    public FunctionDelegate removeCore(FunctionDelegate a, FunctionDelegate b) {
        return GridSelectedKeysChangedEventHandler.staticRemoveCore(a, b);
    }

    private static FunctionDelegate staticRemoveCore(FunctionDelegate a, FunctionDelegate b) {
        GridSelectedKeysChangedEventHandler delA = (GridSelectedKeysChangedEventHandler)(a);
        GridSelectedKeysChangedEventHandler delB = (GridSelectedKeysChangedEventHandler)(b);
        GridSelectedKeysChangedEventHandler del = new GridSelectedKeysChangedEventHandler() {

            @Override
            public void invoke(Object sender, GridSelectedKeysChangedEventArgs args) {
                for (int i = 0; i < getDelegateList().size(); i++) {
                    ((GridSelectedKeysChangedEventHandler)(getDelegateList().get(i))).invoke(sender, args);
                }
            }
        }
        ;
        // The handler is built before removeLists runs, and it is returned only if some delegate
        // remains.
        removeLists(del, delA, delB);
        // An empty result makes the removal return null.
        if (del.getDelegateList().size() < 1) {
            return null;
        }
        return del;
    }

    /**
     * Concrete subclasses give the body for a single handler, and combined instances override it
     * to call their list.
     */
    public abstract void invoke(Object sender, GridSelectedKeysChangedEventArgs args);
}
