/*
 * Stand-in for the client library's value holder of server calls (the library cannot be had): a
 * date or time stamp as the server's day number, the days since 31 December 1840.
 */
package com.selberix.cache;

import java.time.LocalDate;

public class Dataholder {

    /** The day whose number is 0. */
    public static final LocalDate DAY_ZERO = LocalDate.of(1840, 12, 31);

    private Object mValue;

    private Dataholder(Object pValue) {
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
}
