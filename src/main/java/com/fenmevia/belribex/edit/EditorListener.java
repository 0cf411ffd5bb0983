/*
 * Bridges the edit panels to a StickerEditor. Most callbacks do nothing when the editor is null.
 * Otherwise they either call the editor directly or queue an event object built from the editor
 * onto its glEngine, and follow-up work is posted back to the main thread through mainHandler. Two
 * effect slots are kept here and always sent together in ApplyFilterEvent: currentSticker, a LUT
 * resource, and currentFilter, blur-option params. filterMap records whether adjustments were
 * pushed since the last confirm, which decides how onConfirm restores the editor. Filter payloads
 * are written once to files in the cached filter directory, named by id plus a suffix, and reused
 * while those files exist.
 */
package com.fenmevia.belribex.edit;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.fenmevia.belribex.edit.adapter.BlurAdapter;
import com.fenmevia.belribex.edit.entity.BackgroundBean;
import com.fenmevia.belribex.edit.entity.FilterItem;
import com.fenmevia.belribex.edit.panel.BackgroundFragment;
import com.fenmevia.belribex.edit.panel.FilterAdjustFragment;
import com.fenmevia.belribex.edit.panel.FilterAdjustFragment2;
import com.fenmevia.belribex.edit.panel.IntensityPanelFragment;
import com.fenmevia.belribex.edit.panel.RotateCropFragment;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.util.FileUtils;
import com.belribex.adjust.ExtraData;
import com.belribex.belribex.StickerEditor;
import com.belribex.belribex.data.AdjustParams;
import com.belribex.belribex.model.BackgroundResource;
import com.belribex.belribex.model.LutResource;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.util.ProjectBuilder;
import com.belribex.belribex.view.EraserView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditorListener
   implements IntensityPanelFragment.IntensityListener,
              BackgroundFragment.PanelListener,
              RotateCropFragment.OnCropBitmapListener, 
              FilterAdjustFragment.FilterAdjustListener, 
              FilterAdjustFragment2.FilterAdjustListener {
   
   /**
    * Set once by the constructor; the null checks throughout make a null editor turn the callbacks
    * into no-ops.
    */
   StickerEditor editor;
   /**
    * Bound to the main looper, so runnables passed to GL-queue events can post editor and mask
    * calls back to the main thread.
    */
   Handler mainHandler = new Handler(Looper.getMainLooper());

   public EditorListener(StickerEditor editor) {
      this.editor = editor;
   }

   @Override
   public void onBitmapReady(Bitmap bitmap) {
      if (editor != null) {
         editor.applyPhotoBitmap(bitmap);
      }
   }
   
   @Override
   public void onStart() {
      if (editor != null) {
         editor.beginSnapshotEdit();
      }
   }

   @Override
   public void onReset() {
      if (editor != null) {
         // Re-enables the mask border, icons and sticker switching before releasing bitmaps and
         // restoring the snapshot; onConfirm runs the same sequence after its reset event.
         editor.maskController.setShowBorderAndIcon(true);
         editor.maskController.setCanChangeSticker(true);
         editor.releaseBitmaps();
         editor.restoreAfterSnapshot();
      }
   }

   @Override
   public void onConfirm() {
      if (editor != null) {
         // A null filterMap means no adjustment was pushed since the last confirm, so only the
         // snapshot is restored; otherwise the adjustments are cleared and a reset event is queued
         // first.
         if (filterMap == null) {
            editor.restoreAfterSnapshot();
         } else {
            // Nulled before queuing, so a repeated confirm takes the plain restore path.
            filterMap = null;
            if (editor.filters != null) {
               editor.filters.clear();
            }
            // The runnable handed to ResetEvent does no editor work itself; it posts the mask and
            // bitmap cleanup to the main thread through mainHandler.
            editor.glEngine.queueEvent(editor.new ResetEvent(new Runnable() {
               @Override
               public void run() {
                  mainHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        // Rechecked because the field is read again when the posted runnable
                        // finally runs.
                        if (editor != null) {
                           editor.maskController.setShowBorderAndIcon(true);
                           editor.maskController.setCanChangeSticker(true);
                           editor.releaseBitmaps();
                           editor.restoreAfterSnapshot();
                        }
                     }
                  });
               }
            }), true);
         }
      }
   }
   
   /**
    * Last map sent by onEffectsChanged; non-null only from an adjustment until the next confirm,
    * where it picks the reset path.
    */
   private HashMap<String, AdjustParams> filterMap;

   /** Applies the given adjustment values to the editor. */
   @Override
   public void onEffectsChanged(HashMap<String, AdjustParams> adjust) {
      filterMap = adjust;
      if (editor != null) {
         // The same map object is stored on the editor, so clearing editor.filters later also
         // empties any map this field still references.
         editor.filters = adjust;
         editor.glEngine.queueEvent(editor.new ApplyAdjustmentsTask(adjust), true);
      }
   }

   /**
    * Only read in this class; while false, onAttached shows the none item only when the editor
    * reports a photo size.
    */
   boolean isFirstRun = false;
   
   /** Syncs the background panel with the editor's current background. */
   @Override
   public void onAttached(BackgroundFragment fragment) {
      if (editor != null) {
         // used drives both the none item and the size selection: when it is false, the snapshot's
         // proportion is selected whatever isAlreadyUseProportion returns; when true, that flag
         // decides.
         boolean used = isFirstRun || editor.getPhotoSize() != null;
         fragment.setShowNoneItem(used);
         BackgroundResource res = editor.snapshotBackground();
         if (res != null) {
            fragment.selectImageSize(!used || res.isAlreadyUseProportion(), res.getProportionX(), res.getProportionY());
            // Three cases: a custom color is carried over as pendingColor; an image background
            // with an id is reselected without notifying; a default color, or an image without an
            // id, clears both the color and the background selection.
            if (!res.isUseDefaultBgColor()) {
               if (res.isUseBgColor()) {
                  fragment.pendingColor = res.getColor();
               } else {
                  String id = res.getId();
                  fragment.pendingColor = 0;
                  if (id != null) {
                     fragment.selectBackgroundById(id, false);
                  } else {
                     fragment.selectColor(-1, -1, false);
                     fragment.backgroundAdapter.selectBackground(null, false, true);
                  }
               }
            } else {
               fragment.selectColor(-1, -1, false);
               fragment.backgroundAdapter.selectBackground(null, false, true);
            }
            // The temporary key is stored on the editor before the snapshot event is queued, and
            // the render event is queued after it, so it follows the snapshot in queue order.
            editor.snapshotKey = "snapshot_key_temp";
            editor.glEngine.queueEvent(editor.new SnapshotEvent(false, "snapshot_key_temp"), true);
            editor.glEngine.queueEvent(editor.new RenderEvent(), false);
         } else {
            fragment.resetSelection();
         }
      }
   }

   @Override
   public void onEnabledChanged(boolean newEnabled) {
      if (editor != null) {
         // The flag is passed to finishEdit; the change flag and bitmaps are then reset whatever
         // its value.
         editor.finishEdit(newEnabled);
         editor.hasChanges = false;
         editor.releaseBitmaps();
      }
   }

   @Override
   public void onShowRequested() {
      if (editor != null) {
         // The clear event is queued only when a working project exists; the change flag and
         // bitmaps are reset either way.
         if (editor.workingProject != null) {
            editor.glEngine.queueEvent(editor.new ClearProjectEvent(), true);
         }
         editor.hasChanges = false;
         editor.releaseBitmaps();
      }
   }

   @Override
   public void onBitmapReady(BackgroundBean item, Bitmap bitmap, Point imageSize, String lastColorHex) {
      if (editor != null) {
         // A non-positive width or height means no proportion was chosen: (0, 0) sets
         // alreadyUseProportion to false, while (3, 4) sets it to true.
         boolean useBgColor = imageSize.x <= 0 || imageSize.y <= 0;
         List<String> categoryIds = new ArrayList<>();
         // The new resource carries a single category id, the chosen item's, together with the
         // last color hex.
         categoryIds.add(item.getCategoryId());
         BackgroundResource res = new BackgroundResource(lastColorHex, categoryIds);
         res.setProportionX(imageSize.x);
         res.setProportionY(imageSize.y);
         res.setAlreadyUseProportion(!useBgColor);

         editor.glEngine.queueEvent(editor.new AddStickerEvent(res, bitmap), true);
      }
   }

   @Override
   public void onDeselected() {
      if (editor != null) {
         editor.fitBackgroundToPhoto();
      }
   }

   // background panel

   @Override
   public void onPointChanged(Point imageSize) {
      if (editor != null) {
         // Same proportion rule as onBitmapReady, but with no color or category, and applied on
         // the editor directly instead of through the GL queue.
         boolean useBgColor = imageSize.x <= 0 || imageSize.y <= 0;
         BackgroundResource res = new BackgroundResource(null, null);
         res.setProportionX(imageSize.x);
         res.setProportionY(imageSize.y);
         res.setAlreadyUseProportion(!useBgColor);
         editor.applyBackground(res);
      }
   }

   @Override
   public void onSelectionChanged(int selection, Point imageSize) {
      if (editor != null) {
         boolean useBgColor = imageSize.x <= 0 || imageSize.y <= 0;
         BackgroundResource res = new BackgroundResource(null, null);
         res.setProportionX(imageSize.x);
         res.setProportionY(imageSize.y);
         res.setAlreadyUseProportion(!useBgColor);
         // Unlike onPointChanged, the proportion is queued together with the selection index.
         editor.glEngine.queueEvent(editor.new SetSelectionEvent(res, selection), true);
      }
   }

   /**
    * The two effect slots sent together in every ApplyFilterEvent; replacing or clearing one
    * leaves the other as it was.
    */
   private LutResource currentSticker = null;
   private AdjustParams currentFilter = null;

   /**
    * Clears only the blur-option slot and re-sends the LUT slot unchanged.
    */
   public void onBlurCleared() {
      if (editor != null) {
         currentFilter = null;
         if (editor != null) {
            this.editor.glEngine.queueEvent(this.editor.new ApplyFilterEvent(currentSticker, currentFilter), true);
         }
      }
   }

   @Override
   public void onMaskPanelShown() {
      if (editor != null) {
         editor.beginEdit();
      }
   }

   @Override
   public void onMaskPanelHidden() {
      if (editor != null) {
         editor.updateEraserVisibility(false, false);
      }
   }

   @Override
   public void onPreviousClicked() {
      if (editor != null) {
         // step back one entry in the eraser history
         if(this.editor.eraserMode || this.editor.editingSticker) {
            EraserView view = this.editor.eraserView;
            // undoIndex stays within 0 to strokes.size(): stepping back stops at 0. With 5
            // strokes, index 3 becomes 2, and applyStrokes is then called for the new index.
            if (view.undoIndex > 0) {
               view.undoIndex--;
               view.applyStrokes();
            }
         } else {
            EraserView view = this.editor.stickerEraserView;
            if (view.undoIndex > 0) {
               view.undoIndex--;
               view.applyStrokes();
            }
         }
      }
   }

   @Override
   public void onNextClicked() {
      if (editor != null) {
         // step forward one entry in the eraser history
         if(this.editor.eraserMode || this.editor.editingSticker) {
            EraserView view = this.editor.eraserView;
            // Stepping forward stops at strokes.size(): with 5 strokes, an index of 5 is left
            // unchanged and applyStrokes is not called.
            if (view.undoIndex < view.strokes.size()) {
               view.undoIndex++;
               view.applyStrokes();
            }
         } else {
            EraserView view = this.editor.stickerEraserView;
            if (view.undoIndex < view.strokes.size()) {
               view.undoIndex++;
               view.applyStrokes();
            }
         }
      }
   }

   @Override
   public void onBrightnessChanged(float proportion) {
      if (editor != null) {
         // The proportion is truncated toward zero to an int stroke width, so 12.9 becomes 12.
         this.editor.setStrokeWidth((int)proportion);
      }
   }

   @Override
   public void onPaused() {
      if (editor != null) {
         // Both slots are emptied and the empty pair is queued; the snapshot is then restored
         // directly, without waiting for the queued event.
         currentSticker = null;
         currentFilter = null;
         if (editor != null) {
            editor.glEngine.queueEvent(editor.new ApplyFilterEvent(currentSticker, currentFilter), true);
         }
         editor.restoreAfterSnapshot();
      }
   }

   @Override
   public void onNoEffectSelected() {
      if (editor != null) {
         // A reset is queued only when an effect slot is set, and its runnable posts the restore
         // to the main thread; with no effect set, the snapshot is restored at once.
         if (currentSticker != null || currentFilter != null) {
            currentSticker = null;
            currentFilter = null;
            if (this.editor.filters != null) {
               this.editor.filters.clear();
            }
            this.editor.glEngine.queueEvent(this.editor.new ResetEvent(new Runnable() {
               @Override
               public void run() {
                  mainHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        editor.restoreAfterSnapshot();
                     }
                  });
               }
            }), true);
         } else {
            editor.restoreAfterSnapshot();
         }
      }
   }

   @Override
   public void onEffectChanged(BlurAdapter.BlurOption option) {
      if (editor != null) {
         AdjustParams params = null;
         // The blur_origin key maps to null params, which clears the blur slot; any other key
         // becomes params carrying the option's intensity times 8, so 3 gives 24.
         if (!option.key.equals("blur_origin")) {
            params = new AdjustParams();
            params.setId(option.key);
            params.setIntensity(option.intensity * 8);
         }
         this.currentFilter = params;
         if (editor != null) {
            this.editor.glEngine.queueEvent(this.editor.new ApplyFilterEvent(currentSticker, currentFilter), true);
         }
      }
   }

   @Override
   public void onFilterChanged(final FilterAdjustFragment2 panel, final FilterItem resource, final ExtraData extra,
                               final String id, final boolean isUseSeekBar) {
      if (editor == null)
         return;
      // A null extra clears the global filter and skips everything else.
      if(extra == null) {
         this.editor.clearGlobalFilter();
         return;
      }
      // Without the seek bar, only the intensity of an existing global filter is queued; no files
      // are written and no LUT resource is built.
      if(!isUseSeekBar) {
         if (editor.project.getGlobalFilter() != null) {
            editor.glEngine.queueEvent(editor.new IntensityEvent(extra.ratio), true);
         }
         return;
      }
      // Loading is shown only for a PhotoEditActivity, the only type dismissLoading acts on.
      if(panel.getActivity() instanceof PhotoEditActivity)
         ((PhotoEditActivity)panel.getActivity()).showLoading();
      // File writes and the LUT task run on a new thread; each return path, both write failures
      // and normal completion, calls dismissLoading.
      new Thread(new Runnable() {
         @Override
         public void run() {
            List<String> categoryIds = new ArrayList<>();
            categoryIds.add(resource.getCategoryId());
            LutResource res = new LutResource(categoryIds);
            res.setId("" + id);
            res.setIntensity(extra.ratio);

            File cacheDir = CacheDirs.cachedFilterDir(panel.getActivity());

            if (extra.payload != null) {
               // Files are cached per id with a suffix: id abc gives abclut here and abcblend
               // below. An existing file is reused without rewriting, so a given id's bytes are
               // written at most once.
               String fname = id + "lut";
               String path = cacheDir.getAbsolutePath() + File.separator + fname;
               File lutFile = new File(path);
               if (!lutFile.exists()) {
                  try {
                     FileUtils.writeBytesToFile(extra.payload, path);
                  } catch (IOException e) {
                     dismissLoading(panel.getActivity());
                     return;
                  }
               }
               res.setLutPath(path);
               res.setHasLut(true);
            } else {
               res.setHasLut(false);
            }
            if (extra.thumbnail != null) {
               String fname = id + "blend";
               String path = cacheDir.getAbsolutePath() + File.separator + fname;
               File lutFile = new File(path);
               if (!lutFile.exists()) {
                  try {
                     FileUtils.writeBytesToFile(extra.thumbnail, path);
                  } catch (IOException e) {
                     dismissLoading(panel.getActivity());
                     return;
                  }
               }
               res.setBlendPath(path);
               res.setHasBlend(true);
               // The blend mode and fill type come from names mapped by toBlendMode and
               // toScaleType, where unknown names give 0.
               res.setBlendMode(toBlendMode(extra.sourceName));
               res.setBlendFillType(toScaleType(extra.targetName));
            } else {
               res.setHasBlend(false);
            }
            // ApplyLutTask is run directly on this thread rather than queued on glEngine, and
            // loading is dismissed after it returns.
            editor.new ApplyLutTask(res).run();
            dismissLoading(panel.getActivity());
         }
      }).start();
   }

   /**
    * Posts to the UI thread, and dismisses the dialog only for a PhotoEditActivity that is not
    * finishing and whose dialog exists and is showing.
    */
   private void dismissLoading(final FragmentActivity activity) {
      if (activity instanceof PhotoEditActivity) {
         activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               PhotoEditActivity editActivity = (PhotoEditActivity) activity;
               if (!editActivity.isFinishing() && editActivity.getLoadingDialog() != null
                     && editActivity.getLoadingDialog().isShowing()) {
                  editActivity.getLoadingDialog().dismiss();
               }
            }
         });
      }
   }

   /**
    * Maps fitXY, fitCenter, fitTop and fitBottom to 1 through 4, and any other name to 0; a switch
    * on a null String throws NullPointerException.
    */
   static int toScaleType(String name) {
      switch (name) {
         case "fitXY": {
            return 1;
         }
         case "fitCenter": {
            return 2;
         }
         case "fitTop": {
            return 3;
         }
         case "fitBottom": {
            return 4;
         }
         default: {
            return 0;
         }
      }
   }

   /**
    * Each literal is compared with equals, so a null name falls through to 0 like any unknown one;
    * known names map to 1 through 27 in the listed order, so overlay gives 13.
    */
   static int toBlendMode(String name) {
      if ("normal".equals(name))
         return 1;
      if ("dissolve".equals(name))
         return 2;
      if ("darken".equals(name))
         return 3;
      if ("multiply".equals(name))
         return 4;
      if ("colorburn".equals(name))
         return 5;
      if ("linearburn".equals(name))
         return 6;
      if ("darkercolor".equals(name))
         return 7;
      if ("lighten".equals(name))
         return 8;
      if ("screen".equals(name))
         return 9;
      if ("colordodge".equals(name))
         return 10;
      if ("lineardodge".equals(name))
         return 11;
      if ("lightercolor".equals(name))
         return 12;
      if ("overlay".equals(name))
         return 13;
      if ("softlight".equals(name))
         return 14;
      if ("hardlight".equals(name))
         return 15;
      if ("vividlight".equals(name))
         return 16;
      if ("linearlight".equals(name))
         return 17;
      if ("pinlight".equals(name))
         return 18;
      if ("hardmix".equals(name))
         return 19;
      if ("difference".equals(name))
         return 20;
      if ("exclusion".equals(name))
         return 21;
      if ("subtract".equals(name))
         return 22;
      if ("divide".equals(name))
         return 23;
      if ("hue".equals(name))
         return 24;
      if ("saturation".equals(name))
         return 25;
      if ("color".equals(name))
         return 26;
      if ("luminosity".equals(name))
         return 27;
      return 0;
   }

   @Override
   public void onFilterReset(FilterAdjustFragment2 fragment) {
      if (editor != null) {
         // Selects the snapshot's global filter id and intensity, or the empty id with intensity 0
         // when the snapshot has none.
         LutResource res = editor.snapshotGlobalFilter();
         if (res != null) {
            fragment.selectFilter(res.getId(), res.getIntensity());
         } else {
            fragment.selectFilter("", 0);
         }
      }
   }

   @Override
   public void onFilterApplied(FilterAdjustFragment panel, ExtraData extra, String id) {
      // store currentSticker
      if (editor != null) {
         // A null extra leaves res null, so currentSticker is cleared while currentFilter is kept.
         LutResource res = null;
         if (extra != null) {
            // Same file caching as onFilterChanged, but it runs on the calling thread with no
            // category ids and no loading dialog; a failed write returns before currentSticker
            // changes.
            res = new LutResource((List<String>) null);
            res.setId("" + id);
            res.setIntensity(extra.ratio);

            File cacheDir = CacheDirs.cachedFilterDir(panel.getActivity());

            if (extra.payload != null) {
               String fname = id + "lut";
               String path = cacheDir.getAbsolutePath() + File.separator + fname;
               File lutFile = new File(path);
               if (!lutFile.exists()) {
                  try {
                     FileUtils.writeBytesToFile(extra.payload, path);
                  } catch (IOException e) {
                     return;
                  }
               }
               res.setLutPath(path);
               res.setHasLut(true);
            } else {
               res.setHasLut(false);
            }
            if (extra.thumbnail != null) {
               String fname = id + "blend";
               String path = cacheDir.getAbsolutePath() + File.separator + fname;
               File lutFile = new File(path);
               if (!lutFile.exists()) {
                  try {
                     FileUtils.writeBytesToFile(extra.thumbnail, path);
                  } catch (IOException e) {
                     return;
                  }
               }
               res.setBlendPath(path);
               res.setHasBlend(true);
               res.setBlendMode(toBlendMode(extra.sourceName));
               res.setBlendFillType(toScaleType(extra.targetName));
            } else {
               res.setHasBlend(false);
            }
         }
         currentSticker = res;

         if (editor != null) {
            editor.glEngine.queueEvent(editor.new ApplyFilterEvent(currentSticker, currentFilter), true);
         }
      }
   }

   @Override
   public void onResumed() {
      if (editor != null) {
         // The current project is pushed to history as a template with the app version, and -1 as
         // the second argument, before the working project is dropped and the mask controls are
         // re-enabled.
         editor.pushHistory(
            new ProjectTemplate(editor.project,
               ProjectBuilder.getAppVersion(editor.activity)
            ), -1);
         
         editor.workingProject = null;
         editor.maskController.setShowBorderAndIcon(true);
         editor.maskController.setCanChangeSticker(true);
         editor.maskController.invalidate();
         editor.releaseBitmaps();
      }
   }

   @Override
   public void onFragmentResumed() {
      // Runs the same history push and cleanup as onResumed.
      onResumed();
   }

   @Override
   public void onReset(FilterAdjustFragment panel) {
      if (editor != null) {
         // Titles are compared as strings: "1" resets bounds with true; "2" first hides the eraser
         // and unlocks the mask, then resets with false; any other title does nothing.
         if ("1".equals(panel.title)) {
            editor.resetBounds(true);
         } else {
            if ("2".equals(panel.title)) {
               editor.updateEraserVisibility(false, false);
               editor.maskController.setLocked(false);
               editor.resetBounds(false);
            }
         }
      }
   }

   @Override
   public void onFragmentPaused() {
      if (editor != null) {
         // As in onShowRequested, a GL event is queued only when a working project exists, here to
         // clear the filter; the mask controls and bitmaps are reset in every case.
         if (editor.workingProject != null) {
            editor.glEngine.queueEvent(editor.new ClearFilterEvent(), true);
         }
         editor.maskController.setShowBorderAndIcon(true);
         editor.maskController.setCanChangeSticker(true);
         editor.maskController.invalidate();
         editor.releaseBitmaps();
      }
   }
}
