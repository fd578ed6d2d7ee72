package com.renvirix.tmair.ble;

public class NiproCommon {
	/***************************************************************************************************
         * @Decription      Pads a  String to the Left with leading 0's  
	 * @Parameters       fldsize: Minimum length of the resulting String
	 * @Returns	        Left Padded String 
            ****************************************************************************************************/
	public static final String PadLeftWithZeros( String numstr, int fldsize)
	{
	  // Strings already at or over fldsize come back unchanged. For example, ("7", 3) gives "007".
	  // A null numstr throws on length().
	  while( (numstr.length() < fldsize) ) 
	     { numstr = "0" + numstr; }
	  return numstr;
	}

}
