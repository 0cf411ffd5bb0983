/*
 * Renders a Scene into a single ARGB bitmap. initCanvas sizes the output so the scene's longer
 * side equals source.depth and stores that factor in scale; drawLayers then takes the layers in
 * list order. For each layer it decodes the image bytes, cropping and sub-sampling where it can
 * and then applying EXIF orientation, optionally runs the result through PhotoFilter, and paints
 * it with rotation, mirroring, shadow, gradients, shape paths, tiling and rounded-corner masks.
 * Bytes come from files, assets, inline mask data or chunk containers read through LayerLoader.
 * initCanvas must run before drawLayers, because drawing reads output, scale and paint, and
 * saveJpeg writes the finished bitmap.
 */
package com.belribex.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapRegionDecoder;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Path.FillType;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.belribex.adjust.AdjustmentData;
import com.belribex.adjust.ExtraData;
import com.belribex.adjust.ImageLayer;
import com.belribex.adjust.ImageLayer.GradientDirection;
import com.belribex.adjust.ImageLayer.GradientType;
import com.belribex.adjust.ImageLayer.ImageScaleType;
import com.belribex.adjust.Scene;
import com.belribex.chunk.ChunkReader.Chunk;
import com.belribex.chunk.ChunkReader.ChunkListener;
import com.belribex.chunk.ChunkReader.ChunkMark;
import com.belribex.commons.util.CryptoUtils;
import com.belribex.filter.PhotoFilter;
import com.belribex.filter.PhotoFilter.ReadyListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the drawing state for one scene; the fields set by initCanvas are shared by every layer
 * drawn afterwards.
 */
public class ImageRenderer {

  private final String tag = ImageRenderer.class.getSimpleName();

  private final boolean disabled = false;

  /**
   * Created lazily by loadBitmap, decodeBitmap or processBitmap the first time chunk data is
   * needed, then reused for later layers.
   */
  private LayerLoader loader;
  private Context context;
  private Canvas canvas;
  private Paint paint;
  /**
   * Factor from scene units to output pixels, set by initCanvas; it multiplies every layer edge,
   * pivot, clip rect, shadow value and tile cell, and stays 1 until initCanvas runs.
   */
  private float scale = 1.0F;

  Scene source;
  Bitmap output;
  /**
   * Invoked by saveJpeg once compression returns without an exception.
   */
  RenderCallback callback;

  /**
   * config, extra and key are handed to PhotoFilter in processBitmap; config also names the chunk
   * file or plain files that supply its payload and thumbnail bytes.
   */
  private ExtraData config;
  private AdjustmentData extra;
  private String key;

  public ImageRenderer(Context context, Scene scene, ExtraData config, AdjustmentData extra, String key) {
    this.source = scene;
    this.context = context;
    this.config = config;
    this.extra = extra;
    this.key = key;
  }

  /**
   * Maps the longer scene side to source.depth. Example: a 4000x3000 scene with depth 1000 gives
   * scale 0.25 and a 1000x750 bitmap; the casts truncate any fractional pixel.
   */
  final void initCanvas() {
    scale = source.width > source.height
            ? source.depth / (float) source.width : source.depth / (float) source.height;

    output = Bitmap.createBitmap((int) (source.width * scale), (int) (source.height * scale), Config.ARGB_8888);

    canvas = new Canvas(output);
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
  }

  /**
   * Layers are painted in list order, so later layers cover earlier ones; each decoded bitmap is
   * recycled once it has been drawn.
   */
  final void drawLayers() {

    if (source.layers == null) return;

    for (int i = 0; i < source.layers.size(); i++) {
      Bitmap temp = null;
      ImageLayer layer = source.layers.get(i);

      // Makes displayRect relative to the padded box by subtracting the left and top padding; the
      // shifted values are written back into the layer's own rect.
      RectF rc = layer.displayRect;
      if (rc != null) {
        rc.left -= layer.paddingRect.left;
        rc.top -= layer.paddingRect.top;
        rc.right -= layer.paddingRect.left;
        rc.bottom -= layer.paddingRect.top;
        layer.displayRect = rc;
      }

      // A layer with neither a source path nor mask data skips decoding, but drawLayer still runs
      // with a null bitmap, so its shadow, fills and text are still drawn.
      if (layer.sourcePath != null || layer.maskData != null) {
        // Shaped layers that have a scale type, and tiled layers, are decoded whole at full size
        // because they are drawn through a path or repeated; every other layer gets the cropped,
        // sub-sampled decode in decodeLayer.
        if ((layer.label != null && layer.scaleType != null)
                || layer.tileMode != null) {
          final Options options = new Options();
          options.inSampleSize = 1;
          temp = decodeBitmap(layer.sourcePath, layer.zIndex, layer.hasMask, layer.maskData, null, options);

        } else {
          RectF imgRect = layer.displayRect;
          if (layer.sourcePath != null) {
            boolean isFile = layer.sourcePath != null && layer.sourcePath.startsWith("file://")
                    || layer.sourcePath.startsWith("/");

            // skip local files that are missing, empty or shown too small
            if (isFile && (!isValidFile(layer.sourcePath) || !isLargeRect(imgRect))) {
              // continue also skips drawLayer, so nothing of this layer is drawn, neither its
              // image nor its shadow, fills or text.
              continue;
            }
          }

          temp = decodeLayer(layer);
        }
      }

      // A non-zero extraFlags sends the bitmap through PhotoFilter; when processBitmap returns
      // null, the unfiltered bitmap is kept.
      if (layer.extraFlags != 0) {
        Bitmap bitmap = processBitmap(temp);
        if (bitmap != null) {
          temp = bitmap;
        }
      }

      drawLayer(layer, temp);
      // Recycling frees the decoded pixels straight away; any exception from recycle is swallowed
      // so the remaining layers still draw.
      if (temp != null) {
        try {
          temp.recycle();
        } catch (Exception e) {
          // ignore
        }
      }
    }
  }

  /**
   * The required size is the layer box in output pixels, so the image is sub-sampled against the
   * box and not against the visible crop.
   */
  private int calcSampleSize(ImageLayer layer) {
    List<Integer> sizes = readLayerSizes(layer);
    int imgWidth = sizes.get(0),
            imgHeight = sizes.get(1),
            boxWidth = sizes.get(2),
            boxHeight = sizes.get(3);

    final int WIDTH = (int) (boxWidth * scale);
    final int HEIGHT = (int) (boxHeight * scale);
    return calcInSampleSize(imgWidth, imgHeight, WIDTH, HEIGHT);
  }

  // calculate the power-of-two inSampleSize
  private static int calcInSampleSize(int imgWidth, int imgHeight, int reqWidth, int reqHeight) {
    int inSampleSize = 1;

    if (imgWidth > 0 && imgHeight > 0 && reqWidth > 0 && reqHeight > 0) {
      if (imgWidth > reqWidth && imgHeight > reqHeight) {
        new StringBuilder().append(reqWidth).append(", ").append(reqHeight);
        // Example: a 4000x3000 image with 500x400 required gives halves of 2000x1500; the loop
        // goes to 2, since 2000>500 and 1500>400, then to 4, since 1000>500 and 750>400, and stops
        // at 500>500, returning 4 and decoding to 1000x750. Any non-positive size, or an image not
        // larger in both axes, leaves 1.
        final int halfWidth = imgWidth / 2;
        final int halfHeight = imgHeight / 2;

        // Calculate the largest inSampleSize value that is a power of 2 and
        // keeps both
        // height and width larger than the requested height and width.
        while ((halfWidth / inSampleSize) > reqWidth && (halfHeight / inSampleSize) > reqHeight) {
          inSampleSize *= 2;
        }
      }
    }

    return inSampleSize;
  }

