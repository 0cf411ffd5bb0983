/*
 * Switches one container between two child panels, a cutout panel and a border panel, and passes
 * the finished bitmap on. showBitmap finds or adds the cutout panel, loads the bitmap, registers
 * this fragment as its callback and shows it, hiding the border panel if visible. onBitmapPair
 * does the same for the border panel with the pair data. onComplete returns from the border panel
 * to the cutout panel, or otherwise triggers the activity's back handling.
 */
package com.fenmevia.belribex.edit.panel;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.edit.BitmapCallback;

public class PreviewFragment extends BaseFragment implements BitmapCallback {

  public static PreviewFragment newInstance() {
    Bundle bundle = new Bundle();

    PreviewFragment fragment = new PreviewFragment();
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.a9, container, false);
  }

  @Override public final void onViewClick(View widget) {

  }

  @Override public final void initView() {

  }

  public CutoutPanelFragment bitmapFragment;
  public BorderFragment pairFragment;

  /**
   * Set by showBitmap and reused by onBitmapPair to size the border panel, so showBitmap must run
   * first.
   */
  public int index;

  @Override public final void onComplete() {

    // The border panel counts as shown only when it exists, is added and is not hidden.
    if(pairFragment != null && pairFragment.isAdded() && !pairFragment.isHidden()){
      setFragmentVisibility(pairFragment, R.anim.v, R.anim.w, false);
      setFragmentVisibility(bitmapFragment, R.anim.v, R.anim.w, true);
    } else {
      getActivity().onBackPressed();
    }
  }

  public final boolean isBorderPanelShown() {
    return pairFragment != null && pairFragment.isAdded() && !pairFragment.isHidden();
  }

  public final void showBitmap(final int index, Bitmap bitmap) {
    this.index = index;

    // Looking up by class-name tag reuses an existing panel instead of adding a duplicate.
    String bitmapFragmentTag = CutoutPanelFragment.class.getName();
    bitmapFragment =
        (CutoutPanelFragment) getActivity().getSupportFragmentManager()
            .findFragmentByTag(bitmapFragmentTag);

    if (bitmapFragment == null) {
      bitmapFragment = CutoutPanelFragment.newInstance();
      addFragmentWithAnim(bitmapFragment, R.id.ej, 0, 0, bitmapFragmentTag, false);
      bitmapFragment.cutoutView.setBitmap(bitmap);
    } else {
      bitmapFragment.cutoutView.setBitmap(bitmap);
      // A reused panel keeps its old cutout state, so it is reset after the new bitmap is set.
      bitmapFragment.resetCutout();
    }

    bitmapFragment.editCallback = PreviewFragment.this;
    bitmapFragment.setContentHeight(index);

    boolean hasPairFragment = pairFragment != null && pairFragment.isAdded() && !pairFragment.isHidden();
    if (hasPairFragment) {
      setFragmentVisibility(pairFragment, R.anim.v, R.anim.w, false);
    }
    setFragmentVisibility(bitmapFragment, R.anim.v, R.anim.w, true);
  }

  @Override public final void onBitmapPair(final Pair<int[], Bitmap> data) {

      String pairFragmentTag = BorderFragment.class.getName();
      pairFragment =
          (BorderFragment) getActivity().getSupportFragmentManager()
              .findFragmentByTag(pairFragmentTag);

      if (pairFragment == null) {
        pairFragment = BorderFragment.newInstance();
        addFragmentWithAnim(pairFragment, R.id.ej, 0, 0, pairFragmentTag, false);
      } else
        pairFragment.reset();

      pairFragment.strokeView.setBitmapPair(data);
      pairFragment.callback = PreviewFragment.this;

      // Only this height call is posted to the UI thread; the other calls run on the caller's
      // thread.
      getActivity().runOnUiThread(new Runnable() {
        @Override public final void run() {
          pairFragment.setContentHeight(index);
        }
      });
      setFragmentVisibility(pairFragment, R.anim.v, R.anim.w, true);
  }

  public BitmapListener listener;

  /**
   * With no listener set, the bitmap is dropped.
   */
  @Override public final void onBitmap(Bitmap bitmap) {
    if(listener != null)
      listener.onResult(bitmap);
  }

  public interface BitmapListener {
    void onResult(Bitmap bitmap);
  }
}
