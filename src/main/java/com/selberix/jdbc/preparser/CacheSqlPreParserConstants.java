package com.selberix.jdbc.preparser;

/**
 * Token literal values and constants.
 */
public interface CacheSqlPreParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int SINGLE_LINE_COMMENT = 9;
  /** RegularExpression Id. */
  int MULTI_LINE_COMMENT = 10;
  /** RegularExpression Id. */
  int EOS = 12;
  /** RegularExpression Id. */
  int IN = 13;
  /** RegularExpression Id. */
  int FN = 14;
  /** RegularExpression Id. */
  int IS = 15;
  /** RegularExpression Id. */
  int OJ = 16;
  /** RegularExpression Id. */
  int SET = 17;
  /** RegularExpression Id. */
  int TT_CALL = 18;
  /** RegularExpression Id. */
  int DROP = 19;
  /** RegularExpression Id. */
  int NULL = 20;
  /** RegularExpression Id. */
  int ALTER = 21;
  /** RegularExpression Id. */
  int GRANT = 22;
  /** RegularExpression Id. */
  int ORDER = 23;
  /** RegularExpression Id. */
  int TT_SELECT = 24;
  /** RegularExpression Id. */
  int TT_UPDATE = 25;
  /** RegularExpression Id. */
  int TT_DELETE = 26;
  /** RegularExpression Id. */
  int TT_INSERT = 27;
  /** RegularExpression Id. */
  int VALUES = 28;
  /** RegularExpression Id. */
  int OPTION = 29;
  /** RegularExpression Id. */
  int CREATE = 30;
  /** RegularExpression Id. */
  int REVOKE = 31;
  /** RegularExpression Id. */
  int TT_DEFAULT = 32;
  /** RegularExpression Id. */
  int TT_CAST = 33;
  /** RegularExpression Id. */
  int CONTAINS = 34;
  /** RegularExpression Id. */
  int CONTAINSTERM = 35;
  /** RegularExpression Id. */
  int FROM = 36;
  /** RegularExpression Id. */
  int WHERE = 37;
  /** RegularExpression Id. */
  int TT_DECIMAL = 38;
  /** RegularExpression Id. */
  int STRING_LITERAL = 39;
  /** RegularExpression Id. */
  int STRING_LITERAL_REQ_PROCESS = 40;
  /** RegularExpression Id. */
  int INTEGER_LITERAL = 41;
  /** RegularExpression Id. */
  int DECIMAL_LITERAL = 42;
  /** RegularExpression Id. */
  int FLOATING_POINT_LITERAL = 43;
  /** RegularExpression Id. */
  int POSITIVE_FLOATING_POINT_LITERAL = 44;
  /** RegularExpression Id. */
  int EXPONENT = 45;
  /** RegularExpression Id. */
  int SINGLE_QOUTE_STRING_LITERAL = 46;
  /** RegularExpression Id. */
  int SINGLE_QOUTE_STRING_LITERAL_W_DQ = 47;
  /** RegularExpression Id. */
  int BAD_SINGLE_QOUTE_STRING_LITERAL = 48;
  /** RegularExpression Id. */
  int DOUBLE_QUOTE_EMPTY_STRING = 49;
  /** RegularExpression Id. */
  int DOUBLE_QUOTE_STRING_LITERAL = 50;
  /** RegularExpression Id. */
  int BAD_DOUBLE_QUOTE_STRING_LITERAL = 51;
  /** RegularExpression Id. */
  int EQ = 52;
  /** RegularExpression Id. */
  int COMMA = 53;
  /** RegularExpression Id. */
  int GT = 54;
  /** RegularExpression Id. */
  int LT = 55;
  /** RegularExpression Id. */
  int BANG = 56;
  /** RegularExpression Id. */
  int PLUS = 57;
  /** RegularExpression Id. */
  int MINUS = 58;
  /** RegularExpression Id. */
  int STAR = 59;
  /** RegularExpression Id. */
  int SLASH = 60;
  /** RegularExpression Id. */
  int BSLASH = 61;
  /** RegularExpression Id. */
  int BIT_AND = 62;
  /** RegularExpression Id. */
  int POUND = 63;
  /** RegularExpression Id. */
  int LBRACKET = 64;
  /** RegularExpression Id. */
  int RBRACKET = 65;
  /** RegularExpression Id. */
  int DOT = 66;
  /** RegularExpression Id. */
  int ARROW = 67;
  /** RegularExpression Id. */
  int STAR_EQ = 68;
  /** RegularExpression Id. */
  int EQ_STAR = 69;
  /** RegularExpression Id. */
  int LE = 70;
  /** RegularExpression Id. */
  int GE = 71;
  /** RegularExpression Id. */
  int EG = 72;
  /** RegularExpression Id. */
  int NE = 73;
  /** RegularExpression Id. */
  int SC_OR = 74;
  /** RegularExpression Id. */
  int OR = 75;
  /** RegularExpression Id. */
  int AND = 76;
  /** RegularExpression Id. */
  int NOT = 77;
  /** RegularExpression Id. */
  int NOT_AMP = 78;
  /** RegularExpression Id. */
  int NOT_BANG = 79;
  /** RegularExpression Id. */
  int NOT_LB = 80;
  /** RegularExpression Id. */
  int NOT_RB = 81;
  /** RegularExpression Id. */
  int NOT_LT = 82;
  /** RegularExpression Id. */
  int NOT_GT = 83;
  /** RegularExpression Id. */
  int NOT_EQ = 84;
  /** RegularExpression Id. */
  int ID = 85;
  /** RegularExpression Id. */
  int LETTER = 86;
  /** RegularExpression Id. */
  int DIGIT = 87;
  /** RegularExpression Id. */
  int PERCENT = 88;
  /** RegularExpression Id. */
  int ALLOWED_SPECIAL = 89;
  /** RegularExpression Id. */
  int DOLLAR = 90;
  /** RegularExpression Id. */
  int LPAREN = 91;
  /** RegularExpression Id. */
  int RPAREN = 92;
  /** RegularExpression Id. */
  int LBRACE = 93;
  /** RegularExpression Id. */
  int RBRACE = 94;
  /** RegularExpression Id. */
  int QMARK = 95;

  /** Lexical state. */
  int DEFAULT = 0;
  /** Lexical state. */
  int IN_SINGLE_LINE_COMMENT = 1;
  /** Lexical state. */
  int IN_MULTI_LINE_COMMENT = 2;
  /** Lexical state. */
  int IN_FORMAL_COMMENT = 3;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\f\"",
    "\"\\u3000\"",
    "\"--\"",
    "\"/*\"",
    "<SINGLE_LINE_COMMENT>",
    "\"*/\"",
    "<token of kind 11>",
    "\"\\uffff\"",
    "\"IN\"",
    "\"FN\"",
    "\"IS\"",
    "\"OJ\"",
    "\"SET\"",
    "\"CALL\"",
    "\"DROP\"",
    "\"NULL\"",
    "\"ALTER\"",
    "\"GRANT\"",
    "\"ORDER\"",
    "\"SELECT\"",
    "\"UPDATE\"",
    "\"DELETE\"",
    "\"INSERT\"",
    "\"VALUES\"",
    "\"OPTION\"",
    "\"CREATE\"",
    "\"REVOKE\"",
    "\"DEFAULT\"",
    "\"CAST\"",
    "\"%CONTAINS\"",
    "\"%CONTAINSTERM\"",
    "\"FROM\"",
    "\"WHERE\"",
    "\"DECIMAL\"",
    "<STRING_LITERAL>",
    "<STRING_LITERAL_REQ_PROCESS>",
    "<INTEGER_LITERAL>",
    "<DECIMAL_LITERAL>",
    "<FLOATING_POINT_LITERAL>",
    "<POSITIVE_FLOATING_POINT_LITERAL>",
    "<EXPONENT>",
    "<SINGLE_QOUTE_STRING_LITERAL>",
    "<SINGLE_QOUTE_STRING_LITERAL_W_DQ>",
    "<BAD_SINGLE_QOUTE_STRING_LITERAL>",
    "\"\\\"\\\"\"",
    "<DOUBLE_QUOTE_STRING_LITERAL>",
    "<BAD_DOUBLE_QUOTE_STRING_LITERAL>",
    "\"=\"",
    "\",\"",
    "\">\"",
    "\"<\"",
    "\"!\"",
    "\"+\"",
    "\"-\"",
    "\"*\"",
    "\"/\"",
    "\"\\\\\"",
    "\"&\"",
    "\"#\"",
    "\"[\"",
    "\"]\"",
    "\".\"",
    "\"->\"",
    "\"*=\"",
    "\"=*\"",
    "\"<=\"",
    "\">=\"",
    "\"=>\"",
    "<NE>",
    "\"||\"",
    "\"or\"",
    "\"and\"",
    "\"not\"",
    "\"not&\"",
    "\"not!\"",
    "\"not[\"",
    "\"not]\"",
    "\"not<\"",
    "\"not>\"",
    "\"not=\"",
    "<ID>",
    "<LETTER>",
    "<DIGIT>",
    "\"%\"",
    "<ALLOWED_SPECIAL>",
    "\"$\"",
    "\"(\"",
    "\")\"",
    "\"{\"",
    "\"}\"",
    "\"?\"",
  };

}
