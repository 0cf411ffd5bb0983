/*
 * Fits the largest rectangle with the ratioX:ratioY shape inside the view and writes its size into
 * the view's clipWidth and clipHeight. MaskControllerView uses that size as the centered frame for
 * its guide lines, bounds and snapping. Before layout the view reports zero size, so the clip
 * comes out as zero.
 */
package com.belribex.belribex.view;

public final class ClipSizeUpdater implements Runnable
{
    final MaskControllerView view;
    final int ratioX;
    final int ratioY;

    public ClipSizeUpdater(MaskControllerView view, int ratioX, int ratioY)
    {
        this.view = view;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    @Override
    public final void run()
    {
        int maskWidth = this.view.getWidth();
        int maskHeight = this.view.getHeight();
        float targetWidth = (float) maskWidth / this.ratioX;
        float targetHeight = (float) maskHeight / this.ratioY;
        // Takes the smaller per-unit size so both sides fit. For example, with a 1000x600 view and
        // 16:9, the units are 62.5 and 66.7, so the clip is 1000x562.
        if (targetWidth > targetHeight)
        {
            this.view.clipHeight = (int) (this.ratioY * targetHeight);
            this.view.clipWidth = (int) (targetHeight * this.ratioX);
        }
        else
        {
            this.view.clipHeight = (int) (this.ratioY * targetWidth);
            this.view.clipWidth = (int) (targetWidth * this.ratioX);
        }
    }
}