  /**
   * Works out which part of the source image is visible in the layer box, converts it from display
   * units to source pixels, remaps it into raw axes for EXIF orientation and decodes only that
   * region, sub-sampled by calcSampleSize.
   */
  private Bitmap decodeLayer(ImageLayer layer) {

    final List<Integer> sizes = readLayerSizes(layer);
    int imgWidth = sizes.get(0),
            imgHeight = sizes.get(1),
            boxWidth = sizes.get(2),
            boxHeight = sizes.get(3),
            cbWidth = sizes.get(4),
            cbHeight = sizes.get(5);
    int maxDimension = sizes.get(6);

    // rateX and rateY are source pixels per display unit. Example: a 2000-pixel-wide image shown
    // 500 units wide gives 4.
    float rateX = imgWidth / (float) cbWidth,
            rateY = imgHeight / (float) cbHeight;

    // A negative ratio, which comes from a negative display width or height, falls back to 1.
    if (rateX < 0) rateX = 1;
    if (rateY < 0) rateY = 1;

    // region to crop
    float offsetX = layer.displayRect.left,
            offsetY = layer.displayRect.top;

    // cropWidth and cropHeight hold right and bottom edges, not sizes, since they later become the
    // Rect's right and bottom. Example: displayRect.left -100 with boxWidth 300 gives cropX 100
    // and cropWidth 400.
    float cropX = (int) -offsetX,
            cropY = (int) -offsetY,
            cropWidth = (int) (-offsetX + boxWidth),
            cropHeight = (int) (-offsetY + boxHeight);

    // when offsetX is negative, the left part should be cropped.
    if (cropX < 0) {
      cropX = 0;
    }
    if (cropY < 0) {
      cropY = 0;
    }

    // calculate the width and height of image crop
    final boolean small = layer.displayRect.right < boxWidth;
    // When the image ends inside the box, the visible right edge moves in by the gap. Example:
    // left -100, right 250 and boxWidth 300 give 400 - 50 = 350, the image x where the content
    // ends, since 250 + 100 = 350.
    if (small) {
      cropWidth -= Math.abs(boxWidth - layer.displayRect.right);
    }

    if (layer.displayRect.bottom < boxHeight) {
      cropHeight -= Math.abs(boxHeight - layer.displayRect.bottom);
    }

    // drawLayerContent rotates the canvas by layer.alpha degrees, which can bring parts outside
    // the box into view, so for a non-zero angle the crop is widened to match drawLayer's widened
    // destination.
    if (layer.alpha != 0) {
      // a rotated layer keeps its left part
      if (layer.displayRect.left < 0) {
        cropX = 0;
      }

      // maxDimension is the diagonal of the layer box.
      if (layer.displayRect.right > boxWidth) {
        // If the image overshoots the box's right edge by no more than the box diagonal, the full
        // image width is kept; otherwise the crop reaches one diagonal past the box edge, unless
        // the image starts beyond the box, in which case its full width is kept.
        if (layer.displayRect.right - boxWidth <= maxDimension) {
          cropWidth = layer.displayRect.right - layer.displayRect.left;
        } else {
          if (layer.displayRect.left > boxWidth) {
            cropWidth = layer.displayRect.right - layer.displayRect.left;
          } else {
            cropWidth = (boxWidth - layer.displayRect.left) + maxDimension;
          }
        }
      }

      // In both branches the crop starts at the image's top edge whenever the image begins above
      // the box.
      if (layer.displayRect.top < 0) {
        // when the top offset is within maxDimension
        if (-layer.displayRect.top <= maxDimension) {
          cropY = 0;

        } else {
          cropY = 0;
          if (layer.alpha < 90) {
            float offsetTop = layer.displayRect.top;
            Math.cos(90 - layer.alpha);
          }
        }
      }

      // An image that runs past the box bottom keeps its full displayed height.
      if (layer.displayRect.bottom > boxHeight) {
        cropHeight = layer.displayRect.bottom - layer.displayRect.top;
      }
    }

    // scale down the crop coordinate which has been translated from bitmap
    // canvas to the source image.
    cropX *= rateX;
    cropY *= rateY;
    cropWidth *= rateX;
    cropHeight *= rateY;

    // swap the axes for images rotated by their EXIF orientation
    int srotation = -1;
    if (layer.sourcePath != null) {
      // With no source path the orientation stays -1, so the switch falls to default.
      srotation = ExifBitmapDecoder.readOrientation(layer.sourcePath);
    }

    Rect cropRect = null;
    // EXIF orientations 6 and 8 are quarter turns, so the raw image axes are transposed against
    // the display, and one of them runs the other way; 3 is a half turn, where both run the other
    // way. Orientation is applied only after decoding, so the crop must be given in raw axes.
    // imgWidth and imgHeight are the displayed sizes.
    switch (srotation) {
      // Example: a displayed 100x80 image with a crop from (10,20) to (60,50) becomes the raw rect
      // (40,30)-(90,60). Adding 0.5 before the int cast rounds to the nearest pixel.
      case 3:
        // rotate 180 degrees: the displayed x and y run from the raw right and bottom edges
        cropRect = new Rect((int) (0.5f + imgWidth - cropWidth),
                (int) (0.5f + imgHeight - cropHeight),
                (int) (0.5f + imgWidth - cropX),
                (int) (0.5f + imgHeight - cropY));
        break;

      // Example: displayed width 100 with a crop of x 10..60 and y 20..50 becomes the raw rect
      // left 20, top 40, right 50, bottom 90.
      case 6:
        // rotate 90 degrees: the displayed x runs from the raw bottom edge upwards
        cropRect = new Rect((int) (0.5f + cropY),
                (int) (0.5f + imgWidth - cropWidth),
                (int) (0.5f + cropHeight),
                (int) (0.5f + imgWidth - cropX));
        break;

      // Example: displayed height 100 with a crop of x 10..60 and y 20..50 becomes the raw rect
      // left 50, top 10, right 80, bottom 60.
      case 8:
        // rotate 270 degrees: the displayed y runs from the raw right edge leftwards
        cropRect = new Rect((int) (0.5f + imgHeight - cropHeight),
                (int) (0.5f + cropX),
                (int) (0.5f + imgHeight - cropY),
                (int) (0.5f + cropWidth));
        break;

      default:
        break;
    }

    // Orientations other than 3, 6 and 8 use the display crop unchanged, only rounded.
    if (cropRect == null) {
      cropRect = new Rect((int) (0.5f + cropX),
              (int) (0.5f + cropY),
              (int) (0.5f + cropWidth),
              (int) (0.5f + cropHeight));
    }

    final Options options = new Options();
    // The sample size is taken from the whole image against the box; decodeRegion or cropSampled
    // applies it.
    options.inSampleSize = calcSampleSize(layer);

    return decodeBitmap(layer.sourcePath, layer.zIndex, layer.hasMask, layer.maskData, cropRect, options);
  }

