package com.lorvotor.controls;

/**
 * Header implementation for template headers. Style keys and content creation pass through an
 * external proxy.
 */
class TemplateHeaderImplementation extends HeaderImplementation
{
	public static final String ExternalTemplateProxyPropertyName = "ExternalTemplateProxy";
	private IExternalTemplateHeaderColumn _externalTemplateProxy = null;
	
	/** 
	 Default constructor.
	 */
	public TemplateHeaderImplementation()
	{
	}
	
	public IExternalTemplateHeaderColumn setExternalTemplateProxy(IExternalTemplateHeaderColumn value)
	{
		IExternalTemplateHeaderColumn oldExternalTemplateProxy = this._externalTemplateProxy;
		this._externalTemplateProxy = value;
		// The change is raised only when the reference differs; the passed value is always
		// returned.
		if (this._externalTemplateProxy != oldExternalTemplateProxy)
		{
			this.onPropertyChanged("ExternalObject", CellPropertyAnimationType.IGNORED_VALUE, oldExternalTemplateProxy, this._externalTemplateProxy);
		}
		return value;
	}
	
	public IExternalTemplateHeaderColumn getExternalTemplateProxy()
	{
		return this._externalTemplateProxy;
	}
	
	
	/** 
	 Creates a model.
	 
	 @param path The path to create a model for.
	 */
	protected CellModel createModelOverride(CellPath path)
	{
		
		return new TemplateHeaderCellModel();
	}
	
	/** 
	 Gets the style key for a given path.
	 
	 @param path The path to get the style from. <br>
	 @param host The grid that raised the update. <br>
	 @return The style key.
	 */
	public String getStyleKey(CellPath path, GridImplementation host, Object data)
	{
		// The default key is the prefix plus the column index, e.g. column 3 gives
		// "template-header-3". The proxy, when set, may replace it.
		String styleKey = StringHelper.add("template-header-", NumberUtil.intToString(path.getColumn()));
		if (this._externalTemplateProxy != null)
		{
			styleKey = this._externalTemplateProxy.resolveStyleKey(styleKey, path, host, data);
		}
		
		return styleKey;
	}
	
	/** 
	 Sets the model values for a given path with a given data item.
	 
	 @param model The model that is updated. <br>
	 @param host The grid that raised the update. <br>
	 @param data The data to inspect and update the model with.
	 */
	public void onDataBind(CellModel model, GridImplementation host, Object data)
	{
		super.onDataBind(model, host, data);
		TemplateHeaderCellModel headerModel = (TemplateHeaderCellModel)model;
		// The header shows the containing column's actual title.
		headerModel.setValue(host.getContainingColumn(model.getPath()).getActualTitle());
	}
	
	public void prepareCreateOrUpdateCall(TemplateHeaderCellModel model, Object cellContent)
	{
		// Requires a proxy to be set; with null this throws. A TemplateHeader always installs one
		// in its constructor.
		this._externalTemplateProxy.raiseCreateOrUpdate(model, cellContent);
	}
	
	
	
}
