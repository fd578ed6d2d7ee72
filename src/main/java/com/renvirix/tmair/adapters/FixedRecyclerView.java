/*
 * A RecyclerView whose upward-scroll check also looks at the first attached child's top edge, so
 * it reports that it can scroll up while that row is partly above the view.
 */
package com.renvirix.tmair.adapters;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class FixedRecyclerView extends RecyclerView {
    public FixedRecyclerView(Context context) {
        super(context);
    }
    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FixedRecyclerView(Context context, AttributeSet attrs,
                             int defStyle) {

        super(context, attrs, defStyle);
    }
    @Override
    public boolean canScrollVertically(int direction) {
        // check if scrolling up
        if (direction < 1) {
            boolean original = super.canScrollVertically(direction);
            // If the parent says no but child 0 has its top at -12, this returns true. An empty
            // view returns the parent's answer.
            return !original && getChildAt(0) != null && getChildAt(0).getTop() < 0 || original;
        }
        return super.canScrollVertically(direction);
    }
}
