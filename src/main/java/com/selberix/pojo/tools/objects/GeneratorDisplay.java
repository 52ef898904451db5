/*
 * Receives progress messages as plain strings, one per add call.
 */
package com.selberix.pojo.tools.objects;

public interface GeneratorDisplay {
    public void add(String msg);
}
