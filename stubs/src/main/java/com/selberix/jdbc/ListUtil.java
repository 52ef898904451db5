/*
 * Stand-in for the client library's list helper (the library cannot be had); only the canonical
 * form of a floating point literal, which the SQL pre-parser's Token asks for: the literal's
 * number with no exponent, no leading plus, no trailing zeros after the point and no point when
 * nothing follows it ("+1.50E+01" gives "15", "-0.0" gives "0").
 */
package com.selberix.jdbc;

import java.math.BigDecimal;

public class ListUtil {

    public static String canonizeFloatingPointString(String pLiteral) {
        return new BigDecimal(pLiteral).stripTrailingZeros().toPlainString();
    }
}
