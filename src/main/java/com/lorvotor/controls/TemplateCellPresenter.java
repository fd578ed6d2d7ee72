package com.lorvotor.controls;

/** 
 A cell presenter whose purpose is to display a template type cell.
 */
class TemplateCellPresenter extends CellPresenterBase
{
	/**
	 * Used to look up the column for each model's path.
	 */
	private GridImplementation _grid;
	
	/** 
	 Initializes a new instance of the {@link TemplateCellPresenter } class.
	 
	 @param staticCell The static cell to use.
	 */
	public TemplateCellPresenter(GridCellBase staticCell, GridImplementation grid)
	{
		super(staticCell);
		this._grid = grid;
	}
	
	/** 
	 Gets the current static cell.
	 
	 @return The current static cell.
	 */
	public final TemplateCell getTemplateCell()
	{
		return (TemplateCell)this.Cell;
	}
	
	/** 
	 Whenever the model changes, this method is invoked.
	 
	 @param value The model that changed.
	 */
	protected void modelUpdatedOverride(CellModel value)
	{
		super.modelUpdatedOverride(value);
		
		TemplateCellModel templateModel = (TemplateCellModel)value;
		// Assumes the model is a TemplateCellModel and the column at its index is a
		// TemplateColumnImplementation; otherwise the casts throw.
		TemplateColumnImplementation col = (TemplateColumnImplementation)_grid.getActualColumns().getItem(value.getPath().getColumn());
		
		if (value.isDirty("ContentOpacity") || value.isDirty("VirtualizationPercentage"))
		{
			// The percentage is clamped to 0..1, and opacity fades as it rises. Content opacity 1
			// with 0.25 gives 0.75.
			double virtPerc = Math.min(1.0, Math.max(0.0, value.getVirtualizationPercentage()));
			
			// Set the opacity of the static cell
			double opacity = (double)value.getContentOpacity() * (1.0 - virtPerc);
			TemplateCell staticCell = getTemplateCell();
			staticCell.getView().setAlpha((float)opacity);
		}
		
		// Create/update is forwarded on every model update, not only when something is dirty.
		col.prepareCreateOrUpdateCall(templateModel, this.getTemplateCell().getView());
	}
}
