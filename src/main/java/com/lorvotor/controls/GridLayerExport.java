/*
 * Holds a named list of cell exports and turns it into text: callers create it with a name, fill
 * it through add or clear, may rescale every cell with scaleFromDevicePixels, and then call
 * serialize. The name and the cell list are its only state, and serialize reads them without
 * changing either.
 */
package com.lorvotor.controls;

class GridLayerExport {
    private String _name;

    public String setName(String value) {
        _name = value;
        return value;
    }
    
    public String getName() {
        return _name;
    }
    
    private List__1<CellModelExport> _cells;

    public List__1<CellModelExport> getCells() {
        return _cells;
    }

    public GridLayerExport(String name) {
        setName(name);
        _cells = new List__1<CellModelExport>(new TypeInfo(CellModelExport.class));
    }

    public void add(CellModelExport item) {
        _cells.add(item);
    }

    public void clear() {
        _cells.clear();
    }

    public String serialize() {
        IGStringBuilder output = new IGStringBuilder();
        output.appendLine("{");
        output.appendLine(StringHelper.add(StringHelper.add("name: \"", getName()), "\", cells: ["));
        int i = 0;
        for (i = 0; i < _cells.getCount(); i++) {
            output.append(_cells.inner[i].serialize());
            // A separator goes only between cells, so two cells give "A, B" and an empty list
            // leaves nothing between the brackets.
            if (i < _cells.getCount() - 1) {
                output.append(", ");
            }
        }
        output.append("]");
        output.append("}");
        return output.toString();
    }

    /**
     * Passes the options on to each cell in list order; the layer itself holds no pixel values.
     */
    public void scaleFromDevicePixels(VisualDataPixelScalingOptions options) {
        IEnumerator__1<CellModelExport> cellEnum = getCells().getEnumerator();
        while( cellEnum.moveNext()){
            cellEnum.getCurrent().scaleFromDevicePixels(options);
        }
    }

}