  /**
   * Computes the destination rect and the rotation pivot in output pixels, then hands both to
   * drawLayerContent; it returns true on every path.
   */
  private boolean drawLayer(ImageLayer layer, Bitmap srcBitmap) {
    final List<Integer> sizes = readLayerSizes(layer);
    int imgWidth = 0,
            imgHeight = 0,
            boxWidth = 0,
            boxHeight = 0,
            cbWidth = 0,
            cbHeight = 0;
    int maxDimension = 0;

    // readLayerSizes returns null for layers without image data, and those layers keep all sizes
    // at zero for the comparisons below.
    if (sizes != null) {
      imgWidth = sizes.get(0);
      imgHeight = sizes.get(1);
      boxWidth = sizes.get(2);
      boxHeight = sizes.get(3);
      cbWidth = sizes.get(4);
      cbHeight = sizes.get(5);
      maxDimension = sizes.get(6);
    }

    // When layer.flipped is set, the scene bounds offset is dropped and the layer is placed from
    // the origin.
    Rect global = this.source.bounds;
    if (layer.flipped) {
      global = new Rect(0, 0, 0, 0);
    }

    // The layer box in scene units combines the scene bounds, the layer's crop rect and its
    // padding.
    float left = global.left + layer.cropRect.left + layer.paddingRect.left,
            top = global.top + layer.cropRect.top + layer.paddingRect.top,
            right = global.right + layer.cropRect.right - layer.paddingRect.right,
            bottom = global.bottom + layer.cropRect.bottom - layer.paddingRect.bottom;

    final Rect attrRect = new Rect(
            (int) (left * scale),
            (int) (top * scale),
            (int) (right * scale),
            (int) (bottom * scale));

    // Shrinks the box to the part the image covers. Example: a 0..300 box with displayRect left 50
    // and right 250 gives a destination of 50..250; negative offsets leave the box edge where it
    // is.
    if (layer.displayRect.left > 0) {
      left += layer.displayRect.left;
    }
    if (layer.displayRect.top > 0) {
      top += layer.displayRect.top;
    }
    if (layer.displayRect.right < boxWidth) {
      right -= Math.abs(boxWidth - layer.displayRect.right);
    }
    if (layer.displayRect.bottom < boxHeight) {
      bottom -= Math.abs(boxHeight - layer.displayRect.bottom);
    }

    // Mirrors decodeLayer's widening for rotated layers, so the destination has the same extent as
    // the wider crop. Left and top move out by negative offsets, and bottom extends by any
    // overshoot.
    if (layer.alpha != 0) {
      float cboxWidth = Math.abs(right - left);
      if (layer.displayRect.right > boxWidth) {
        if (layer.displayRect.right - boxWidth <= maxDimension) {
          cboxWidth = layer.displayRect.right - layer.displayRect.left;
        } else {
          if (layer.displayRect.left > boxWidth) {
            cboxWidth = layer.displayRect.right - layer.displayRect.left;
          } else {
            cboxWidth = (boxWidth - layer.displayRect.left) + maxDimension;
          }
        }

        if (layer.displayRect.left < 0) {
          cboxWidth += layer.displayRect.left;
        }
      }

      // The right edge is rebuilt from the left edge before left moves out, so the width stays
      // cboxWidth measured from the unshifted left.
      right = left + cboxWidth;

      if (layer.displayRect.left < 0) {
        left -= -layer.displayRect.left;
      }

      if (layer.displayRect.top < 0) {
        top -= -layer.displayRect.top;
      }

      if (layer.displayRect.bottom > boxHeight) {
        bottom += layer.displayRect.bottom - boxHeight;
      }
    }

    // left/top/right/bottom: canvas size
    Rect dst = new Rect(
            (int) (left * scale),
            (int) (top * scale),
            (int) (right * scale),
            (int) (bottom * scale));

    // imgRect: scale image size
    Rect imgRect = new Rect(
            (int) ((global.left + layer.cropRect.left + layer.paddingRect.left + layer.displayRect.left) * scale),
            (int) ((global.top + layer.cropRect.top + layer.paddingRect.top + layer.displayRect.top) * scale),
            (int) (layer.displayRect.right * scale),
            (int) (layer.displayRect.bottom * scale));

    Log.e("Matrix", "imgFullRect: " + imgRect);
    // By default the rotation pivot is the image's top-left corner in output pixels; layer.pivot,
    // given in box units, replaces it.
    PointF orign = new PointF(imgRect.left, imgRect.top);
    // pivot of the layer rotation
    if (layer.pivot != null) {
      orign = new PointF(
              (global.left + layer.cropRect.left + layer.paddingRect.left + layer.pivot.x) * scale,
              (global.top + layer.cropRect.top + layer.paddingRect.top + layer.pivot.y) * scale);
    }

    // A fresh Canvas per layer starts with an identity matrix, so the rotate and scale applied in
    // drawLayerContent, which are never restored, do not carry over to the next layer.
    Canvas canvas = new Canvas(output);
    drawLayerContent(canvas, paint, srcBitmap, dst, orign, layer);
    return true;
  }

