/*
 * Stand-in for the client library's NameConversionUtil (the library cannot be had): server class
 * and property names allow neither '$' nor '_', so they are replaced by words. Unless a
 * replacement was set, the longest of "Dollar", "Dlr" and "D" (or "Underscore", "Und" and "U")
 * that keeps the name within 31 characters is used.
 */
package com.selberix.cache;

public class NameConversionUtil {

    private String mDollarReplacement;
    private String mUnderscoreReplacement;

    /**
     * Sets the replacement of '$' or '_'; any other character throws IllegalArgumentException.
     */
    public void setDefaultReplacement(char pChar, String pReplacement) {
        if (pChar == '$')
            mDollarReplacement = pReplacement;
        else if (pChar == '_')
            mUnderscoreReplacement = pReplacement;
        else
            throw new IllegalArgumentException("No replacement policy for " + pChar);
    }

    public String replaceDollars(String pName) {
        return replaceWithin31(pName, '$', mDollarReplacement, new String[] { "Dollar", "Dlr", "D" });
    }

    public String replaceUnderscores(String pName) {
        return replaceWithin31(pName, '_', mUnderscoreReplacement, new String[] { "Underscore", "Und", "U" });
    }

    private String replaceWithin31(String pName, char pChar, String pSet, String[] pWords) {
        if (pSet != null)
            return replace(pName, pChar, pSet);
        String result = replace(pName, pChar, pWords[0]);
        for (int i = 1; i < pWords.length && result.length() > 31; i++)
            result = replace(pName, pChar, pWords[i]);
        return result;
    }

    /**
     * Replaces every pChar in pName by pReplacement, both taken literally.
     */
    public String replace(String pName, char pChar, String pReplacement) {
        return pName.replace(String.valueOf(pChar), pReplacement);
    }
}
