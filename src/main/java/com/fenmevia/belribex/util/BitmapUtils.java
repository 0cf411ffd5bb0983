/*
 * Decodes images from disk paths or asset names, measures them, finds the box around their
 * non-zero pixels, blends and saves bitmaps, and captures views as bitmaps. The decodeBitmap
 * overload that takes Options is the single entry point for decoding: getImageSize, the
 * sample-size overload and computeCropBounds all pass their options through it. computeCropBounds
 * writes the shared static sampleSize on each call and reads the static maxWidth and maxHeight
 * thresholds.
 */
package com.fenmevia.belribex.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class BitmapUtils {
	/**
	 * Limits below which computeCropBounds decodes at full size (rate 1); both sides must be under
	 * them.
	 */
	public static int maxWidth= 200;//设定默认值
	public static int maxHeight= 200;
	/**
	 * computeCropBounds resets this to 8 and may lower it on every call. The decodeBitmap overload
	 * with an int parameter uses its own argument, not this field.
	 */
	public static int sampleSize= 8;//生成缩略图的缩放倍率
	/**
	 * 读取图片的宽高（不带 context，只能读取磁盘上的文件）
	 */
    public static List<Integer>getImageSize(String imgPath) {

    	return getImageSize(null, imgPath);
    }
    
    public static List<Integer>getImageSize(Context context,String imgPath) {
    	// Creating the options is guarded so an OutOfMemoryError leaves opts null, and the method
    	// then returns null instead of throwing.
    	BitmapFactory.Options opts = null;
		try {
			// Create options to measure the size of this bitmap.
			opts = new BitmapFactory.Options();
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		int bitmapwidth = 0;
		if (opts != null) {
			// Set this flag so that only the size will be read.
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, the decoder returns no bitmap and only fills outWidth
			// and outHeight, so the return value is ignored.
			decodeBitmap(context, imgPath,opts);

			bitmapwidth = opts.outWidth;
			int originalHeight = opts.outHeight;
			// The result list is always [width, height], in that order; computeCropBounds reads it
			// by index.
			List<Integer>lists=new ArrayList<Integer>();
			lists.add(bitmapwidth);
			lists.add(originalHeight);
			return lists;
		}
		return null;

    }
			
	public static Bitmap decodeBitmap(Context context,String path, BitmapFactory.Options options) {
		Bitmap bit = null;
        boolean isDiskFile = path.startsWith("file://") || path.startsWith("/");
		if (isDiskFile) {
			// decodeFile returns null instead of throwing when the file is missing or cannot be
			// decoded.
			bit = BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring("file://".length()) : path, options);
		} else {
			if (context == null) {// 没有 context 时无法读取 assets 中的图片
				return null;
			}
		    AssetManager am = context.getResources().getAssets();
		    // The asset stream is closed by try-with-resources. A missing asset raises
		    // IOException, which is turned into a null result.
		    try (InputStream  is = am.open(path)) {
		    	if (options == null) {
		    		options = new BitmapFactory.Options();
				}
		    	bit = BitmapFactory.decodeStream(is,null,options);
			} catch (IOException e) {
				return null;
			}
		}
		return bit;
	}
	 /**
     * 按 alpha（0-100）把 finalBmp 绘制到 bmp 上，alpha 为 100 时直接返回 finalBmp
     */
    public static Bitmap drawWithAlpha(Bitmap finalBmp, Bitmap bmp,
    		int alpha) {
    	// alpha 0..100 is scaled to the paint's 0..255 range, e.g. 50 gives (int)127.5 = 127.
    	// finalBmp is drawn onto bmp in place, so bmp itself is changed and returned. At 100 bmp
    	// is left untouched.
    	if (alpha != 100) {
    		Paint mTmpPaint = new Paint();
    	       mTmpPaint.setStyle(Paint.Style.STROKE);
    	mTmpPaint.setAlpha((int)(2.55f*alpha));
    	Canvas finalCanvas = new Canvas(bmp);
    	finalCanvas.drawBitmap(finalBmp, 0, 0, mTmpPaint);
    	finalBmp = bmp;
	}
    	return finalBmp;
    		}
    
    /**
     * Quality is 90 for JPEG, 100 for PNG and 75 for WEBP. Any other format writes nothing to the
     * opened file. Returns path, or null when an exception stops the save, e.g. a path that cannot
     * be opened.
     */
    public static String saveBitmap(Bitmap bmp, String path,Bitmap.CompressFormat format) {
		// The stream opens before the format is checked, so the file is created or truncated even
		// when nothing is written to it.
		try (FileOutputStream temp_fos = new FileOutputStream(path)) {
			if (format == Bitmap.CompressFormat.JPEG) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, temp_fos);
			} else if (format == Bitmap.CompressFormat.PNG) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, temp_fos);
			} else if (format == Bitmap.CompressFormat.WEBP) {
				bmp.compress(Bitmap.CompressFormat.WEBP, 75, temp_fos);
			}
		} catch (Exception e) {
			return null;
		}
		return path;
	}
	/**
	 * The decoder uses sampleSize as a divisor of each side, rounding down to a power of two, e.g.
	 * 2 halves the width and height.
	 */
	public static Bitmap decodeBitmap(Context context,String path,int sampleSize){
		 BitmapFactory.Options sb_options;
		 sb_options=new BitmapFactory.Options();
		 sb_options.inSampleSize=sampleSize;
		 sb_options.inPreferredConfig=Bitmap.Config.ARGB_8888;
		 sb_options.inJustDecodeBounds=false;
		 return decodeBitmap(context,path, sb_options);
	}
	
	/**
	 * Returns [top, left, right, bottom, width, height] in original-image pixels for the box
	 * around all non-zero pixels, found on a downsampled copy. The rate is 1 when both sides are
	 * under maxWidth/maxHeight, 4 when both are under 1000, otherwise 8. Example at rate 4:
	 * content in rows 10..40 and columns 5..20 gives 40, 20, 84, 164, 64, 124.
	 */
	public static List<Integer> computeCropBounds(Context context, String path) {
		Bitmap selfBitmap;
		BitmapFactory.Options sb_options;
		// 根据图片尺寸选择缩放倍率
		sampleSize = 8;
		List<Integer> sizes = getImageSize(context, path);

		// The size list holds width at index 0 and height at index 1. For example, 150x150 is
		// under 200 on both sides (rate 1), 800x600 gets rate 4, and 1200x300 keeps rate 8.
		if (sizes.get(0) < maxWidth && sizes.get(1) < maxHeight) {
			sampleSize = 1;
		} else if (sizes.get(0) < 1000 && sizes.get(1) < 1000) {
			sampleSize = 4;
		}

		sb_options = new BitmapFactory.Options();
		sb_options.inSampleSize = sampleSize;
		sb_options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		sb_options.inJustDecodeBounds = false;
		selfBitmap = decodeBitmap(context, path, sb_options);
		if (selfBitmap != null) {
			// Pixels are stored row by row: index i is row i / width and column i % width.
			int[] pixels = getPixels(selfBitmap);
			int top = 0, left = 0, right = 0, bottom = 0;
			// The first non-zero value in row-major order gives the top row. Only a fully zero
			// ARGB value, transparent black, counts as empty.
			for (int i = 0; i < pixels.length; ++i) {
				int color = pixels[i];
				int h = i / selfBitmap.getWidth();
				if (color != 0) {
					top = h;
					break;
				}
			}
			// Scanning from the end finds the bottom row. If every pixel is zero, top, bottom,
			// left and right all stay 0.
			for (int i = pixels.length - 1; i > 0; i--) {

				int color = pixels[i];
				int h = i / selfBitmap.getWidth();
				if (color != 0) {
					bottom = h;
					break;
				}
			}
			// Columns are scanned top to bottom from the left edge; the first column holding any
			// non-zero pixel becomes left.
			for (int w = 0; w < selfBitmap.getWidth(); w++) {
				boolean isFind = false;
				for (int h = 0; h < selfBitmap.getHeight(); h++) {
					int i = h * selfBitmap.getWidth() + w;
					int color = pixels[i]; // 透明像素跳过
					if (color != 0) {
						isFind = true;
						left = w;
						break;
					}
				}
				if (isFind) {
					break;
				}
			}
			// Same column scan from the right edge inward gives the rightmost filled column.
			for (int w = selfBitmap.getWidth() - 1; w > 0; w--) {
				boolean isFind = false;
				for (int h = 0; h < selfBitmap.getHeight(); h++) {
					int i = h * selfBitmap.getWidth() + w;
					int color = pixels[i]; // 透明像素跳过
					if (color != 0) {
						isFind = true;
						right = w;
						break;
					}
				}
				if (isFind) {
					break;
				}
			}

			// Multiplying by the rate maps downsampled rows and columns back to original pixels;
			// the +1 makes right and bottom exclusive edges. For a fully zero image this yields
			// [0, 0, rate, rate, rate, rate].
			int bound0 = sampleSize * top;
			int bound1 = sampleSize * left;
			int bound2 = sampleSize * (right + 1);
			int bound3 = sampleSize * (bottom + 1);
			List<Integer> bounds = new ArrayList<Integer>();
			bounds.add(bound0);
			bounds.add(bound1);
			bounds.add(bound2);
			bounds.add(bound3);
			bounds.add(bound2 - bound1);
			bounds.add(bound3 - bound0);
			return bounds;
		} else {
			return null;
		}
	}

	/**
	 * getPixels copies the bitmap with a stride equal to its width, giving one packed ARGB int per
	 * pixel in the row-major order the scans above rely on.
	 */
	private static int[] getPixels(Bitmap sb_bitmap) {
		int[] sb_pixels = new int[sb_bitmap.getWidth() * sb_bitmap.getHeight()];
		sb_bitmap.getPixels(sb_pixels, 0, sb_bitmap.getWidth(), 0, 0,
				sb_bitmap.getWidth(), sb_bitmap.getHeight());
		return sb_pixels;
	}
	
	 /**
     * 截取视图图片
     */
    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        
        // 打开图像缓存
        boolean drawingCacheEnabled = view.isDrawingCacheEnabled();
        boolean willNotCache = view.willNotCacheDrawing();
        view.setDrawingCacheEnabled(true);
        view.setWillNotCacheDrawing(false);

        // When no cache bitmap comes back, the view is measured with UNSPECIFIED specs so it takes
        // the size it wants. It is then laid out at the origin and the cache is built again.
        Bitmap viewBitmap = view.getDrawingCache();
        Bitmap resultBitmap = null;
        if (viewBitmap != null) {
            // The cache bitmap is copied because destroyDrawingCache below releases it. The
            // returned copy stays usable after that.
            resultBitmap = drawToBitmap(viewBitmap);
        } else {
            // 重复构建一次
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();

            viewBitmap = view.getDrawingCache();
            if (viewBitmap != null) {
                resultBitmap = drawToBitmap(viewBitmap);
            }
        }

        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheEnabled(drawingCacheEnabled);
        return resultBitmap;
    }
	
    /**
     * Drawing the source bitmap on another canvas that with argb config.
     */
    private static Bitmap drawToBitmap(Bitmap sourceBitmap) {
        // ARGB_4444 keeps 4 bits per channel, so colours are quantised and the copy uses half the
        // memory of ARGB_8888.
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return resultBitmap;
    }
}
