package com.belribex.belribex.view;

/**
 * Sets the largest ratioX:ratioY rect that fits the view. Before layout the view size is 0, giving
 * a 0x0 clip.
 */
public final class ClipSizeUpdater implements Runnable
{
    final MaskControllerView val$view;
    final int val$ratioX;
    final int val$ratioY;

    public ClipSizeUpdater(MaskControllerView maskControllerView, int i, int i2)
    {
        this.val$view = maskControllerView;
        this.val$ratioX = i;
        this.val$ratioY = i2;
    }

    @Override
    public final void run()
    {
        int maskWidth = this.val$view.getWidth();
        int maskHeight = this.val$view.getHeight();
        float targetWidth = (float) maskWidth / this.val$ratioX;
        float targetHeight = (float) maskHeight / this.val$ratioY;
        // The tighter axis wins. A 1080x1920 view at 1:1 gives 1080 against 1920, so the clip is
        // 1080x1080.
        if (targetWidth > targetHeight)
        {
            this.val$view.clipHeight = (int) (this.val$ratioY * targetHeight);
            this.val$view.clipWidth = (int) (targetHeight * this.val$ratioX);
        }
        else
        {
            this.val$view.clipHeight = (int) (this.val$ratioY * targetWidth);
            this.val$view.clipWidth = (int) (targetWidth * this.val$ratioX);
        }
    }
}
