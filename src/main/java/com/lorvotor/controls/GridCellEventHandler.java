/*
 * Multicasts grid cell events: combining or removing two handlers builds a new anonymous handler
 * whose invoke calls each entry of its delegate list in order with the same sender and args, while
 * combineLists and removeLists do the list merging.
 */
package com.lorvotor.controls;

abstract class GridCellEventHandler extends FunctionDelegate
{
	/**
	 * Used by the anonymous combined handlers, which have no target instance or function name of
	 * their own.
	 */
	public GridCellEventHandler(){}
	
	public GridCellEventHandler(Object instance, String func)
	{
		super(instance, func);
	}


	public abstract void invoke(Object sender, GridCellEventArgs args);
	
	@Override
	public FunctionDelegate combineCore(FunctionDelegate a, FunctionDelegate b)
	{
		return  staticCombineCore(a,b);
	}
	static private FunctionDelegate staticCombineCore(FunctionDelegate a, FunctionDelegate b)
	{
		// Both casts are unchecked, so a delegate of another type throws ClassCastException here.
		GridCellEventHandler aHandler = (GridCellEventHandler) a;
		GridCellEventHandler bHandler = (GridCellEventHandler) b;
		
		GridCellEventHandler combinedHandler = new GridCellEventHandler() {
			
			@Override
			public void invoke(Object sender, GridCellEventArgs args) {
				
				for(int i=0; i< getDelegateList().size(); i++)
					 ((GridCellEventHandler) getDelegateList().get(i)).invoke(sender, args);
			}
		};
		
		combineLists(combinedHandler, aHandler, bHandler);
		
		return combinedHandler;
	}
	
	@Override
	public FunctionDelegate removeCore(FunctionDelegate a, FunctionDelegate b)
	{
		return  staticRemoveCore(a,b);
	}
	static private FunctionDelegate staticRemoveCore(FunctionDelegate a, FunctionDelegate b)
	{
		GridCellEventHandler aHandler = (GridCellEventHandler) a;
		GridCellEventHandler bHandler = (GridCellEventHandler) b;
		
		GridCellEventHandler resultHandler = new GridCellEventHandler() {
			
			@Override
			public void invoke(Object sender, GridCellEventArgs args) {
				
				for(int i=0; i< getDelegateList().size(); i++)
					 ((GridCellEventHandler) getDelegateList().get(i)).invoke(sender, args);
			}
		};
		
		removeLists(resultHandler, aHandler, bHandler);
		
		// When removal leaves no delegates, null is returned instead of an empty handler.
		if(resultHandler.getDelegateList().size() < 1)
			return null;
		
		return resultHandler;
	}
}
