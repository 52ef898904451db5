/*
 * Stand-in for the client library's value holder of server calls (the library cannot be had): a
 * date or time stamp as the server's day number, the days since 31 December 1840; the arguments
 * and results of the server methods that CacheObject and SysDatabase run: a data value, or an
 * object (type OBJECT) given as the object, its proxy or its oref.
 */
package com.selberix.cache;

import java.time.LocalDate;

import com.selberix.classes.ListOfDataTypes;

public class Dataholder {

    /** The type of an object argument or result. */
    public static final int OBJECT = 512;

    /** The day whose number is 0. */
    public static final LocalDate DAY_ZERO = LocalDate.of(1840, 12, 31);

    private Object mValue;
    private int mType;

    public Dataholder(Boolean pValue) {
        mValue = pValue;
    }

    public Dataholder(String pValue) {
        mValue = pValue;
    }

    public Dataholder(Integer pValue) {
        mValue = pValue;
    }

    public Dataholder(java.math.BigDecimal pValue) {
        mValue = pValue;
    }

    public Dataholder(ListOfDataTypes pValue) {
        this(OBJECT, pValue);
    }

    /**
     * The object of handle pOref, when pType is OBJECT.
     */
    public Dataholder(int pType, int pOref) {
        this(pType, Integer.valueOf(pOref));
    }

    public Dataholder(int pType, Object pValue) {
        mType = pType;
        mValue = pValue;
    }

    public static Dataholder create(java.sql.Date pDate) {
        return new Dataholder(Integer.valueOf((int) (pDate.toLocalDate().toEpochDay() - DAY_ZERO.toEpochDay())));
    }

    public static Dataholder create(java.sql.Timestamp pTimestamp) {
        return create(java.sql.Date.valueOf(pTimestamp.toLocalDateTime().toLocalDate()));
    }

    public int getIntValue() {
        return ((Number) mValue).intValue();
    }

    public int getType() {
        return mType;
    }

    /**
     * The value as it is held.
     */
    public Object getValue() {
        return mValue;
    }

    public String getString() {
        return mValue == null ? null : mValue.toString();
    }

    public Integer getInteger() {
        return mValue == null ? null : Integer.valueOf(((Number) mValue).intValue());
    }

    public Boolean getBoolean() {
        return (Boolean) mValue;
    }

    /**
     * The object held, null for none.
     */
    public CacheObject getCacheObject() {
        return (CacheObject) mValue;
    }
}
