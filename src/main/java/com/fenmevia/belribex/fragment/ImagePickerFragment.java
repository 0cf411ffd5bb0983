/*
 * Lets the user pick images from device albums, shown as a folder list and a three-column photo
 * grid. onCreateView finds the views in onViewClick, then initView reads the arguments and wires
 * the buttons and adapters. onResume and onHiddenChanged ask for storage permission; when both
 * permissions are granted, startMediaScan loads the folders, and onFoldersLoaded fills the folder
 * list and shows the first album. Type 1 returns one photo per tap and puts a camera slot at grid
 * position 0. Type 2 collects up to maxCount paths and returns them through the done button.
 * Results, cancels and camera taps go to the public listener fields or to a child RecordFragment.
 */
package com.fenmevia.belribex.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.adapter.CoverAdapter;
import com.fenmevia.belribex.adapter.ImageSelectAdapter;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.util.GridSpacingDecoration;
import com.fenmevia.belribex.util.PermissionPrefs;
import com.fenmevia.belribex.widget.PermissionDialog;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.base.PermissionHelper;
import com.belribex.commons.model.Album;
import com.belribex.commons.model.Photo;
import com.belribex.commons.util.ImageValidator;
import com.belribex.commons.util.MediaUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * MediaUtils.loadFolders is given this object, and the folders come back through onFoldersLoaded.
 */
public class ImagePickerFragment extends BaseFragment implements MediaUtils.FolderListCallback {
   private ImageView closeButton;
   public CameraClickListener cameraListener;
   private TextView doneButton;
   private CoverAdapter folderAdapter;
   private RecyclerView folderList;
   private TextView folderNameView;
   public ImagePickListener imageListener;
   /**
    * Set as soon as a scan starts. Together with an empty folder list, it decides whether to ask
    * for permission again.
    */
   private boolean loaded;
   /**
    * Time of the last grid tap that was accepted; only accepted taps update it.
    */
   private long lastClickTime;
   private final long clickIntervalMillis;
   /**
    * Defaults to 9 and is replaced from the arguments only in type 2.
    */
   private int maxCount;
   private MediaItem pickerParams;
   /**
    * Created lazily by showPreviewFragment when the camera slot is tapped and no
    * CameraClickListener is set.
    */
   public RecordFragment previewFragment;
   private ImageSelectAdapter photoAdapter;
   private RecyclerView photoList;
   /**
    * In type 2 this is reassigned to the adapter's own selection list, so the done button hands
    * over that same list; before any type-2 tap it is an empty list.
    */
   private List<String> selectedPaths;
   /**
    * 1 means single pick with a camera slot, 2 means multi-select; other values load nothing.
    */
   private int pickType;
   private boolean needsReload;
   private TextView hintView;
   /**
    * Mirrors the folder list's visibility; toggleFolderList and the folder click listener update
    * both together.
    */
   private boolean folderListVisible;

   private AnimationCallback animationCallback;

   public ImagePickerFragment() {
      this.pickType = 1;
      this.maxCount = 9;
      this.loaded = false;
      this.needsReload = false;
      this.selectedPaths = new ArrayList<>();
      this.lastClickTime = 0L;
      this.clickIntervalMillis = 1500L;
      this.folderListVisible = false;
   }

   public static ImagePickerFragment newInstance(MediaItem mediaItem) {
      // A maxCount of 0 stores no selectMaxCount key, so the default of 9 stays in force.
      return newInstanceWithOptions(1, 0, mediaItem);
   }

   public static ImagePickerFragment newInstanceWithOptions(int type, int maxCount, MediaItem mediaItem) {
      ImagePickerFragment imagePickerFragment = new ImagePickerFragment();
      Bundle bundle = new Bundle();
      // initView reads a missing key as 0 and then keeps the default.
      if (maxCount != 0) {
         bundle.putInt("selectMaxCount", maxCount);
      }

      bundle.putInt("type", type);
      if (mediaItem != null) {
         bundle.putParcelable("data", mediaItem);
      }

      imagePickerFragment.setArguments(bundle);
      return imagePickerFragment;
   }

