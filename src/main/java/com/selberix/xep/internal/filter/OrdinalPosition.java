package com.selberix.xep.internal.filter;

/**
 * The position of a field in an event, counting from 1.
 */
public class OrdinalPosition {
    private int position;

    public OrdinalPosition(int position) {
        this.position = position;
    }
}