  /**
   * Draw order matters because each step paints over the previous one: transform, shadow, outset
   * rect, colour fill, image, overlay colour, text, and finally the corner mask, which needs
   * everything drawn into its saved layer first.
   */
  private void drawLayerContent(
          Canvas canvas,
          Paint paint,
          Bitmap image, Rect dest, PointF srcOrig, ImageLayer layer) {

    // Rotates by layer.alpha degrees about the pivot; this transform applies to every later draw
    // on this canvas.
    canvas.rotate(layer.alpha, srcOrig.x, srcOrig.y);

    // When layer.visible is set, the content is mirrored horizontally about the centre of dest;
    // the centre uses integer division.
    if (layer.visible) {
      canvas.scale(-1, 1, (dest.left + dest.right) / 2, (dest.top + dest.bottom) / 2);
    }

    // layer.rotation is used as an opacity fraction. Example: 0.5 gives alpha 127. The saved
    // shader and colour are put back at the end of the method.
    paint.setAlpha((int) (0xFF * layer.rotation));
    Shader oldShader = paint.getShader();
    int oldColor = paint.getColor();

    // Shadow values come from positions, with gradientAngle as the outset and colorStops as the
    // corner radii.
    if (layer.positions != null) {
      drawShadow(canvas, layer.positions, dest, layer.gradientAngle, layer.colorStops);
    }

    // Fills dest grown by gradientAngle, using repeatCount as the ARGB colour.
    if (layer.gradientAngle != 0) {
      drawSolidRect(canvas, dest, layer.repeatCount, layer.gradientAngle);
    }

    // Converts clipRect to output pixels in place; the scaled values are written back into the
    // layer's rect.
    RectF clipRect = layer.clipRect;
    if (clipRect != null) {
      clipRect.left *= scale;
      clipRect.top *= scale;
      clipRect.right *= scale;
      clipRect.bottom *= scale;
    }

    Path path = null;
    // label holds path data for SvgPathParser; shadowRadius and shadowOffset are passed as the
    // depth and corner radius when the path is fitted to its box.
    String pathData = layer.label;
    float pathDepth = layer.shadowRadius;
    float cornerRadius = layer.shadowOffset;
    Mode porterMode = layer.porterDuffMode;

    if (pathData != null) {
      if (clipRect != null) {
        path = buildShapePath(pathData, pathDepth, cornerRadius, new Rect((int) clipRect.left, (int) clipRect.top,
                (int) clipRect.right, (int) clipRect.bottom), porterMode);
      } else {
        path = buildShapePath(pathData, pathDepth, cornerRadius, dest, porterMode);
      }
    }

    int[] COLORS = layer.colors;
    GradientType type = layer.gradientType;
    int direction = layer.direction;

    // The colour fill goes under the image: through the shape path when there is one, otherwise
    // over dest using the shared paint.
    if (COLORS != null && COLORS.length != 0) {
      if (path != null) {
        drawGradientPath(canvas, porterMode, COLORS, path, type, direction);
      } else {
        drawGradientRect(canvas, paint, COLORS, dest, type, direction);
      }
    }

    // Layer saved for the rounded-corner mask applied below.
    RectF count = null;
    int saveCount = 0;
    float[] radii = layer.colorStops;

    // colorStops gives the eight corner radii. saveLayer over dest isolates this layer's drawing,
    // so the DST_OUT mask clears corners only from what this layer draws and not from earlier
    // layers.
    if (radii != null) {
      count = new RectF();
      count.left = dest.left;
      count.top = dest.top;
      count.right = dest.right;
      count.bottom = dest.bottom;

      Paint temp = new Paint();
      temp.setXfermode(null);
      // A paint with no xfermode composites the saved layer normally when drawRoundCornerMask
      // restores it.
      saveCount = canvas.saveLayer(count, temp, Canvas.ALL_SAVE_FLAG);
    }

    // Branch order: a shaped, clipped layer with a scale type draws through its path; a tiled
    // layer repeats over dest; a shaped, clipped layer without a scale type is stretched to dest
    // then masked; anything else is drawn stretched into dest.
    if (image != null) {
      ImageScaleType scaleType = layer.scaleType;
      TileMode tileMode = layer.tileMode;

      if (path != null && clipRect != null && scaleType != null) {
        drawTiledBitmapPath(canvas, porterMode, scaleType, image, path, clipRect, clipRect);
      } else if (tileMode != null) {
        drawRepeatedBitmap(canvas, image, dest, null, paint);
      } else if (path != null && clipRect != null) {
        drawTiledBitmapPath(canvas, porterMode, ImageScaleType.FITXY, image, path,
                new RectF(dest.left, dest.top,
                        dest.right, dest.bottom), clipRect);
      } else {
        canvas.drawBitmap(image, null, dest, paint);
      }
    }

    // As a signed ARGB int this is positive only when the alpha byte is below 0x80 and the colour
    // is non-zero, so only such colours draw the overlay.
    if (layer.shaderColor > 0) {
      if (path != null) {
        drawGradientPath(canvas, porterMode, new int[]{layer.shaderColor},
                path,
                GradientType.LINEAR_GRADIENT,
                GradientDirection.LEFT_RIGHT);
      } else {
        drawGradientRect(canvas, paint, new int[]{layer.shaderColor},
                dest,
                GradientType.LINEAR_GRADIENT,
                GradientDirection.LEFT_RIGHT);
      }
    }

    if (layer.templates != null) {
      // Text is scaled by output width over cropRect.right. Example: a 1000-pixel output with
      // cropRect.right 2000 gives 0.5.
      float srcSize = output.getWidth();
      float targetSize = srcSize / layer.cropRect.right;
      TextRenderer.drawTextItems(context, canvas, layer.templates, targetSize);
    }

    // If it has rounded corners
    if (radii != null) {

      // Must come after the image, overlay and text so they are all inside the saved layer the
      // mask trims.
      drawRoundCornerMask(canvas, count, radii, saveCount);
    }

    // Resume to old initial state.
    paint.setShader(oldShader);
    paint.setColor(oldColor);
    // Alpha is reset to full explicitly because the layer opacity was set on the shared paint,
    // which the next layer reuses.
    paint.setAlpha(0xFF);
  }

  /**
   * Scales the parsed path to the width and height of dest; the last argument is false only for
   * DST_OUT.
   */
  private static Path buildShapePath(String pathData, float pathDepth, float cornerRadius, Rect dest, Mode porterMode) {
    return SvgPathParser.fitPathToBox(
            SvgPathParser.parsePathData(pathData),
            pathDepth,
            cornerRadius,
            Math.abs(dest.right - dest.left),
            Math.abs(dest.bottom - dest.top),
            porterMode != Mode.DST_OUT);
  }

  /**
   * Fills dest with one colour or a gradient spanning dest. The shader stays on the shared paint,
   * and drawLayerContent restores it afterwards.
   */
  private static void drawGradientRect(
          Canvas canvas, Paint paint,
          int[] color, Rect dest, GradientType type,
          int orientation) {

    // The layer opacity on the shared paint is kept for the image drawn after the fill.
    int alpha = paint.getAlpha();
    // Linear or radial gradient
    applyGradient(color, type, orientation, new RectF(
            dest.left,
            dest.top,
            dest.right,
            dest.bottom), null, paint);

    canvas.drawRect(dest, paint);
    // applyGradient's single-colour branch overwrites the paint alpha, so the saved opacity is put
    // back for the image.
    paint.setAlpha(alpha);
  }

  // Outside DST_IN, the gradient fills the whole canvas and the path is cut out of it.
  private void drawGradientPath(
          Canvas count, Mode porterMode, int[] colors, Path pathData,
          GradientType gradientType, int orientation) {
    // With DST_IN the gradient is drawn only inside the path; otherwise a temporary layer is
    // filled with the gradient and the path is cleared from it with DST_OUT, leaving the gradient
    // everywhere outside the shape.
    Paint transparent = new Paint(Paint.ANTI_ALIAS_FLAG);
    if (porterMode == Mode.DST_IN) {
      applyGradient(colors, gradientType, orientation, null, pathData, transparent);
      count.drawPath(pathData, transparent);
    } else {
      // The temporary layer spans the whole output, so the DST_OUT step clears only pixels drawn
      // inside this layer and leaves earlier layers intact.
      RectF bounds = new RectF(0, 0, output.getWidth(), output.getHeight());

      int tempCount = count.saveLayer(bounds, new Paint(), Canvas.ALL_SAVE_FLAG);

      Shader oldShader = transparent.getShader();

      applyGradient(colors, gradientType, orientation, null, pathData, transparent);
      count.drawRect(bounds, transparent);
      transparent.setShader(oldShader);
      // The shader is removed first, so the cut-out pass uses only the paint's coverage, not the
      // gradient's colours.
      transparent.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
      count.drawPath(pathData, transparent);

      count.restoreToCount(tempCount);
      transparent.setXfermode(null);
    }
  }

  private static void applyGradient(int[] color, GradientType type,
                                    int orientation, RectF bounds, Path path,
                                    Paint paint) {
    // A single colour is drawn flat, with no shader, since a gradient shader needs two or more. Its
    // own alpha is scaled by the paint's, which holds the layer opacity. Callers never pass an
    // empty array.
    if (color.length == 1) {
      int alpha = paint.getAlpha();
      paint.setShader(null);
      paint.setColor(color[0]);
      // setColor replaces the paint alpha with the colour's own, which is why the old alpha is
      // read first. Example: colour alpha 200 with paint alpha 128 gives 200*128/255 = 100.
      paint.setAlpha(paint.getAlpha() * alpha / 0xFF);
    } else {
      paint.setShader(createGradientShader(color, type, orientation, bounds, path));
    }
  }

