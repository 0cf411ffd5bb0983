/*
 * Glide bitmap transformation that runs a GL filter processor using the filter configuration
 * looked up by a key. The constructor fixes the key and the processor. transform loads the
 * configuration, decodes its optional payload and thumbnail images, and hands them to the
 * processor along with a pooled output bitmap. An empty key passes the source through unchanged.
 * equals and the disk cache key both depend on the key and the processor, so Glide treats
 * transforms with a different pair as different.
 */
package com.fenmevia.belribex.edit.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.util.FilterManager;
import com.belribex.adjust.ExtraData;
import com.belribex.filter.GlImageProcessor;

import java.security.MessageDigest;

public class FilterBitmapTransform extends BitmapTransformation {
  public static final String TAG = FilterBitmapTransform.class.getSimpleName();
  private final GlImageProcessor effect;
  private byte[] keyBytes;
  private String filterKey;

  public FilterBitmapTransform(String k, GlImageProcessor glImageProcessor) {
    effect = glImageProcessor;
    filterKey = k;
    // The disk cache key is a fixed prefix plus the key plus the processor's string form, so
    // processors that print differently get separate cache entries even under the same key.
    keyBytes = ("com.fenmevia.belribex.edit.utils.FilterItemTransform" + k + glImageProcessor).getBytes(Key.CHARSET);
  }

  @Override
  public final Bitmap transform(BitmapPool pool,
      Bitmap toTransform, int outWidth, int outHeight) {

    Bitmap bitmap;
    if (!TextUtils.isEmpty(filterKey)) {
      // The output buffer comes from Glide's pool at the source bitmap's own size, not outWidth by
      // outHeight, in ARGB_8888.
      bitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);

      ExtraData data = FilterManager.loadFilterConfig(BelribexApplication.instance, filterKey);

      byte[] payload = data.payload;
      // Either image may be absent: a null byte array becomes a null bitmap passed on to the
      // processor.
      Bitmap payloadBitmap = payload == null ? null : BitmapFactory.decodeByteArray(payload, 0, payload.length);

      byte[] thumbnail = data.thumbnail;
      Bitmap thumbnailBitmap = thumbnail == null ? null : BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);

      return effect.process(payloadBitmap, thumbnailBitmap, data.sourceName, data.targetName, data.ratio, bitmap);
    }
    // A null or empty key returns the source bitmap as is.
    return toTransform;
  }

  @Override public boolean equals(Object o) {
    if (o instanceof FilterBitmapTransform) {
      FilterBitmapTransform that = (FilterBitmapTransform) o;

      // Keys match when both are null or are equal strings, and the processors must also be equal.
      return ((filterKey == null && that.filterKey == null)
          || (filterKey != null && filterKey.equals(that.filterKey)))
          && effect.equals(that.effect);
    }
    return false;
  }

  @Override public int hashCode() {
    int result;
    // Every instance gets this same hash, which stays consistent with equals because equal objects
    // always share it.
    result = "com.fenmevia.belribex.edit.utils.FilterItemTransform".hashCode();
    return result;
  }

  @Override public final void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(keyBytes);
  }
}
