/*
 * Left-pads a string with '0' up to length n, so ("7", 2) gives "07" and longer strings come back
 * unchanged.
 */
package com.renroren.ble;

public class NiproCommon {
	public static final String PadLeftWithZeros(String s, int n)
	{
		while(s.length() < n)
		{
			s = "0" + s;
		}
		
		return s;
	}
}
