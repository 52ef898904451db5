/*
 * Command-line check that loads the class named by the first argument and passes it, with a new
 * empty stack, to TypeMap.isEvent, discarding the result.
 */
package com.selberix.xep.test;

import com.selberix.xep.internal.TypeMap;

import java.util.Stack;

public class IsEventTest {
 
  public static void main(String[] args) throws Exception {
    // Help is shown only when it is the sole argument; extra arguments are ignored.
    if (args.length == 1 && args[0].equalsIgnoreCase("-help")) {
      System.out.println("Parameters: \r\n  (1) class name\r\n");
      return;
    } else if (args.length < 1) {
      System.out.println("Need at least one parameter. Run with -help for more info");
      return;
    }
    
  
    String className = args[0];
    TypeMap.isEvent(Class.forName(className), new Stack<Class>());  
  }
}
