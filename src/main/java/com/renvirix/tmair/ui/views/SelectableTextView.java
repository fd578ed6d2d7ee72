/*
 * A text view that keeps its own selected flag and restyles itself from it. When selected, it
 * shows the theme's primary colour as text on one bordered drawable. When not selected, it shows
 * white text on another drawable. Both setSelected and toggleSelected store the flag and then
 * redraw, so the styling follows each change made through them.
 */
package com.renvirix.tmair.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.renvirix.tmair.R;

/**
 * This class extends TextView and implements the ISelectable interface.
 * This CustomView allows for the selected state of the element to be manipulated and display updated.
 */
public class SelectableTextView extends TextView implements ISelectable {
    private static final String TAG = SelectableTextView.class.getSimpleName();

    /**
     * Starts false, but no styling is applied until setSelected or toggleSelected is called. Until
     * then, the background is whatever the layout gave it.
     */
    private boolean mSelected = false;

    public SelectableTextView(Context context) {
        super(context);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        // This overrides View.setSelected without calling super, so the framework's own selected
        // state, and any state-list drawables that rely on it, are not updated.
        mSelected = selected;
        updateBackground();
    }

    @Override
    public void toggleSelected() {
        mSelected = !mSelected;
        updateBackground();
    }

    private void updateBackground() {
        if (mSelected) {
            TypedValue typedValue = new TypedValue();
            // With resolveRefs set to true, references are followed, so typedValue.data ends up
            // holding the colour value itself.
            getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int colorPrimary = typedValue.data;
            setBackground(getContext().getResources().getDrawable(R.drawable.blue_border_white_background));
            setTextColor(colorPrimary);
        } else {
            setBackground(getContext().getResources().getDrawable(R.drawable.white_border_blue_background));
            setTextColor(getResources().getColor(android.R.color.white));
        }
    }
}
