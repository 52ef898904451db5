package com.selberix.xep;

/**
 * A query over the stored events of one event class.
 */
public interface EventQuery {
}
