/*
 * Lets the user position a photo behind a fixed crop frame and returns the cropped image to the
 * caller. start launches it for a result with request code 100, passing the image path and a
 * frame-shape code. onCreate records the screen size, then initView binds the views and toolbar
 * before initData sizes the frame through applyRatio and loads a downsampled bitmap into the
 * CropPhotoView. Tapping the confirm text runs saveCroppedPhoto, which renders the bitmap through
 * the view's image matrix and has cropBitmap cut out the region under the frame. It then writes
 * the result as a JPEG to the user image cache directory and returns the path in the result
 * intent.
 */
package com.fenmevia.belribex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.util.BitmapUtils;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.util.ToolbarHelper;
import com.fenmevia.belribex.widget.CropPhotoView;
import com.fenmevia.belribex.widget.ToastHelper;
import com.belribex.commons.ResourceIds;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.belribex.util.FileCopier;

import java.io.File;
import java.io.IOException;

/**
 * 裁剪图片
 */

public class CropPhotoActivity extends BaseActivity {
  private static final String TAG = CropPhotoActivity.class.getSimpleName();
  private CropPhotoView cropPhotoView;
  private String picPath;
  private View cropFrame;
  private View cropBorder;
  /**
   * Screen width in pixels from onCreate; initData uses it to choose the decode sample size.
   */
  private int displayWidth;
  private int displayHeight;
  
  /**
   * Opens with the square frame (ratio 0).
   */
  public static void start(Activity activity,String picPath){
    start(activity, picPath, 0);
  }

  /**
   * @param ratio crop frame shape: 0 square, 1 portrait 3:4, 2 landscape
   */
  public static void start( Activity activity,String picPath,int ratio){
    // The caller reads the new file path from the "picPath" extra of the result intent for request
    // code 100.
    Intent intent = new Intent(activity,CropPhotoActivity.class);
    intent.putExtra("picPath", picPath);
    intent.putExtra("ratio", ratio);
    activity.startActivityForResult(intent, 100);
    // Slide-in animation; onBackPressed plays the matching slide-out.
    activity.overridePendingTransition(ResourceIds.AnimIds.push_in_from_bottom, ResourceIds.AnimIds.push_in_from_top);
  }
  