  /**
   * Builds a clamped linear gradient along one of eight edges or diagonals of the bounds, or a
   * radial one. An orientation or type that matches no branch returns the bare Shader created
   * first.
   */
  private static Shader createGradientShader(int[] color, GradientType type,
                                             int orientation, RectF bounds, Path path) {
    Shader gradient = new Shader();
    RectF rect = new RectF();

    // Without explicit bounds the path's bounds are used; with neither, null is returned and
    // applyGradient sets a null shader.
    if (bounds == null) {
      if (path == null) return null;
      path.computeBounds(rect, true);
    } else {
      rect = bounds;
    }

    if (type == GradientType.LINEAR_GRADIENT) {
      if (orientation == GradientDirection.LEFT_RIGHT) {
        gradient = new LinearGradient(
                rect.left,
                rect.top,
                rect.right,
                rect.top,
                color, null, TileMode.CLAMP);
      } else if (orientation == GradientDirection.RIGHT_LEFT) {
        gradient = new LinearGradient(
                rect.right,
                rect.top,
                rect.left,
                rect.top,
                color, null, TileMode.CLAMP);
      } else if (orientation == GradientDirection.TOP_BOTTOM) {
        gradient = new LinearGradient(
                rect.left,
                rect.top,
                rect.left,
                rect.bottom,
                color, null, TileMode.CLAMP);
      } else if (orientation == GradientDirection.BOTTOM_TOP) {
        gradient = new LinearGradient(
                rect.left,
                rect.bottom,
                rect.left,
                rect.top,
                color, null, TileMode.CLAMP);
      } else if (orientation == GradientDirection.TL_BR) {
        gradient = new LinearGradient(
                rect.left,
                rect.top,
                rect.right,
                rect.bottom,
                color, null, TileMode.CLAMP);
      } else if (orientation == GradientDirection.TR_BL) {
        gradient = new LinearGradient(
                rect.right,
                rect.top,
                rect.left,
                rect.bottom,
                color, null, TileMode.CLAMP);
      } else if (orientation == GradientDirection.BL_TR) {
        gradient = new LinearGradient(
                rect.left,
                rect.bottom,
                rect.right,
                rect.top,
                color, null, TileMode.CLAMP);
      } else if (orientation == GradientDirection.BR_TL) {
        gradient = new LinearGradient(
                rect.right,
                rect.bottom,
                rect.left,
                rect.top,
                color, null, TileMode.CLAMP);
      }
    } else if (type == GradientType.RADIAL_GRADIENT) {
      // Example: bounds 0,0,200,100 give centre (100,50) and radius 100, half the larger side, so
      // the circle reaches the short sides' midpoints only along the long axis.
      float centerX = (rect.right + rect.left) / 2;
      float centerY = (rect.bottom + rect.top) / 2;
      float width = Math.abs(rect.right - rect.left) / 2;
      float height = Math.abs(rect.bottom - rect.top) / 2;

      float radius = width >= height ? width : height;
      gradient = new RadialGradient(centerX, centerY, radius, color, null, TileMode.CLAMP);
    }

    return gradient;
  }

