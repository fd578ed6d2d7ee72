package com.renvirix.tmair.ui.views;

/**
 * Defines an object that can be selected
 */
public interface ISelectable {

    public boolean isSelected();

    public void setSelected(boolean selected);

    /**
     * Inverts the current state, so two calls cancel out.
     */
    public void toggleSelected();
}
