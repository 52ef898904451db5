/*
 * Checks that Token renders its text by column from the token manager's shared input stream, and
 * that newToken hands out pooled objects that it reuses.
 */
package com.selberix.jdbc.preparser;

import static org.junit.Assert.*;

import org.junit.Test;

public class TokenTest implements CacheSqlPreParserConstants {

    private static Token token(int kind, int begin, int end) {
        Token t = Token.newToken(kind);
        t.kind = kind;
        t.beginColumn = begin;
        t.endColumn = end;
        return t;
    }

    @Test
    public void imagesAndCanonicalNumber() {
        CacheSqlPreParserTokenManager.input_stream =
            new CacheSqlPreParserTokenManager.SqlStream("SELECT +1.50E+01, 'it' FROM T");
        // Columns count from zero and include both ends: "SELECT " is seven characters, so
        // +1.50E+01 spans columns 7 to 15, and its value 1.50 × 10 canonizes to 15.
        Token number = token(FLOATING_POINT_LITERAL, 7, 15);
        assertEquals("+1.50E+01", number.toString());
        assertEquals("15", number.toCanonizedFloatingPointString());
        Token string = token(STRING_LITERAL, 18, 21);
        assertEquals("'it'", string.toString());
        assertEquals("it", string.toStringUnQuoted());
        assertEquals("<EOS>", token(EOS, 29, 29).toString());
    }

    @Test
    public void aPooledTokenTakenAgainShowsItsNewText() {
        CacheSqlPreParserTokenManager.input_stream = new CacheSqlPreParserTokenManager.SqlStream("SELECT A FROM T");
        Token first = token(ID, 7, 7);
        assertEquals("A", first.toString());
        // With the first token, these make ten tokens taken; the next newToken returns the first
        // object again, and "DROP B" becomes the text whose column 5 is B.
        for (int i = 1; i < 10; i++)
            token(ID, 0, 5);
        Token again = Token.newToken(ID, "DROP B");
        again.beginColumn = again.endColumn = 5;
        assertSame(first, again);
        assertEquals("B", again.toString());
    }
}
