/*
 * Represents one token as a column span over a shared input string instead of a copied string:
 * beginColumn and endColumn index the backing buffer, with endColumn inclusive, and the text is
 * cut out only when toString or the unquoting and canonizing helpers run. Tokens normally come
 * from newToken, which hands out members of a static pool of ten in round-robin order and binds
 * them to the current input buffer, so any token held past ten later newToken calls is reused.
 */
package com.selberix.jdbc.preparser;

import com.selberix.jdbc.ListUtil;

/**
 * Describes the input token stream.
 */
public class Token {
    
    
    /**
     * Constructs a Token instance from a buffer.
     * @param buffer the String this Token will be built on.
     */
    public Token(String buffer) {
        
        // set up the backing buffer
        this.buffer= buffer;
        // A null buffer fails here with a NullPointerException; bufLen is cached so toString can
        // detect the end-of-statement position cheaply.
        bufLen= this.buffer.length();
        
        return;
        
    }
    
    /**
     * Constructs a Token instance.
     */
    public Token() {
        
        // set up the backing buffer
        buffer= CacheSqlPreParserTokenManager.input_stream.buffer;
        // Reads the token manager's static input_stream, so that stream must already be set;
        // getToken runs this constructor when it first fills the pool.
        bufLen= buffer.length();
        
        return;
        
    }
    
    /** 
     * Returns the image of this token.
     */
    public String toString() {
        
        // if this is the first time...
        if (image == null)
            // and if we're at the end of the statement...
            if (beginColumn >= bufLen)
                // then return a mark
                image= "<EOS>";
            else
                // else return the token image from the buffer 
                image= 
                    buffer.substring(beginColumn, endColumn+1)
                    ;
        
        // The image is built once and cached: a begin column at or past the buffer length yields
        // <EOS>, otherwise columns 4 to 6 give buffer.substring(4, 7), three characters.
        return image;
        
    }
    
    /**
     * Canonizes a floating point literal token.
     * @return a cleared up string form of a floating point literal token.
     */
    public String toCanonizedFloatingPointString() {
        
        // canonize into a normalized floating point string
        return ListUtil.canonizeFloatingPointString(buffer.substring(beginColumn, endColumn+1));  
        
    }
    
    /**
     * Shave quotes from the token.
     * @return the unquoted the token image as a String.
     */
    public String toStringUnQuoted() {
        
        // check how to unquote
        char c = buffer.charAt(beginColumn); 
        
        // if single or double qoute
        if (c == '\''|| c == '"')
            // drop the first and last character
            return 
                buffer.substring(beginColumn+1, endColumn);
        else
            // return as is
            return 
                buffer.substring(beginColumn, endColumn+1);
        
    }
    
    /**
     * Factory method for a Token.
     * Takes an instance from the recycling pool and binds it to the current input buffer.
     */
    public static final Token newToken(int ofKind) {
        
        // ofKind is never read and kind is not set here, so the caller assigns kind and the
        // columns.
        switch(ofKind)
        {
            default :
            {
                // get instance from the recycler...
                Token aToken= getToken();
                // ... and configure it
                aToken.buffer= CacheSqlPreParserTokenManager.input_stream.buffer;
                // A pooled token may have served an earlier input, so buffer and bufLen are
                // rebound on every call.
                aToken.bufLen= aToken.buffer.length();
                return aToken;
            }
        }
        
    }
    
    /**
     * Factory method for a Token over a given buffer.
     * Takes an instance from the recycling pool and binds it to the given buffer.
     * @param aBuffer a string representing the input buffer that this token will
     * be a substring of.
     */
    public static final Token newToken(int ofKind, String aBuffer) {
        
        // Binds the token to aBuffer instead of the token manager's input, though the first pool
        // fill still runs the no-argument constructor.
        switch(ofKind)
        {
            default :
            {
                // get instance from the recycler...
                Token aToken= getToken();
                //  ... and configure it
                aToken.buffer= aBuffer;
                aToken.bufLen= aToken.buffer.length();
                return aToken;
            }
        }
        
    }
    
    /**
     * Copies the beginColumn to this.
     */
    public void prepend(Token that) {
        
        // Only the start moves, so the span then runs from that token's start to this token's end,
        // and toString covers both and anything between, unless image was already cached.
        this.beginColumn= that.beginColumn;
        
    }
    

    ////////////////////////////////////////////////////////////////
    // object recycling..
    ////////////////////////////////////////////////////////////////
    private static final int POOL_SIZE= 10;

    /**
     * Calls one to ten return slots 0 to 9; the eleventh wraps counter to 0 and returns the first
     * token again. Pool and counter are static, shared by every caller, with no synchronization.
     */
    private static Token getToken() {

        if (tBuffer == null) {
            tBuffer= new Token[POOL_SIZE];

            for (int i= 0; i < tBuffer.length; i++) {

                tBuffer[i]= new Token();

            }

            counter= 0;

        }

        if (counter >= tBuffer.length)

            counter= 0;

        // Drops the link and the image from the token's previous use so it does not chain into a
        // stale list or show the old text.
        tBuffer[counter].next= null;
        tBuffer[counter].image= null;

        return tBuffer[counter++];

    }
    
    private static int counter = 0;
    private static Token[] tBuffer = null;
    
    ////////////////////////////////////////////////////////////////
    // end of object recycling..
    ////////////////////////////////////////////////////////////////
    
    /**
     * The line number of the first character of this Token.
     */
    public int beginLine;
    
    /**
     * The column number of the first character of this Token.
     */
    public int beginColumn;
    
    /**
     * The line number of the last character of this Token.
     */
    public int endLine;
    
    /**
     * The column number of the last character of this Token.
     */
    public int endColumn;
    
    /**
     * The backing buffer this Token will be parsed against.
     */
    protected String buffer;
    
    /**
     * The buffer length.
     */
    private int bufLen;
    
    /**
     * The kind of this token.
     */
    public int kind;
    
    /**
     * The string image of the token.
     */
    public String image;
    
    /**
     * A reference to the next token, or null.
     */
    public Token next;

    /**
     * Special tokens that occur prior to this token.
     */
    public Token specialToken;

}
