/*
 * Callback for a bitmap, an int array paired with one, and completion.
 */
package com.fenmevia.belribex.edit;

import android.graphics.Bitmap;
import android.util.Pair;

public interface BitmapCallback
{
   void onBitmapPair(Pair<int[], Bitmap> pair);
   void onBitmap(Bitmap bitmap);
   void onComplete();
}
