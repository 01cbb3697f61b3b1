/*
 * Returns true only for a non-null string with at least one character.
 */
package com.velrilia.andTest;

public class StringUtils {

	public static boolean isNotEmpty(String text)
	{
		return text != null && text.length() > 0;
	}

}
