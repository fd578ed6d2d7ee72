package com.lorvotor.controls;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/// <summary>
///     This class is the base class for all grid cells.
/// </summary>
class GridCellBase extends EnhancedViewGroup implements INativeCell {
    
    /**
     * Shared by every cell; -1 means not yet read, so only the first constructed cell queries the
     * system for the slop.
     */
    private static int _touchSlop = -1;
    private CellActionManager _actionManager;
    private boolean _isClick;
    private float _downX;
    private float _downY;
    private int _activePointer;
    private boolean _canRenderPlaceholderContent;

    public boolean getCanRenderPlaceholderContent() { return _canRenderPlaceholderContent; }
    public void setCanRenderPlaceholderContent(boolean value) { _canRenderPlaceholderContent = value; }

    public GridCellBase(Context context)
    {
        super(context);
        if (_touchSlop == -1)
            _touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void createPlaceholderVisual()
    {
        _canRenderPlaceholderContent = true;
    }

    public void updatePlaceholderSize(CellModel cell)
    {
    }

    public void updatePlaceholderVisualOpacity(double rowOpacity)
    {
    }

    public void updatePlaceholderColor(Brush color)
    {
    }

    public void updatePlaceholderGravity(int alignment)
    {
    }

    public void setActionManager(CellActionManager actionManager) {
        _actionManager = actionManager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        if (_actionManager != null && _actionManager.getIsClickActionDesired())
        {
            final int action = event.getAction();
            // Masking strips the pointer index bits so multi-touch variants of an action still
            // match these cases.
            switch (action & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                {
                    _isClick = true;
                    // Only the first finger of a gesture is tracked; later fingers never start or
                    // cancel a click.
                    _activePointer = event.getPointerId(0);
                    final int pointerIndex = event.findPointerIndex(_activePointer);
                    _downX = event.getX(pointerIndex);
                    _downY = event.getY(pointerIndex);
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {

                    final int pointerIndex = event.findPointerIndex(_activePointer);

                    // Touch events without a matching ACTION_DOWN pointer are
                    // not treated as clicks.
                    if (pointerIndex < 0) {
                        _isClick = false;
                        break;
                    }

                    // We want to differentiate between a click and a drag or
                    // scroll event that is initiated on a given cell. So, we
                    // keep track of any movement that is made while the user's
                    // finger(s) are in contact with the cell.
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    // This action will only be considered if it does not exceed
                    // the movement threshold which we use to define a touch
                    // event from actually moving.
                    float dx = Math.abs(x - _downX);
                    float dy = Math.abs(y - _downY);
                    // Each axis is checked against the slop on its own. With a slop of 16, dx 10
                    // and dy 20 cancels the click.
                    if (dx > _touchSlop || dy > _touchSlop)
                        _isClick = false;
                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    if (_isClick)
                        _actionManager.clickCell();
                    break;
                }
            }
        }
        // Returning true claims the gesture so MOVE and UP keep arriving here, even when no click
        // action is wanted.
        return true;
    }

}
