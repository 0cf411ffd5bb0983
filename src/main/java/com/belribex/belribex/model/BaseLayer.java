package com.belribex.belribex.model;

/**
 * A resource placed on the canvas: its size, scale, translation, rotation angle and horizontal
 * flip (1 = flipped), as StickerEditor.readTransform/writeTransform map them to a sticker.
 */
public class BaseLayer extends BaseResource {
    private float width;
    private float height;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float translationX;
    private float translationY;
    private float angle;
    private int horFlip;

    public BaseLayer() {
    }

    /** Copies the transform only; subclasses copy the type and categories themselves. */
    public BaseLayer(BaseLayer layer) {
        width = layer.width;
        height = layer.height;
        scaleX = layer.scaleX;
        scaleY = layer.scaleY;
        translationX = layer.translationX;
        translationY = layer.translationY;
        angle = layer.angle;
        horFlip = layer.horFlip;
    }

    /** True when the other layer has the same size and transform. */
    public boolean matrixCompareTo(BaseLayer layer) {
        return layer != null && width == layer.width && height == layer.height && scaleX == layer.scaleX
                && scaleY == layer.scaleY && translationX == layer.translationX
                && translationY == layer.translationY && angle == layer.angle && horFlip == layer.horFlip;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getHorFlip() {
        return horFlip;
    }

    public void setHorFlip(int horFlip) {
        this.horFlip = horFlip;
    }
}
