package com.lorvotor.controls;

/** 
 A cell presenter whose purpose is to display a text type cell.
 */
class TextHeaderCellPresenter extends CellPresenterBase
{
	/** 
	 Initializes a new instance of the {@link TextHeaderCellPresenter } class.
	 
	 @param staticCell The static cell to use.
	 */
	public TextHeaderCellPresenter(GridCellBase staticCell)
	{
		super(staticCell);
	}
	
	/** 
	 Gets the current static cell.
	 
	 @return The current static cell.
	 */
	public final TextHeaderCell getTextCell()
	{
		// Assumes the static cell is a TextHeaderCell; otherwise the cast throws.
		return (TextHeaderCell)this.Cell;
	}
	
	/** 
	 Whenever the model changes, this method is invoked.
	 
	 @param value The model that changed.
	 */
	protected void modelUpdatedOverride(CellModel value)
	{
		super.modelUpdatedOverride(value);
		TextHeaderCellModel headerModel = (TextHeaderCellModel)value;
		// Nothing is applied unless content is dirty. The text is reset only for TextValue or
		// FormatString changes, while the other properties are mapped on every dirty update.
		if (value.getIsContentDirty())
		{
			if (value.isDirty("TextValue") || value.isDirty("FormatString"))
			{
				getTextCell().getTextView().setText(headerModel.getRenderValue());
			}
			ContentCellModelHelper.propertyMapper(headerModel, getTextCell().getTextView(), this.Cell);
			
			
			
		}
	}
}
