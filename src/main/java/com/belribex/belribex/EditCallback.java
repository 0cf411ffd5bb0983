package com.belribex.belribex;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Pair;

import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StyleTextLayer;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.DrawableTouchSticker;
import com.belribex.belribex.view.StyleTextElement;

import java.util.List;

/**
 * Host callbacks invoked from StickerEditor's runnables. RenderEvent and ElementEditTask post
 * some of these calls through runOnUiThread.
 */
public interface EditCallback {

  void showBitmap(Bitmap bitmap);

  void setPreviewBitmap(Bitmap bitmap);

  void applyLayerChange(String key, boolean restoreSelection, BaseSticker selected);

  void applyTransform(Pair<String, Matrix> transform);

  void requestRender();

  Bitmap loadBitmap(String path);

  /**
   * ElementEditTask requires this to be true before duplicating a text layer of the given size.
   */
  boolean isInsideCanvas(float width, float height);

  void updateStyleText(StyleTextElement element, StyleTextLayer layer, boolean replaceBitmap);

  void clearSelection();

  void selectLayer(BaseSticker sticker);

  void refreshEditor(boolean restoreSelection, boolean reload, boolean preserveSelection);

  /**
   * Called before a background change and before a framebuffer readout, so pending edits are
   * committed first.
   */
  void commitEdit();

  List<List<DrawableTouchSticker>> getLayerGroups();

  void replaceBitmap(Bitmap bitmap);

  void setViewport(int[] values);

  void updateLayerPath(ProjectTemplate project, String targetKey, String imagePath);

  /**
   * ElementEditTask requires this to be true for a sticker's path before duplicating that
   * sticker.
   */
  boolean hasLayer(String path);

  void updateHistoryState(int lastIndex, int currentIndex);

  void notifyChanged();

  String getCurrentPath();

  String getCurrentKey();

  void onElementSelected(String key);

  float[] getClearColor();

  void saveLayerBitmap(ProjectTemplate project, String path, Bitmap bitmap);

  /** A GL task has started; the host shows its busy state until onTaskEnd. */
  void onTaskStart();

  void onTaskEnd();

  /** applyProject has rendered the new project. */
  void onRenderFinished();

  /** ResetEvent bakes an edit into the texture between these two calls. */
  void beginSnapshot();

  void endSnapshot();
}
