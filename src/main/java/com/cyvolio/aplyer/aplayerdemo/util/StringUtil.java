/*
 * Parses decimal or "0x"-prefixed hexadecimal numbers, lowercasing first so "0X1F" gives 31, and
 * compares strings case-insensitively with two nulls counted as equal.
 */
package com.cyvolio.aplyer.aplayerdemo.util;

public class StringUtil {
	public static long StringToLong(String s)
	{
		s = s.toLowerCase();
		int r=10;
		if(s.startsWith("0x"))
		{
			s=s.substring(2);
			r=16;
		}
		return Long.parseLong(s, r);
	}
	public static int StringToInt(String s)
	{
		return (int) StringToLong(s);
	}
	public static boolean equalsIgnoreCase(String x,String y)
	{
		if(x==null &&y==null)
			return true;
		else if(x==null&&y!=null||
				x!=null&&y==null)
			return false;
		return x.equalsIgnoreCase(y);
	}
}