  @Override
  public void onCreate( Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a8);
    DisplayMetrics dm = getResources().getDisplayMetrics();
    displayWidth = dm.widthPixels;
    displayHeight = dm.heightPixels;
    // initView must run first, because initData calls applyRatio, which resizes the cropFrame and
    // cropBorder views that initView looks up.
    initView();
    initData();
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(ResourceIds.AnimIds.push_out_from_bottom, ResourceIds.AnimIds.push_out_from_top);
  }
  
  @Override public final void initView() {
    shouldAnimate = false;
    transitionType = 0;
    cropPhotoView = (CropPhotoView) findViewById(R.id.ni);
    cropFrame = findViewById(R.id.a7x);
    cropBorder = findViewById(R.id.ng);
    DrawableBuilder frameBackground = new DrawableBuilder();
    // Transparent fill, so only the dark outline is drawn over the photo.
    frameBackground.solidColor = 0;
    frameBackground.gradientColors = null;
    // Converts 3.8 dp to pixels, rounding to nearest: at density 3 this gives 11.4 + 0.5, so 11
    // px. The corner radius works the same way, with 4.8 dp giving 14 px.
    frameBackground.strokeWidth = (int) (getResources().getDisplayMetrics().density * 3.8f + 0.5f);
    frameBackground.strokeColor = 0xff1d1d1f;
    frameBackground.cornerRadius = (int) (getResources().getDisplayMetrics().density * 4.8f + 0.5f);
    GradientDrawable drawable = frameBackground.build();
    // setBackground exists only from API 16; older versions use setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      cropFrame.setBackground(drawable);
    } else {
      cropFrame.setBackgroundDrawable(drawable);
    }
    
    View layoutToolbar = findViewById(R.id.p6);
    ToolbarHelper.Companion.setTitle(layoutToolbar, "裁剪图片");
    ImageView ivLeft = (ImageView) layoutToolbar.findViewById(R.id.ky);
    ivLeft.setImageResource(R.drawable.vv);
    ivLeft.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            onBackPressed();
          }
        });
    // The confirm text runs the crop-and-save path, while the left icon backs out with no result.
    ToolbarHelper.Companion.setRightText(layoutToolbar, "确定", 0xff000000)
        .setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            saveCroppedPhoto();
          }
        });
  }
  
  @Override public final void initData() {
    // Sizes the frame before loading the image; if the extra is missing, the square shape is used.
    applyRatio(getIntent().getIntExtra("ratio", 0));
    picPath = getIntent().getStringExtra("picPath");
    if (picPath != null) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first pass reads only the dimensions into options and allocates no pixels.
      options.inJustDecodeBounds = true;
      Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
      // Integer division of image width by screen width. A 4000 px photo on a 1080 px screen gives
      // 3, which the decoder rounds down to a power of two (2). An image narrower than the screen
      // gives 0, which the decoder treats as 1, so no downsampling.
      options.inSampleSize = options.outWidth / displayWidth;
      options.inJustDecodeBounds = false;
      bitmap = BitmapFactory.decodeFile(picPath, options);
      if (bitmap != null) {
        // If decoding fails, nothing is set.
        cropPhotoView.setPhotoBitmap(bitmap);
      }
    }
  }
  
  private void saveCroppedPhoto() {
    // Ignores taps while the view's animator is running or when canCrop returns false.
    if (!cropPhotoView.animator.isRunning()) {
      if (cropPhotoView.canCrop()) {
        Bitmap src = cropPhotoView.getPhotoBitmap();
        Matrix matrix = cropPhotoView.getImageMatrix();
        if (src != null && matrix != null) {
          // Applies the view's image matrix with filtering, so the bitmap has the scale and
          // orientation the matrix gives it on screen.
          Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
          bitmap = cropBitmap(bitmap);
          if (bitmap != null) {
            String path = CacheDirs.userImgDir(this).getAbsolutePath();
            try {
              // Clears the whole user image directory first, so only the newest crop is kept. A
              // failed delete is ignored, and mkdirs recreates the folder.
              FileCopier.deleteDirectory(path);
            } catch (IOException e){
            }
            new File(path).mkdirs();
            // A timestamped name gives each crop its own path.
            String picPath = path + "/crop_" +System.currentTimeMillis()+".jpg";
            BitmapUtils.saveBitmap(bitmap, picPath, Bitmap.CompressFormat.JPEG);
            // The file's existence is the only success check after saveBitmap.
            if(new File(picPath).exists()){
              Intent intent = getIntent();
              // Reuses the launching intent, so the result carries the original extras with
              // "picPath" replaced by the new file.
              intent.putExtra("picPath",picPath);
              setResult(RESULT_OK,intent);
              finish();
            }else {
              // When no file was written, a toast is shown and the screen stays open.
              String message = getString(R.string.lt);
              ToastHelper toastHelper = new ToastHelper();
              toastHelper.toast = Toast.makeText(this, message, 1500);
              if (toastHelper.toast != null) {
                toastHelper.toast.show();
              }
            }
            
          }
        }
      }
    }
  }
  
  /**
   * Turns the frame's position into coordinates relative to the rect from getLTRB and cuts that
   * region out of the matrix-applied bitmap. It clamps the region so it does not pass the right or
   * bottom edge.
   */
  private Bitmap cropBitmap(Bitmap bitmap){
    RectF ltrb = cropPhotoView.getLTRB();
    
    int left = (int)(cropFrame.getLeft() - ltrb.left);
    int top = (int)(cropFrame.getTop() - ltrb.top);
    // This reduces to the frame's right minus its left, e.g. a frame from 40 to 961 px gives a
    // width of 921.
    int width = cropPhotoView.getWidth() - cropFrame.getLeft() - (cropPhotoView.getWidth() - cropFrame.getRight());
    int height = cropFrame.getBottom()-cropFrame.getTop() ;
    
    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();
    // If the crop runs past the right edge, it slides left to end at the edge: bitmap 1000, width
    // 921 and left 120 make left 79. If the bitmap is narrower than the crop, its full width is
    // taken from 0.
    if (left + width > bitmap.getWidth()){
      if(bitmapWidth > width){
        left = bitmapWidth - width;
      }else {
        left = 0;
        width = bitmapWidth;
      }
    }
    // The same clamping, applied vertically.
    if(top + height > bitmapHeight){
      if (bitmapHeight>height){
        top = bitmapHeight -height;
      }else {
        top = 0;
        height = bitmapHeight;
      }
    }
    return Bitmap.createBitmap(bitmap,left,top,width,height);
  }
  
  /**
   * Chooses the frame height and top margin in dp for a shape code and applies them, with a fixed
   * 307 dp width, to the frame and its inner border. It then passes the dp values to the crop
   * view.
   */
  private void applyRatio(int ratio){
    int marginTopDP;
    // The default works out to 307, so the frame is square and sits 74 dp from the top.
    int heightDP = 554-74-173;
    switch (ratio) {
      // Portrait: 307 x 409 dp, close to 3:4, placed 21 dp from the top.
      case 1:
        heightDP = 430 - 21;
        marginTopDP = 21;
        break;
      // Landscape: 307 x 173 dp, placed 133 dp from the top.
      case 2:
        heightDP = 306 - 133;
        marginTopDP = 133;
        break;
      default:
        marginTopDP = 74;
    }

    ConstraintLayout.LayoutParams paramsFrame = (ConstraintLayout.LayoutParams) cropFrame.getLayoutParams();
    // Each dp value is converted to pixels with round-to-nearest, e.g. 307 dp at density 2 is 614
    // px.
    paramsFrame.width = (int) (307 * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
    paramsFrame.height = (int) (heightDP * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
    paramsFrame.topMargin = (int) (marginTopDP * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
    cropFrame.setLayoutParams(paramsFrame);

    ConstraintLayout.LayoutParams paramsBorder = (ConstraintLayout.LayoutParams) cropBorder.getLayoutParams();
    // The border is 4 dp narrower and shorter than the frame and 2 dp lower, so its top edge sits
    // 2 dp inside the frame's.
    paramsBorder.width =
            (int) (307 * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f)
                    - (int) (4 * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
    paramsBorder.height =
            (int) (heightDP * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f)
                    - (int) (4 * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
    paramsBorder.topMargin =
            (int) (marginTopDP * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f)
                    + (int) (2 * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
    cropBorder.setLayoutParams(paramsBorder);
    
    // The crop view receives dp values, not pixels.
    cropPhotoView.setCropWindowWidth(307);
    cropPhotoView.setCropWindowHeight(heightDP);
    cropPhotoView.setCropWindowMarginTop(marginTopDP);
    
    // The main-thread Handler runs the view's OnDelayRunnable 200 ms later, after onCreate has
    // returned and these layout changes have been requested.
    new Handler().postDelayed(cropPhotoView.new OnDelayRunnable(),200);
  }
}
