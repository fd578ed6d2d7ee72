/*
 * Implements IViewportManager by passing the column and row indexes straight to the grid's
 * scrollTo. The grid it was given is its only state.
 */
package com.lorvotor.controls;

class GridViewportManager implements IViewportManager {

    private DataGridView _grid;

    GridViewportManager(DataGridView grid) {
        _grid = grid;
    }

    public void moveViewportTo(int columnIndex, int rowIndex) {
        this._grid.scrollTo(columnIndex, rowIndex);
    }
}
