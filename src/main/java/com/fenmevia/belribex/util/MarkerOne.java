/*
 * Declares an empty interface; implementing it requires no methods.
 */
package com.fenmevia.belribex.util;

public interface MarkerOne {

}
