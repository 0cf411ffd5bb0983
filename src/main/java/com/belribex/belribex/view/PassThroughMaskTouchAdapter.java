/*
 * Adds nothing, so press is ignored and release flips the controller's current sticker.
 */
package com.belribex.belribex.view;

public final class PassThroughMaskTouchAdapter extends MaskTouchAdapter {
}