   public static ImagePickerFragment newInstance() {
      // Type 2 with no MediaItem and the default limit.
      return newInstanceWithOptions(2, 0, (MediaItem)null);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.f6, container, false);
      // Makes the first onResume ask for storage permission. onViewClick must run before initView, which
      // uses the views it finds.
      this.needsReload = true;
      this.onViewClick(view);
      this.initView();
      return view;
   }

   @Override
   public final void onResume() {
      super.onResume();
      if (this.needsReload) {
         // folderAdapter is created in initView during onCreateView, so it exists by the time this
         // runs.
         if (!this.loaded || this.folderAdapter.items.isEmpty()) {
            this.requestStoragePermission();
         }
         // Cleared whether or not a request was made, so later resumes do not ask again until the
         // permission dialog's confirm re-arms the flag.
         this.needsReload = false;
      }
   }

   @Override
   public final void onPause() {
      super.onPause();
   }

   @Override
   public final void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      // Becoming visible again retries loading under the same condition as onResume.
      if (!hidden && (!this.loaded || this.folderAdapter.items.isEmpty())) {
         this.requestStoragePermission();
      }
   }

   @Override
   public final void onViewClick(View view) {
      this.closeButton = (ImageView) view.findViewById(R.id.iw);
      this.folderNameView = (TextView) view.findViewById(R.id.a02);
      this.doneButton = (TextView) view.findViewById(R.id.a63);
      this.hintView = (TextView) view.findViewById(R.id.a03);
      this.folderList = (RecyclerView) view.findViewById(R.id.vg);
      // The folders are shown as a vertical list.
      LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      this.folderList.setLayoutManager(layoutManager);
      this.photoList = (RecyclerView) view.findViewById(R.id.w7);
      // The photos are shown as a three-column vertical grid.
      GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
      gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
      this.photoList.setLayoutManager(gridLayoutManager);
   }

   public final void dismissPicker() {
      android.support.v4.app.FragmentActivity activity = getActivity();
      if (activity != null) {
         // commitAllowingStateLoss lets the removal go through even after state is saved, and the
         // slide animations apply to it.
         activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.x, R.anim.a6).remove(this).commitAllowingStateLoss();

         try {
            // Runs the removal at once rather than later. An IllegalStateException from doing so
            // is ignored, and the queued transaction is left to run on its own.
            activity.getSupportFragmentManager().executePendingTransactions();
         } catch (IllegalStateException ignored) {
         }
      }
   }

   @Override
   public final void initView() {
      Bundle bundle = getArguments();
      // The arguments come from newInstanceWithOptions; a fragment built without them would fail
      // on this read.
      this.pickType = bundle.getInt("type");
      this.pickerParams = (MediaItem) bundle.getParcelable("data");
      switch (this.pickType) {
         case 2:
            if (bundle.getInt("selectMaxCount") != 0) {
               this.maxCount = bundle.getInt("selectMaxCount");
            }
            break;
         default:
            break;
      }

      this.folderNameView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            com.growingio.android.sdk.b.g.ʻ(this, v);
            ImagePickerFragment.this.toggleFolderList();
         }
      });

      this.closeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            com.growingio.android.sdk.b.g.ʻ(this, v);
            if (ImagePickerFragment.this.imageListener != null) {
               ImagePickerFragment.this.imageListener.onCancel();
            }
         }
      });

      // Converts 4 sp to pixels and truncates the result. With a scaled density of 2.0, for
      // example, that gives 8 px.
      float imageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4.0F, getContext().getResources().getDisplayMetrics());
      int iMargin = (int)imageMargin;
      int negativeMargin = -iMargin;
      // The top and side padding equal the margin, while the bottom padding is its negative.
      this.photoList.setPadding(iMargin, iMargin, iMargin, negativeMargin);
      GridSpacingDecoration imageItemDecoration = new GridSpacingDecoration(iMargin, iMargin, iMargin, iMargin);
      // Index -1 appends the decoration after any already present.
      this.photoList.addItemDecoration(imageItemDecoration, -1);

      this.folderAdapter = new CoverAdapter(getActivity());
      this.folderList.setAdapter(this.folderAdapter);
      this.photoAdapter = new ImageSelectAdapter(getActivity());
      this.photoList.setAdapter(this.photoAdapter);
      this.doneButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            com.growingio.android.sdk.b.g.ʻ(this, v);
            // The picker is removed before the listener receives the selected paths.
            ImagePickerFragment.this.dismissPicker();
            if (ImagePickerFragment.this.imageListener != null) {
               ImagePickerFragment.this.imageListener.onPhotosPicked(ImagePickerFragment.this.selectedPaths);
            }
         }
      });
   }

   /**
    * Does nothing if the grid is not built yet or the path is not selected; otherwise it refreshes
    * the whole grid.
    */
   public final void removeSelected(String path) {
      if (this.photoAdapter != null) {
         if (this.photoAdapter.selectedPaths.contains(path)) {
            this.photoAdapter.selectedPaths.remove(path);
            this.photoAdapter.notifyDataSetChanged();
         }
      }
   }

   private void toggleFolderList() {
      if (this.folderListVisible) {
         this.folderListVisible = false;
         this.folderList.setVisibility(View.GONE);
      } else {
         this.folderListVisible = true;
         this.folderList.setVisibility(View.VISIBLE);
      }
   }

   private void requestStoragePermission() {
      PermissionHelper permissionHelper = PermissionHelper.from(this);
      // The request code 10002 is stored as a short.
      permissionHelper.requestCode = (short) 10002;
      permissionHelper.permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
      permissionHelper.request(new PermissionHelper.PermissionListener() {
         @Override
         public final void onGranted(List<String> permissions) {
            // Scans only when both storage permissions are in the granted list; a partial grant
            // starts nothing here.
            if (!permissions.isEmpty() && permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE") && permissions.contains("android.permission.READ_EXTERNAL_STORAGE")) {
               ImagePickerFragment.this.startMediaScan();
            }

         }

         @Override
         public final void onDenied(List<Pair<String, Boolean>> permissions) {
            ImagePickerFragment.this.onPermissionResult(permissions);
         }
      });
   }

   /**
    * Collects each permission whose flag is true. If any are flagged, it records this in
    * PermissionPrefs and shows a dialog for the first one; if none are flagged, the picker is
    * cancelled through imageListener.
    */
   private void onPermissionResult(List<Pair<String, Boolean>> results) {
      List<String> permanentlyDenied = new ArrayList<>();
      Iterator<Pair<String, Boolean>> it = results.iterator();
      while (it.hasNext()) {
         Pair<String, Boolean> pair = it.next();
         if (((Boolean)pair.second).booleanValue()) {
            permanentlyDenied.add((String)pair.first);
         }
      }
      if (!permanentlyDenied.isEmpty()) {
         // getInstance runs before the static setter, the same order PermissionPrefs is used in
         // elsewhere here.
         PermissionPrefs.getInstance(getActivity());
         PermissionPrefs.setStorageAlwaysDenied();
         PermissionDialog permissionDialog = new PermissionDialog(getActivity());
         // The dialog cannot be cancelled, so it ends only through its confirm or cancel callback.
         permissionDialog.setCancelable(false);
         permissionDialog.setPermission((String)permanentlyDenied.get(0)).setCallback(new PermissionDialog.PermissionCallback() {
            @Override
            public final void onConfirm() {
               // Re-arms needsReload so the next onResume asks for permission again.
               ImagePickerFragment.this.needsReload = true;
            }

            @Override
            public final void onCancel() {
               // Cancelling the dialog cancels the whole picker.
               if (imageListener != null) {
                  imageListener.onCancel();
               }

            }
         }).show();
         com.growingio.android.sdk.b.g.ʿ();
      } else if (this.imageListener != null) {
         this.imageListener.onCancel();
      }

   }

   private void startMediaScan() {
      // Set before any folders arrive, so a later retry depends on whether the folder list is
      // still empty.
      this.loaded = true;
      // Both known types load folders in the same way; any other type loads nothing but still gets
      // the click listeners.
      switch (this.pickType) {
         case 1:
            MediaUtils.loadFolders(getActivity(), this);
            break;
         case 2:
            MediaUtils.loadFolders(getActivity(), this);
            break;
         default:
            break;
      }

      // Each scan installs fresh listeners, replacing the earlier ones.
      this.folderAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
         @Override
         public final void onItemClick(View view, int index) {
            if (folderAdapter != null) {
               // The index points into the folder adapter's items. The chosen album's photos
               // replace the grid and the folder list closes.
               Album album = (Album)folderAdapter.items.get(index);
               showPhotos(album.getPhotos());
               folderNameView.setText(album.getName() + " ");
               folderListVisible = false;
               folderList.setVisibility(View.GONE);
            }

         }
      };
      this.photoAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
         @Override
         public final void onItemClick(View view, int position) {
            // single selection is throttled to one click per 1.5 seconds
            if (maxCount > 1 || System.currentTimeMillis() - lastClickTime >= 1500L) {
               // With the default maxCount of 9, the throttle never applies. With maxCount 1, taps
               // at 0 s and 1.0 s make the second one ignored, while a tap at 1.6 s is accepted.
               lastClickTime = System.currentTimeMillis();
               // A detached fragment has no activity, so the tap is dropped.
               if (photoAdapter != null && (getActivity()) != null) {
                  // Only type 1 puts a null item at position 0, in showPhotos.
                  if (position == 0 && photoAdapter.items.get(position) == null) {
                     // camera placeholder
                     if (cameraListener != null) {
                        cameraListener.onCameraClick();
                     } else if (previewFragment == null) {
                        showPreviewFragment();
                     } else {
                        // The preview already exists, so its visibility is toggled instead of
                        // creating it again.
                        Companion.toggleFragmentVisible(getChildFragmentManager(), previewFragment);
                     }
                  } else {
                     String path = ((Photo)photoAdapter.items.get(position)).getPath();
                     // An image that fails ImageValidator.checkImage goes no further in this
                     // handler.
                     if (ImageValidator.checkImage(getActivity(), path, true)) {
                        switch (pickType) {
                           case 1:
                              if (imageListener != null) {
                                 List<String> singlePath = new ArrayList<>();
                                 singlePath.add(path);
                                 imageListener.onPhotosPicked(singlePath);
                              }
                              break;
                           case 2:
                              // Aliases the adapter's list, so checks and the done button see the
                              // same selection.
                              selectedPaths = photoAdapter.selectedPaths;
                              // An already selected path is reported through onPhotoPicked, then
                              // still reaches the steps below.
                              if (selectedPaths.contains(path)) {
                                 if (imageListener != null) {
                                    imageListener.onPhotoPicked(path);
                                 }
                              } else if (selectedPaths != null && selectedPaths.size() >= maxCount) {
                                 String message = String.format(getResources().getString(R.string.nj), Integer.valueOf(maxCount));
                                 showToast(message);
                                 break;
                              }
                              // With a limit of 1 there is nothing to collect, so the picker
                              // closes and reports this single path.
                              if (maxCount <= 1) {
                                 dismissPicker();
                                 if (imageListener != null) {
                                    List<String> singlePath = new ArrayList<>();
                                    singlePath.add(path);
                                    imageListener.onPhotosPicked(singlePath);
                                 }
                                 break;
                              }
                              photoAdapter.togglePhoto(path, position);
                              selectedPaths = photoAdapter.selectedPaths;
                              // The done button shows only while at least one path is selected.
                              if (!selectedPaths.isEmpty()) {
                                 doneButton.setVisibility(View.VISIBLE);
                                 break;
                              }
                              doneButton.setVisibility(View.GONE);
                              break;
                           default:
                              break;
                        }
                     }
                  }
               }
            }
         }
      };
   }

   @Override
   public final void onFoldersLoaded(List<Album> folders) {
      // The list must not be empty, because its first album is renamed from a string resource and
      // shown.
      folders.get(0).setName((getActivity()).getResources().getString(R.string.ls));
      this.folderAdapter.setItems(folders, true);
      Album album = folders.get(0);
      this.showPhotos(album.getPhotos());
      String moments = album.getName();
      // The trailing space matches the text set when a folder is clicked.
      this.folderNameView.setText(moments + " ");
   }

   private void showPhotos(List<Photo> photos) {
      List<Photo> items = new ArrayList<>();
      // In type 1 the null camera slot shifts every photo by one: grid position 1 holds photos[0].
      if (this.pickType == 1) {
         items.add(null);
      }

      items.addAll(photos);
      this.photoAdapter.setItems(items, true);
   }

   @Override
   public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
      final Animation[] animation = new Animation[1];
      // A nextAnim of 0 means the transaction set no animation, so the superclass decides.
      if (nextAnim == 0) {
         animation[0] = super.onCreateAnimation(transit, enter, nextAnim);
      } else {
         // Loads the resource the transaction asked for, such as the pair set in dismissPicker.
         animation[0] = AnimationUtils.loadAnimation(getActivity(), nextAnim);
         animation[0].setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
               if (ImagePickerFragment.this.animationCallback != null) {
                  AnimationCallback callback = ImagePickerFragment.this.animationCallback;
               }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               if (ImagePickerFragment.this.animationCallback != null) {
                  AnimationCallback callback = ImagePickerFragment.this.animationCallback;
               }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
         });
      }

      return animation[0];
   }

   public final void setImageListener(ImagePickListener imageListener) {
      this.imageListener = imageListener;
   }

   final void showPreviewFragment() {
      String tag = RecordFragment.class.getName();
      final android.support.v4.app.FragmentManager fragmentManager = getChildFragmentManager();
      // Reuses a child fragment already registered under the class-name tag; the callbacks below
      // are attached only when a new one is made.
      this.previewFragment = (RecordFragment)fragmentManager.findFragmentByTag(tag);
      if (this.previewFragment == null) {
         this.previewFragment = RecordFragment.newInstance(0, null);
         Companion.replaceFragmentWithAnim(fragmentManager, this.previewFragment, R.id.hi, R.anim.x, R.anim.a0, tag, true);
         this.previewFragment.photoCallback = new RecordFragment.PathCallback() {
            @Override
            public final void onPath(String path) {
               // After a path comes back, the preview is hidden and the path is reported as a
               // one-item list.
               Companion.setFragmentVisible(fragmentManager, previewFragment, false);
               if (imageListener != null) {
                  List<String> singlePath = new ArrayList<>();
                  singlePath.add(path);
                  imageListener.onPhotosPicked(singlePath);
               }

            }
         };
         this.previewFragment.backListener = new RecordFragment.BackListener() {
            @Override
            public final void onBack() {
               Companion.toggleFragmentVisible(fragmentManager, previewFragment);
            }
         };
      }

   }

   /**
    * Returns true only when a shown preview was toggled, and false otherwise.
    */
   public final boolean popPreviewFragment() {
      if (this.previewFragment != null) {
         android.support.v4.app.Fragment fragment = this.previewFragment;
         // only when the preview is attached, added and not hidden
         if (fragment != null && fragment.getHost() != null && fragment.isAdded() && !fragment.isHidden()) {
            Companion.toggleFragmentVisible(getChildFragmentManager(), this.previewFragment);
            return true;
         }
      }
      return false;
   }

   public interface ImagePickListener {
      /**
       * Called in type 2 when a path that is already selected is tapped.
       */
      void onPhotoPicked(String path);

      /**
       * Type 1 and the camera path deliver one-item lists; the done button delivers the whole
       * type-2 selection.
       */
      void onPhotosPicked(List<String> paths);

      /**
       * Called from the close button, from a denied permission with nothing flagged, and from the
       * permission dialog's cancel.
       */
      void onCancel();
   }

   public interface CameraClickListener {
      /**
       * Called for the type-1 camera slot; when it is set, it takes the place of the preview
       * fragment.
       */
      void onCameraClick();
   }

   public interface AnimationCallback {
   }
}
