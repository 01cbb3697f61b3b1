package com.velrilia.andTest;

import android.text.TextUtils;

/**
 * Country and operator of a cell, as resolved by NetworkOperatorHelper.getOperatorInfo. Both
 * start empty, and either may stay empty when nothing was found.
 */
public class OperatorInfo
{
    /**
     * Both start as "". describe treats null and "" alike through TextUtils.isEmpty.
     */
    public String country = "";
    public String operator = "";

    /**
     * Joins country and operator into one label, country first, for example "Germany: Telekom".
     * A raw operator code (": network 01") already starts with its separator, so it is appended
     * directly to the country ("country 262: network 01"). When only one part is set, that part
     * alone is returned, and when both are empty the result is "", never null.
     */
    public static String describe(OperatorInfo info)
    {
        // The country is checked first, so an empty country with the operator ": network 01"
        // returns that string with its leading colon.
        if(TextUtils.isEmpty(info.country))
            return TextUtils.isEmpty(info.operator) ? "" : info.operator;
        if(TextUtils.isEmpty(info.operator))
            return info.country;
        if(info.operator.startsWith(":"))
            return info.country + info.operator;
        return info.country + ": " + info.operator;
    }
}
