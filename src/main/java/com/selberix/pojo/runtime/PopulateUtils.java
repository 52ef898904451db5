/*
 * Wraps the static generator methods of com.selberix.classes.PopulateUtils as instance methods,
 * passing the Database given at construction on every call. Most methods are one-line delegates.
 * The timestamp and date-range methods convert their bounds through Dataholder first. valueArray
 * builds a separator-prefixed value list from a String array and calls valueList a random number
 * of times.
 */
package com.selberix.pojo.runtime;

import com.selberix.cache.Dataholder;
import com.selberix.objects.Database;

import java.util.Random;

/**
 * Wrapper for Cache PopulateUtils class.
 */
public class PopulateUtils
{
    /**
     * Set once in the constructor and passed to every generator call.
     */
    private Database mDB;

    public PopulateUtils(Database db)
    {
        mDB = db;
    }

    public String name()
    throws Exception
    {
        return com.selberix.classes.PopulateUtils.Name(mDB);
    }
    public String maleName() throws Exception
    {
        // Passes a fixed code string to the two-argument Name, as maleName and femaleName do with
        // different codes.
        return com.selberix.classes.PopulateUtils.Name(mDB, "1");
    }
    public String femaleName() throws Exception
    {
        return com.selberix.classes.PopulateUtils.Name(mDB, "2");
    }
    public String city() throws Exception
    {
        return com.selberix.classes.PopulateUtils.City(mDB);
    }
    public String company() throws Exception
    {
        return com.selberix.classes.PopulateUtils.Company(mDB);
    }
    public int currency() throws Exception
    {
        return com.selberix.classes.PopulateUtils.Currency(mDB);
    }
    public int currency(int low, int high)
    throws Exception
    {
        return com.selberix.classes.PopulateUtils.Currency(mDB, low, high);
    }
    public java.sql.Date date()
    throws Exception
    {
        return com.selberix.classes.PopulateUtils.Date(mDB);
    }
    public java.sql.Date date(java.sql.Date low, java.sql.Date high)
    throws Exception
    {
        // Only high is converted to an int through Dataholder; low is passed as a Date.
        int max = Dataholder.create(high).getIntValue();
        return com.selberix.classes.PopulateUtils.Date(mDB, low, max);
    }
    public String firstName() throws Exception
    {
        return com.selberix.classes.PopulateUtils.FirstName(mDB);
    }
    public String maleFirstName() throws Exception
    {
        return com.selberix.classes.PopulateUtils.FirstName(mDB, "1");
    }
    public String femaleFirstName() throws Exception
    {
        return com.selberix.classes.PopulateUtils.FirstName(mDB, "2");
    }
    public String lastName() throws Exception
    {
        return com.selberix.classes.PopulateUtils.LastName(mDB);
    }
    public String mission() throws Exception
    {
        return com.selberix.classes.PopulateUtils.Mission(mDB);
    }
    public String ssn() throws Exception
    {
        return com.selberix.classes.PopulateUtils.SSN(mDB);
    }
    public String street() throws Exception
    {
        return com.selberix.classes.PopulateUtils.Street(mDB);
    }
    public String randomString() throws Exception
    {
        return com.selberix.classes.PopulateUtils._String(mDB);
    }
    public String randomString(int maxLen) throws Exception
    {
        return com.selberix.classes.PopulateUtils._String(mDB, maxLen);
    }
    public String randomVarString(int maxLen) throws Exception
    {
        return com.selberix.classes.PopulateUtils.VarString(mDB, maxLen);
    }
    public String randomTimestamp(java.sql.Timestamp low, java.sql.Timestamp high)
    throws Exception
    {
        // Both bounds are converted to ints through Dataholder before the call.
        int min = Dataholder.create(low).getIntValue();
        int max = Dataholder.create(high).getIntValue();
        return com.selberix.classes.PopulateUtils.TimeStamp(mDB, min, max);
    }
    public String jobTitle() throws Exception
    {
        return com.selberix.classes.PopulateUtils.Title(mDB);
    }
    public String phone() throws Exception
    {
        return com.selberix.classes.PopulateUtils.USPhone(mDB);
    }
    public String state() throws Exception
    {
        return com.selberix.classes.PopulateUtils.USState(mDB);
    }
    public String zip() throws Exception
    {
        return com.selberix.classes.PopulateUtils.USZip(mDB);
    }


    public String valueList(String valueList)
    throws Exception
    {
        return com.selberix.classes.PopulateUtils.ValueList(mDB, valueList);
    }

    public String[] valueArray(String[] list, int count)
    throws Exception
    {
          // For {"a b", "c"}, space occurs in "a b", so '!' is chosen and the list string becomes
          // "!a b!c".
          char separator = findSeparator(list);
        
          // value list string: each value is preceded by the separator
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < list.length; ++i)
            sb.append(separator).append(list[i]);
        
          // nextInt(count) gives 0 to count-1, so count 3 yields 0, 1 or 2 values and never 3. A
          // count of zero or less makes nextInt throw IllegalArgumentException.
          int valCount = new Random().nextInt(count);
          String[] ret = new String[valCount];
          for (int i = 0; i < valCount; i++)
            ret[i] = valueList(sb.toString());
        
          return ret;
    }
    

    /**
     * Char codes 32 to 255 are tried in ascending order, and the first one absent from every entry
     * is returned.
     */
    private static char findSeparator(String[] list)
    {
        for (int i = 32; i < 256; ++i)
        {
            char value = (char)i;
            if (testChar(value, list))
                return value;
        }

        // Reached only when every char in that range occurs in some entry.
        throw new IllegalArgumentException("No char found for separator.");
    }

    /**
     * Returns true when no entry contains value; an empty list accepts any char, so its separator
     * is a space.
     */
    private static boolean testChar(char value, String[] list)
    {
        for (int i = 0; i < list.length; ++i)
        {
            if (list[i].indexOf(value) >= 0)
                return false;
        }
        return true;
    }

}
