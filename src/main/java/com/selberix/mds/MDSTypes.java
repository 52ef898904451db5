/*
 * Defines integer type codes made of a 4-bit base code plus flag bits above it. 0x10 marks an
 * array, 0x20 a boxed wrapper, and 0x40 and 0x80 the integer and floating-point families.
 * Composite codes are ORs of these bits, so masking with 0x0F gives back the base code and testing
 * a flag bit gives the category. For example, TYPE_INTEGER_WRAPPER_ARRAY is 0x10 | 0x20 | 0x40 |
 * 0x05 = 0x75.
 */
package com.selberix.mds;

/** This class lists the different MDS types supported. */
public final class MDSTypes {

    // Flag bits combined with the specific types below.
    public static final int TYPE_ARRAY              = 0x0010;
    /**
     * Never combined with TYPE_STRING or TYPE_OBJECT here, so those two types have no wrapper
     * code.
     */
    public static final int TYPE_WRAPPER           = 0x0020;

    /**
     * Family bits. A nonzero result from code & TYPE_GENERIC_INTEGER means byte, char, short, int
     * or long, in scalar, wrapper or array form. TYPE_GENERIC_FLOAT does the same for float and
     * double.
     */
    public static final int TYPE_GENERIC_INTEGER    = 0x0040;
    public static final int TYPE_GENERIC_FLOAT      = 0x0080;

    // Specific types
    public static final int TYPE_STRING             = 0x0000;

    /**
     * Boolean carries neither family bit, so it counts as neither integer nor float.
     */
    public static final int TYPE_BOOLEAN            = 0x0001;

    public static final int TYPE_BYTE               = TYPE_GENERIC_INTEGER | 0x02;
    public static final int TYPE_CHAR               = TYPE_GENERIC_INTEGER | 0x03;
    public static final int TYPE_SHORT              = TYPE_GENERIC_INTEGER | 0x04;
    /**
     * 0x40 | 0x05 gives 0x45, and 0x45 & 0x0F gives back 5.
     */
    public static final int TYPE_INT                = TYPE_GENERIC_INTEGER | 0x05;
    public static final int TYPE_LONG               = TYPE_GENERIC_INTEGER | 0x06;
    public static final int TYPE_FLOAT              = TYPE_GENERIC_FLOAT  | 0x07;
    public static final int TYPE_DOUBLE             = TYPE_GENERIC_FLOAT  | 0x08;
    /**
     * Object, like string, carries no family bit and has no wrapper form.
     */
    public static final int TYPE_OBJECT             = 0x09;

    /**
     * Takes the 0x0A base slot, which no other type uses, and has no array or wrapper form here.
     */
    public static final int TYPE_ARRAY_CARDINALITY  = 0x0A;

    /**
     * TYPE_STRING is 0, so this code equals TYPE_ARRAY itself, 0x10.
     */
    public static final int TYPE_STRING_ARRAY       = TYPE_ARRAY | TYPE_STRING;
    public static final int TYPE_BOOLEAN_ARRAY      = TYPE_ARRAY | TYPE_BOOLEAN;
    public static final int TYPE_BYTE_ARRAY         = TYPE_ARRAY | TYPE_BYTE;
    public static final int TYPE_CHAR_ARRAY         = TYPE_ARRAY | TYPE_CHAR;
    public static final int TYPE_SHORT_ARRAY        = TYPE_ARRAY | TYPE_SHORT;
    public static final int TYPE_INT_ARRAY          = TYPE_ARRAY | TYPE_INT;
    public static final int TYPE_LONG_ARRAY         = TYPE_ARRAY | TYPE_LONG;
    public static final int TYPE_FLOAT_ARRAY        = TYPE_ARRAY | TYPE_FLOAT;
    public static final int TYPE_DOUBLE_ARRAY       = TYPE_ARRAY | TYPE_DOUBLE;
    public static final int TYPE_OBJECT_ARRAY       = TYPE_ARRAY | TYPE_OBJECT;

    /**
     * For example, TYPE_LONG_WRAPPER is 0x20 | 0x46 = 0x66.
     */
    public static final int TYPE_BOOLEAN_WRAPPER    = TYPE_WRAPPER | TYPE_BOOLEAN;
    public static final int TYPE_BYTE_WRAPPER       = TYPE_WRAPPER | TYPE_BYTE;
    public static final int TYPE_CHARACTER_WRAPPER  = TYPE_WRAPPER | TYPE_CHAR;
    public static final int TYPE_SHORT_WRAPPER      = TYPE_WRAPPER | TYPE_SHORT;
    public static final int TYPE_INTEGER_WRAPPER    = TYPE_WRAPPER | TYPE_INT;
    public static final int TYPE_LONG_WRAPPER       = TYPE_WRAPPER | TYPE_LONG;
    public static final int TYPE_FLOAT_WRAPPER      = TYPE_WRAPPER | TYPE_FLOAT;
    public static final int TYPE_DOUBLE_WRAPPER     = TYPE_WRAPPER | TYPE_DOUBLE;

    /**
     * Both the array and wrapper flags are set. For example, TYPE_DOUBLE_WRAPPER_ARRAY is 0x10 |
     * 0x20 | 0x80 | 0x08 = 0xB8.
     */
    public static final int TYPE_BOOLEAN_WRAPPER_ARRAY    = TYPE_ARRAY | TYPE_BOOLEAN_WRAPPER;
    public static final int TYPE_BYTE_WRAPPER_ARRAY       = TYPE_ARRAY | TYPE_BYTE_WRAPPER;
    public static final int TYPE_CHARACTER_WRAPPER_ARRAY  = TYPE_ARRAY | TYPE_CHARACTER_WRAPPER;
    public static final int TYPE_SHORT_WRAPPER_ARRAY      = TYPE_ARRAY | TYPE_SHORT_WRAPPER;
    public static final int TYPE_INTEGER_WRAPPER_ARRAY    = TYPE_ARRAY | TYPE_INTEGER_WRAPPER;
    public static final int TYPE_LONG_WRAPPER_ARRAY       = TYPE_ARRAY | TYPE_LONG_WRAPPER;
    public static final int TYPE_FLOAT_WRAPPER_ARRAY      = TYPE_ARRAY | TYPE_FLOAT_WRAPPER;
    public static final int TYPE_DOUBLE_WRAPPER_ARRAY     = TYPE_ARRAY | TYPE_DOUBLE_WRAPPER;

}
