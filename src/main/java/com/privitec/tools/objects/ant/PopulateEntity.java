/*
 * Adds an integer number property to the imported named entity, read by getNumber and replaced by
 * setNumber.
 */
package com.privitec.tools.objects.ant;

import com.selberix.pojo.tools.objects.ant.NamedEntity;

public class PopulateEntity extends NamedEntity
{
    /**
     * Stays at 10 unless setNumber is called.
     */
    private int mNumber = 10;
    
    public int getNumber()
    {
        return mNumber;
    }
    
    public void setNumber(int number)
    {
        // Any int is stored as given, including zero or negative values, since no range check is
        // made.
        mNumber = number;
    }
}
