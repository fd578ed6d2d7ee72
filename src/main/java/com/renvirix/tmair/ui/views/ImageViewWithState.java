package com.renvirix.tmair.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This class extends ImageView and implements the ISelectable interface.
 * This CustomView allows for the selected state of the element to be manipulated.
 */
public class ImageViewWithState extends ImageView implements ISelectable {

    /**
     * Replaces View's own selected state. The setters never call super, so no drawable state
     * change or redraw follows.
     */
    private boolean mSelected = false;

    public ImageViewWithState(Context context) {
        super(context);
    }

    public ImageViewWithState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewWithState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Only records the flag. Nothing is redrawn here, and the image looks the same either way.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public void toggleSelected() {
        mSelected = !mSelected;
    }
}
