package com.selberix.jdbc.preparser;

/**
 * The pre-parser's token manager: holds the statement being pre-parsed, whose text the tokens
 * are column spans of.
 */
public class CacheSqlPreParserTokenManager implements CacheSqlPreParserConstants {
    
    /**
     * The statement being pre-parsed; set before tokens are made.
     */
    public static SqlStream input_stream;
    
    /**
     * The input of the token manager.
     */
    public static class SqlStream {
        
        /**
         * The text of the statement.
         */
        public String buffer;
        
        /**
         * Constructs the input over a statement's text.
         * @param aBuffer the statement.
         */
        public SqlStream(String aBuffer) {
            
            buffer= aBuffer;
            
        }
    }
}
