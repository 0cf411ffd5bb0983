/*
 * List-backed stack whose top is the last element of items: pop removes and returns it, and peek
 * returns it without removing it. Both throw EmptyStackException when the list is empty. The class
 * has no push method, so its contents come from the package-visible items list.
 */
package com.fenmevia.belribex.edit.paint;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

/**
 * A simple list-backed stack: implements pop and peek.
 */
public final class SimpleStack<T>  {
    List<T> items = new ArrayList<T>();

    public final T pop() {
        boolean condition = items.size() == 0;
        if (condition) {
            throw new EmptyStackException();
        } else {
            return items.remove(items.size() - 1);
        }
    }

    public final T peek() {
        boolean condition = items.size() == 0;
        if (condition) {
            throw new EmptyStackException();
        } else {
            return items.get(items.size() - 1);
        }
    }
}