  /**
   * Clears the corners outside a rounded rect from the saved layer, then restores it, which
   * composites the trimmed layer onto the canvas below.
   */
  private static void drawRoundCornerMask(
          Canvas canvas, RectF count, float[] radii, int saveCount) {
    final Path path = new Path();
    // Under EVEN_ODD, the rect plus the rounded rect fill only where exactly one covers, which is
    // the four corner slivers; DST_OUT then erases them.
    path.setFillType(FillType.EVEN_ODD);
    path.addRect(count, Direction.CW);

    // Drawable mask for a rounded rect.
    path.addRoundRect(count, radii, Direction.CW);

    final Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Style.FILL);
    paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
    canvas.drawPath(path, paint);
    // Restoring here closes the layer opened in drawLayerContent, so this must be the last draw
    // for that layer.
    canvas.restoreToCount(saveCount);
  }

  /**
   * content is where the bitmap is drawn and targetRect bounds the temporary layer. With DST_IN
   * the image is kept inside the path; in any other mode the path is cut out of it.
   */
  private void drawTiledBitmapPath(
          Canvas canvas, Mode porterMode,
          ImageScaleType targetLayer,
          Bitmap bitmap, Path path,
          RectF content, RectF targetRect) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // This draw filter clears anti-aliasing and bitmap filtering for every later draw on this
    // canvas, not only within this method.
    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG));

    // For DST_IN, REPEAT tiles directly through the path, and FITXY stretches the image into
    // content and then erases what lies outside the path.
    if (porterMode == Mode.DST_IN) {
      if (targetLayer == ImageScaleType.REPEAT) {
        drawRepeatedBitmap(canvas, bitmap, null, path, paint);
      } else if (targetLayer == ImageScaleType.FITXY) {
        final RectF canvasRect = targetRect;
        final Paint temp = new Paint();
        final int saveCount = canvas.saveLayer(
                canvasRect, temp, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(bitmap, null, content, paint);
        paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));

        // Creates mask to cut away the part outside the path, on a copy: the overlay colour fills
        // the layer's path afterwards.
        path = new Path(path);
        path.setFillType(FillType.EVEN_ODD);
        path.addRect(canvasRect, Direction.CW);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(saveCount);

        paint.setXfermode(null);
      }
    } else {
      // Outside DST_IN the image is drawn into a layer bounded by targetRect and the path area is
      // then erased from it, so the image shows only around the shape.
      final Paint temp = new Paint();
      final RectF canvasRect = targetRect;
      final int saveCount = canvas.saveLayer(
              canvasRect, temp, Canvas.ALL_SAVE_FLAG);
      // A scale type other than REPEAT or FITXY draws no image here, but the path is still erased
      // from the empty layer.
      if (targetLayer == ImageScaleType.REPEAT) {
        Rect rect = new Rect((int) targetRect.left, (int) targetRect.top,
                (int) targetRect.right, (int) targetRect.bottom);
        drawRepeatedBitmap(canvas, bitmap, rect, null, paint);
      } else if (targetLayer == ImageScaleType.FITXY) {
        canvas.drawBitmap(bitmap, null, content, paint);
      }

      paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
      canvas.drawPath(path, paint);
      canvas.restoreToCount(saveCount);
      paint.setXfermode(null);
    }
  }

  /**
   * values holds the blur radius, x offset, y offset and colour, the last cast from float to int.
   * The fill is transparent, so only the shadow cast by the rounded rect shows.
   */
  private void drawShadow(
          Canvas canvas, float[] values, Rect rect, float grow, float[] radii) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The third entry is used as the y offset of the shadow.
    float sigma = values[0] * scale,
            offset = values[1] * scale,
            angle = values[2] * scale;
    paint.setColor(Color.TRANSPARENT);
    paint.setShadowLayer(sigma, offset, angle, (int) values[3]);

    Path outerPath = new Path();
    outerPath.setFillType(FillType.EVEN_ODD);
    RectF rc = new RectF(rect.left, rect.top, rect.right, rect.bottom);
    // Example: a grow of 10 at scale 0.5 pushes each edge out by 5 pixels.
    if (grow != 0) {
      rc.left -= grow * scale;
      rc.top -= grow * scale;
      rc.right += grow * scale;
      rc.bottom += grow * scale;
    }

    // Without radii, eight zeros give square corners.
    float[] borderRadii = radii != null ? radii : new float[]{0, 0, 0, 0,
            0, 0, 0, 0};
    outerPath.addRoundRect(rc, borderRadii, Direction.CW);
    canvas.drawPath(outerPath, paint);
  }

  /**
   * Fills rect pushed out by grow scene units on every side.
   */
  private void drawSolidRect(Canvas canvas, Rect rect, int color, float grow) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Style.FILL);
    paint.setColor(color);
    float value = grow * scale;
    canvas.drawRect(new RectF(rect.left - value,
            rect.top - value,
            rect.right + value,
            rect.bottom + value), paint);
  }

  /**
   * At scale 1 a repeating BitmapShader anchored at the canvas origin fills dest or the path, and
   * that shader stays on the paint passed in. At any other scale, tiles of the scaled cell size
   * are drawn one by one through drawTiledMask.
   */
  private void drawRepeatedBitmap(
          Canvas canvas,
          Bitmap image,
          Rect dest, Path path,
          Paint paint) {
    // Exact float comparison: any scale other than exactly 1 takes the tiled-cell route.
    if (scale == 1) {
      Shader shader = new BitmapShader(image, TileMode.REPEAT, TileMode.REPEAT);
      paint.setShader(shader);
      if (dest != null) {
        canvas.drawRect(dest, paint);
      } else if (path != null) {
        canvas.drawPath(path, paint);
      }
    } else {
      if (dest != null) {
        drawTiledMask(canvas, image, dest, null, paint);
      } else if (path != null) {
        drawTiledMask(canvas, image, null, path, paint);
      }
    }
  }

  /**
   * With only a path, tiles cover the path's bounds inside a saved layer and everything outside
   * the path is then erased; with a rect, tiles simply fill it.
   */
  private void drawTiledMask(Canvas canvas, Bitmap image, Rect rect, Path path, Paint paint) {
    RectF rc = null;
    int newCount = 0;
    if (rect == null && path != null) {
      rc = new RectF();
      path.computeBounds(rc, true);
      newCount = canvas.saveLayer(rc, new Paint(), Canvas.ALL_SAVE_FLAG);

      rect = new Rect();
      rect.left = (int) rc.left;
      rect.top = (int) rc.top;
      rect.right = (int) rc.right;
      rect.bottom = (int) rc.bottom;
    }

    // Tiling happens before the draw filter below is set, so the tiles themselves are drawn with
    // whatever filter the canvas already had.
    tileBitmap(canvas, image, rect, paint);

    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG));

    if (path != null) {
      paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));

      // Creates mask to cut away the part outside the path, on a copy: the overlay colour fills
      // the layer's path afterwards.
      path = new Path(path);
      path.setFillType(FillType.EVEN_ODD);
      path.addRect(rc, Direction.CW);
      canvas.drawPath(path, paint);
      canvas.restoreToCount(newCount);
      paint.setXfermode(null);
    }
  }

  private void tileBitmap(
          Canvas canvas,
          Bitmap image, Rect rect,
          Paint paint) {
    // Cells are the bitmap size times scale, so tiles keep a constant size in scene units.
    int cellWidth = (int) (image.getWidth() * scale);
    int cellHeight = (int) (image.getHeight() * scale);
    int borderWidth = Math.abs(rect.right - rect.left);
    int borderHeight = Math.abs(rect.bottom - rect.top);
    // Cell counts round up. Example: a 250-wide rect with 100-wide cells gives 3. The loops run up
    // to and including that count, so 4 cells cover 400, and what passes the rect is clipped.
    int stepX = borderWidth / cellWidth;
    if (borderWidth % cellWidth != 0) stepX++;
    int stepY = borderHeight / cellHeight;
    if (borderHeight % cellHeight != 0) stepY++;

    // The clip confines overhanging tiles to rect and is undone by restoreToCount.
    int saveCount = canvas.save();
    canvas.clipRect(rect);
    for (int y = 0; y <= stepY; y++) {
      for (int x = 0; x <= stepX; x++) {
        Rect grid = new Rect();
        grid.left = rect.left + x * cellWidth;
        grid.top = rect.top + y * cellHeight;
        grid.right = grid.left + cellWidth;
        grid.bottom = grid.top + cellHeight;
        canvas.drawBitmap(image, null, grid, paint);
      }
    }
    canvas.restoreToCount(saveCount);
  }

  /**
   * Writes JPEG at quality 95; any exception returns false and skips the callback.
   */
  final boolean saveJpeg(Bitmap bitmap, String fileName) {
    try {
      FileOutputStream fos = new FileOutputStream(fileName);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
      if (callback != null) {
        callback.onDone();
      }

      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Returns seven ints: displayed image width and height, box width and height, display width and
   * height, and the box diagonal, or null when the layer has no image data. Only bounds are
   * decoded, and the image sizes are swapped for EXIF orientations 6 and 8 so they match what is
   * shown.
   */
  private List<Integer> readLayerSizes(ImageLayer layer) {

    if (layer.sourcePath == null && layer.maskData == null) {
      return null;
    }

    List<Integer> sizes = new ArrayList<Integer>();
    int imgWidth, imgHeight;

    Options opts = new Options();
    opts.inJustDecodeBounds = true;

    boolean hasBmpMask = layer.hasMask;
    decodeBitmap(layer.sourcePath, layer.zIndex, hasBmpMask, layer.maskData, null, opts);
    imgWidth = opts.outWidth;
    imgHeight = opts.outHeight;
    int orientation = -1;
    String path = layer.sourcePath;
    if (path != null) {
      orientation = ExifBitmapDecoder.readOrientation(path);
    }

    // Orientations 6 and 8 are quarter turns, so the raw width is the displayed height.
    if (orientation == 6 || orientation == 8) {
      // swap width and height
      int t = imgWidth;
      imgWidth = imgHeight;
      imgHeight = t;
    }

    // The box is the crop rect minus padding on both sides, in scene units.
    int boxWidth = layer.cropRect.right - layer.cropRect.left     // layer.crop
            - layer.paddingRect.left - layer.paddingRect.right;  // layer.padding
    int boxHeight = layer.cropRect.bottom - layer.cropRect.top    // layer.crop
            - layer.paddingRect.top - layer.paddingRect.bottom;    // layer.padding

    float cbWidth = layer.displayRect.right - layer.displayRect.left,
            cbHeight = layer.displayRect.bottom - layer.displayRect.top;

    sizes.add(imgWidth);
    sizes.add(imgHeight);
    sizes.add(boxWidth);
    sizes.add(boxHeight);
    sizes.add((int) cbWidth);
    sizes.add((int) cbHeight);

    // Distances from the box origin to its corners; the largest is the diagonal.
    List<Float> dim = new ArrayList<Float>();
    float left = 0.0f, top = 0.0f;

    float val0 = left - boxWidth;
    float val1 = left - 0.0f;

    float max = (float) Math.sqrt(val0 * val0 + val1 * val1);

    float val2 = top - boxHeight;
    float val3 = top - 0.0f;
    float min = (float) Math.sqrt(val2 * val2 + val3 * val3);

    float maxVal = left - boxWidth;
    float minVal = top - boxHeight;

    float diag = (float) Math.sqrt(maxVal * maxVal + minVal * minVal);

    dim.add(max);
    dim.add(min);
    dim.add(diag);

    // Example: a 300x400 box gives 300, 400 and 500, so maxDimension is 500; the diagonal is never
    // smaller than either side.
    int maxDimension = (int) ((float) Collections.max(dim));
    sizes.add(maxDimension);

    return sizes;
  }

  // file:///data/... or /data/...
  private Bitmap loadBitmap(Context context, String sourcePath, int zIndex, boolean hasBmpMask, Options opts) {
    Bitmap bmp = null;

    // With hasBmpMask the bytes come from the chunk that findChunk locates with type argument 2
    // and index zIndex; an IOException returns null.
    if (hasBmpMask) {
      if (loader == null) {
        loader = new LayerLoader(context);
      }

      // decode image data
      try {
        byte[] bytes = loader.findChunk(this.context, sourcePath,
                2, zIndex).data;
        bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
      } catch (IOException e) {
        return null;
      }

    } else {
      // Non-local paths are read from assets, and nothing is read when context is null.
      boolean local = sourcePath.startsWith("file://") || sourcePath.startsWith("/");
      if (!local) {
        // use assets
        InputStream in = null;
        if (context != null) {
          try {
            in = context.getResources().getAssets().open(sourcePath);
          } catch (IOException e) {
            return null;
          }

          // Guards against a null opts so decodeStream still gets an options object.
          if (opts == null) {
            opts = new Options();
          }
          bmp = BitmapFactory.decodeStream(in, null, opts);
          try {
            in.close();
          } catch (IOException e) {
          }
        }
      } else {
        // Always open the original file
        bmp = BitmapFactory.decodeFile(sourcePath.startsWith("file://") ? sourcePath.substring("file://".length()) : sourcePath, opts);
      }
    }

    return bmp;
  }

  private static InputStream openStream(Context context, String sourcePath) {

    InputStream in = null;
    boolean local = sourcePath.startsWith("file://") || sourcePath.startsWith("/");

    if (local) {
      try {
        in = new FileInputStream(new File(sourcePath.startsWith("file://") ? sourcePath.substring("file://".length()) : sourcePath));
      } catch (FileNotFoundException e) {
        return null;
      }
    } else {
      // use assets
      try {
        in = context.getAssets().open(sourcePath);
      } catch (IOException e) {
        return null;
      }
    }

    return in;
  }

  /**
   * Has two modes. With inJustDecodeBounds only the sizes are filled into opts. Otherwise bytes
   * are gathered, a region decode is tried, then a full decode cropped in memory, and EXIF
   * orientation is applied last.
   */
  private Bitmap decodeBitmap(String sourcePath, int zIndex, boolean hasBmpMask, byte[] maskData, Rect cropRect, Options opts) {
    // In bounds mode a source path wins over mask data; if both are null, the code below finds no
    // bytes and returns null.
    if (opts.inJustDecodeBounds) {
      if (sourcePath != null) {
        // from sourcePath
        return loadBitmap(context, sourcePath, zIndex, hasBmpMask, opts);

      } else if (maskData != null) {
        // from maskData
        return BitmapFactory.decodeByteArray(maskData, 0, maskData.length, opts);
      }
    }

    byte[] bytes = null;

    // Mask layers read their bytes from a chunk of the source container, while plain layers read
    // the whole file or asset; either kind falls back to inline maskData when there is no path.
    if (hasBmpMask) { //Mask image
      if (sourcePath != null) {
        // from sourcePath
        if (loader == null) {
          loader = new LayerLoader(context);
        }
        try {
          bytes = loader.findChunk(this.context, sourcePath,
                  2, zIndex).data;
        } catch (IOException e) {
          bytes = null;
        }
      } else if (maskData != null) {
        // from maskData
        bytes = maskData;
      } else {
        // no data
        bytes = null;
      }

    } else {
      if (sourcePath != null) {
        // from sourcePath
        bytes = readAll(openStream(this.context, sourcePath));
      } else if (maskData != null) {
        // from maskData
        bytes = maskData;
      } else {
        // no data
        bytes = null;
      }
    }

    // Chunk read failures and unreadable streams both end here with null.
    if (bytes == null) {
      return null;
    }

    Bitmap bitmap = null;
    // Region decoding, with opts and so inSampleSize applied, is tried only when a crop is given
    // and the format check allows it; an IOException or a null result falls through to the full
    // decode.
    if (cropRect != null && needsRegionDecode(bytes)) {
      try {
        BitmapRegionDecoder decode = BitmapRegionDecoder.newInstance(bytes, 0, bytes.length, false);
        bitmap = decode.decodeRegion(cropRect, opts);
      } catch (IOException ignore) {
      }
    }

    // A region-decoded bitmap is already cropped and sampled, so cropSampled only runs when that
    // path gave nothing.
    if (bitmap == null) {
      // region decoding has failed, so load the full bitmap and then
      // extract the particular region
      bitmap = cropSampled(opts, BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts),
              cropRect, sourcePath, zIndex, hasBmpMask, maskData);
    }

    // fix image orientation
    if (bitmap != null && sourcePath != null) {
      // Orientation is applied after cropping, which is why decodeLayer expresses the crop in raw
      // axes.
      int srotation = ExifBitmapDecoder.readOrientation(sourcePath);
      bitmap = ExifBitmapDecoder.applyOrientation(bitmap, srotation);
    }

    return bitmap;
  }

  // Crops a fully decoded (possibly sub-sampled) bitmap to the requested region.
  private Bitmap cropSampled(Options opts,
                             Bitmap bitmap, Rect cropRect, String sourcePath, int zIndex, boolean hasBmpMask, byte[] maskData) {
    // Re-reads the full image bounds so the crop, given in full-size raw pixels, can be rescaled
    // to the sampled bitmap.
    int sampleSize = opts.inSampleSize;
    // Bytes that decode to no image give null, as a missing file does.
    if (bitmap != null && (sampleSize != 1 || cropRect != null)) {
      Options options = new Options();
      options.inJustDecodeBounds = true;

      decodeBitmap(sourcePath, zIndex, hasBmpMask, maskData, null, options);
      int w = options.outWidth;
      int h = options.outHeight;
      // With sample size 1, a crop covering the whole image returns the bitmap as decoded.
      if (sampleSize != 1 || cropRect.left > 0 || cropRect.top > 0
              || cropRect.right < w || cropRect.bottom < h) {
        int gw = bitmap.getWidth();
        if (sampleSize != 1) {
          // Example: a 4000-wide image decoded 1000 wide gives rate 4, so a crop left of 800
          // becomes 200.
          float rate = w / (float) gw;
          int l = (int) (cropRect.left / rate);
          int t = (int) (cropRect.top / rate);
          int r = (int) (cropRect.right / rate);
          int b = (int) (cropRect.bottom / rate);
          cropRect = new Rect(l, t, r, b);
        }

        // Prevent cropped image size from exceeding original bitmap size.
        int x = cropRect.left;
        int y = cropRect.top;
        int width = cropRect.right - cropRect.left;
        if (x + width > gw) {
          width = gw - x;
        }

        // Width and height are trimmed so the rect ends at the bitmap's right and bottom edges.
        int gh = bitmap.getHeight();
        int height = cropRect.bottom - cropRect.top;
        if (y + height > gh) {
          height = gh - y;
        }
        bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
      }
    }

    return bitmap;
  }

  /**
   * Only PNG data is checked, by its four-byte signature; everything else may be region-decoded.
   * Reading indexes 0 to 25 needs at least 26 bytes.
   */
  private static boolean needsRegionDecode(byte[] data) {
    // PNG magic
    if ((data[0] & 0xFF) == 0x89 && (data[1] & 0xFF) == 0x50
            && (data[2] & 0xFF) == 0x4e && (data[3] & 0xFF) == 0x47) {

      // bytes 24 and 25 hold the bit depth and colour type of the IHDR chunk.
      return checkDecodeSupport(data[24], data[25]);
    }

    return true;
  }

  /**
   * Outside API 21 to 23 every PNG is allowed. On 21 and 22 only bit depths of 8 or more pass; on
   * 23 the PNG colour type 3, palette, is refused. A refused PNG takes the full-decode path.
   */
  private static boolean checkDecodeSupport(int bitDepth, int colorType) {
    int version = Build.VERSION.SDK_INT;
    // The byte arguments arrive sign-extended, but valid bit depths and colour types are small
    // positive values, so the comparisons hold.
    if (version < 21 || version > 23) {
      return true;
    }

    if (version == 21 || version == 22) {
      return bitDepth >= 8;
    }

    return colorType != 0x03;
  }

  /**
   * Copies the whole stream in 8 KB reads and closes it in finally. Any exception, including
   * reading from a missing stream passed by openStream, yields null.
   */
  private static byte[] readAll(final InputStream is) {
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      final BufferedInputStream bis = (is instanceof BufferedInputStream)
              ? (BufferedInputStream) is : new BufferedInputStream(is);

      final byte[] buffer = new byte[8192];
      int c;
      while ((c = bis.read(buffer)) != -1) {
        baos.write(buffer, 0, c);
      }

      // Returning inside try still runs the finally block, so both streams are closed on success
      // too.
      return baos.toByteArray();
    } catch (Exception e) {
      // fall through and return null
    } finally {
      try {
        if (is != null) is.close();
      } catch (IOException e) {
        // ignore.
      }

      try {
        baos.close();
      } catch (IOException e) {
        // ignore.
      }
    }

    return null;
  }

  /**
   * True only for a non-empty path naming an existing file of non-zero length; the path is used
   * exactly as given.
   */
  private static boolean isValidFile(String path) {
    boolean exists = false;
    if (path != null && !path.equals("")) {
      File file = new File(path);
      exists = file.exists() && file.length() > 0;
    }

    return exists;
  }

  /**
   * True only when both sides are wider than 1 unit. Example: a rect 0.8 wide returns false; a
   * null rect also returns false.
   */
  private static boolean isLargeRect(RectF rc) {
    boolean greater = false;
    float scale = 1.0f;
    if (rc != null) {
      float width = Math.abs(rc.right - rc.left);
      float height = Math.abs(rc.bottom - rc.top);

      // define greatRect as scaled rect greater than 1 pixel.
      boolean smallRect = width <= scale || height <= scale;

      greater = !smallRect;
    }

    return greater;
  }

  /**
   * Notified by saveJpeg after the JPEG has been written.
   */
  public interface RenderCallback {
    void onDone();
  }

  /**
   * Blocks the calling thread twice: first until PhotoFilter's renderer reports ready, then until
   * the chunk loader finishes, when config names a path. The filter parameters are then filled
   * from matching chunks, or from decrypted files as a fallback, and renderBitmap produces the
   * filtered copy.
   */
  private Bitmap processBitmap(Bitmap bitmap) {
    Bitmap retBitmap = null;
    if (bitmap != null && (config != null || extra != null)) {
      // lock is the monitor for both waits; done is a one-element array so the anonymous listeners
      // can set the flag.
      byte[] lock = new byte[0];
      int[] done = new int[]{0};

      PhotoFilter photoFilter = new PhotoFilter(context, bitmap, key);
      ReadyListener lis = new ReadyListener() {

        @Override
        public void onReady() {
          // Calling notify before setting done is harmless because the waiter cannot leave wait
          // until this block releases the lock, and then it sees done set.
          synchronized (lock) {
            lock.notify();
            done[0] = 1;
          }
        }
      };

      // The listener is installed before requestRender so a ready signal cannot arrive unobserved.
      photoFilter.renderer.readyListener = lis;
      photoFilter.engine.requestRender();
      boolean interrupted = false;
      synchronized (lock) {
        // An interrupt does not end the wait; it is restored once the renderer is ready.
        while (done[0] != 1) {
          try {
            lock.wait();
          } catch (InterruptedException e) {
            interrupted = true;
          }
        }
      }
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
      // Clears the flag so the second wait below blocks until the chunk loader signals.
      done[0] = 0;

      new StringBuilder("processBitmap: ").append(config).append(", ").append(extra);
      String path = null;
      if (config != null) {
        // The chunk file comes from config.path, or from config.tag when path is empty.
        if (!TextUtils.isEmpty(config.path)) {
          path = config.path;
        } else if (!TextUtils.isEmpty(config.tag)) {
          path = config.tag;
        }

        if (path != null) {
          if (loader == null) {
            loader = new LayerLoader(context);
          }
          try {
            // onFinish, onError and an IOException from starting the load each set done, so the
            // wait below always has a signal on these paths.
            loader.loadChunks(context, path, new ChunkListener() {

              @Override
              public void onFinish() {
                synchronized (lock) {
                  lock.notify();
                  done[0] = 1;
                }
              }

              @Override
              public void onError(Exception e) {
                Log.e("ImageFilter", "processBitmap onError: " + e);
                synchronized (lock) {
                  lock.notify();
                  done[0] = 1;
                }
              }

              @Override
              public boolean onChunk(Chunk chunk) {
                if (chunk != null) {
                  byte[] data = chunk.data;
                  // A chunk whose type and id equal config.offsetY and config.offsetX becomes the
                  // payload; one matching columnCount and rowCount becomes the thumbnail.
                  if (data != null && chunk.type == config.offsetY && chunk.id == config.offsetX) {
                    config.payload = data;
                  }
                  if (data != null && chunk.type == config.columnCount && chunk.id == config.rowCount) {
                    config.thumbnail = data;
                  }
                }

                return false;
              }

              @Override
              public boolean onChunkMark(ChunkMark cm) {
                return true;
              }
            });
          } catch (IOException e) {
            Log.e("ImageFilter", "processBitmap IOException: " + e);
            synchronized (lock) {
              lock.notify();
              done[0] = 1;
            }
          }
        }
      }

      // Unlike the first wait, an interrupt here ends the wait and is not restored.
      if (config != null && path != null) {
        synchronized (lock) {
          try {
            while (done[0] != 1) {
              lock.wait();
            }
          } catch (InterruptedException e) {
            // EMPTY
          }
        }

        // Only when no chunk matched are both files read directly, and each is decrypted by
        // readFileBytes.
        if (config.payload == null && config.thumbnail == null) {
          if (!TextUtils.isEmpty(config.path)) {
            config.payload = readFileBytes(config.path);
          }
          if (!TextUtils.isEmpty(config.tag)) {
            config.thumbnail = readFileBytes(config.tag);
          }
        }
      }

      // config may still be null here, since processBitmap also runs with only extra set.
      retBitmap = photoFilter.renderBitmap(config, extra);

      new StringBuilder("processBitmap setImage result: ").append(retBitmap);
      photoFilter.requestRender();
    }

    return retBitmap;
  }

  private byte[] readFileBytes(String path) {
    InputStream is = null;
    try {
      if (path.startsWith("file://") || path.startsWith("/")) {
        is = new FileInputStream(path.startsWith("file://") ? path.substring("file://".length()) : path);
      } else {
        is = context.getAssets().open(path);
      }
    } catch (Exception e) {
      // Unlike the other readers, a failure to open is rethrown rather than turned into null.
      throw new RuntimeException(e);
    }
    return readStreamBytes(is);
  }

  /**
   * A read or decryption failure returns null.
   */
  private static byte[] readStreamBytes(InputStream is) {
    byte[] dstBytes = null;
    try {
      byte[] encBytes = readAll(is);
      dstBytes = decryptBytes(encBytes);
    } catch (Exception e) {

    }
    return dstBytes;
  }

  /**
   * Decrypts with AES in ECB mode and PKCS5 padding, with no IV and key bytes taken from a string
   * literal in the platform default charset. Any cipher failure is printed and null is returned.
   */
  private static byte[] decryptBytes(byte[] encBytes) {
    byte[] dstBytes = null;
    try {
      String algorithm = "AES";
      String transform = "ECB";
      String padding = "PKCS5Padding";
      boolean encrypt = false;
      String key = "REPLACE_WITH_KEY";
      byte[] keyBytes = key.getBytes();
      byte[] ivBytes = null;
      byte[] data = encBytes;
      dstBytes = CryptoUtils.doCipher(algorithm, transform, padding, encrypt, keyBytes, ivBytes, data);
    } catch (Exception e) {
      System.out.println("decrypt failed: " + e);
    }
    return dstBytes;
  }
}
