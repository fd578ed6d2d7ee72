package com.lorvotor.controls;

/** 
 The {@link Header } for a {@link TemplateColumn }.
 
 */
public class TemplateHeader extends Header
{
	@Override
	TemplateHeaderImplementation getImplementation()
	{
		return _templateHeaderImplementation;
	}
	
	private TemplateHeaderImplementation _templateHeaderImplementation;
	
	/** 
	 Default constructor
	 */
	public TemplateHeader()
	{
		this(new TemplateHeaderImplementation());
	}
	
	/**
	 * The public constructor passes a fresh implementation; both paths keep the same instance for
	 * getImplementation.
	 */
	TemplateHeader(TemplateHeaderImplementation implementation)
	{
		super(implementation);
		_templateHeaderImplementation = implementation;
		
		// Installs a wrapper around this header as the proxy. The implementation's style key
		// resolution and create/update calls go through it.
		_templateHeaderImplementation.setExternalTemplateProxy(new TemplateHeaderWrapper(this));
	}
	
	
	/**
	 * The listeners are only stored here; passing null clears them.
	 */
	private OnTemplateHeaderCellUpdatingListener _cellUpdating;
	
	/** 
	 Sets the listener to invoke when a cell should fill the template content.
	 
	 @param value The listener to invoke when a cell should fill the template content.
	 */
	public void setOnCellUpdatingListener(OnTemplateHeaderCellUpdatingListener value)
	{
		_cellUpdating = value;
	}
	
	/** 
	 Gets the listener to invoke when a cell should fill the template content.
	 
	 @return The listener to invoke when a cell should fill the template content.
	 */
	public OnTemplateHeaderCellUpdatingListener getOnCellUpdatingListener()
	{
		return _cellUpdating;
	}
	
	/**
	 * Held for style key resolution, which the implementation performs through the wrapper.
	 */
	private OnStyleKeyResolvingListener _styleKeyResolver;
	
	/** 
	 Sets the listener to invoke when a style key should be determined.
	 
	 @param value The listener to invoke when a style key should be determined.
	 */
	public void setOnStyleKeyResolvingListener(OnStyleKeyResolvingListener value)
	{
		_styleKeyResolver = value;
	}
	
	/** 
	 Gets the listener to invoke when a style key should be determined.
	 
	 @return The listener to invoke when a style key should be determined.
	 */
	public OnStyleKeyResolvingListener getOnStyleKeyResolvingListener()
	{
		return _styleKeyResolver;
	}
	
	
	
}
