/*
 * Declares an empty class with no fields or methods.
 */
package com.fenmevia.belribex.entity;

public class PlaceholderModel {
}
