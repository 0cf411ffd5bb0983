/*
 * Lets the user edit a watermark's text and, depending on the launch type, its background color or
 * image, in a full-screen screen that returns the values through setResult. initView applies the
 * launch extras to the views, and initData fills the color adapter from a bundled JSON asset. The
 * image path can then be replaced by an in-place picker fragment or by an activity result. The
 * pickingImage flag is shared by the picker, Back handling and the layout listener so that closing
 * the keyboard while picking does not end the screen, and every exit goes through
 * finishWithResult.
 */
package com.fenmevia.belribex.pins.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.pins.PinsFragment;
import com.fenmevia.belribex.pins.adapter.ColorAdapter;
import com.fenmevia.belribex.pins.poster.ColorScheme;
import com.fenmevia.belribex.pins.widget.RoundImageView;
import com.fenmevia.belribex.util.FileUtils;
import com.belribex.commons.util.AssetReader;

public class WatermarkDialogActivity extends BaseActivity {
    private RecyclerView       colorList;
    private ColorAdapter       colorAdapter;
    private View               confirmView;
    private RoundImageView     previewImage;
    private View               imageContainer;
    private EditText           textInput;
    private FragmentManager    fragmentManager;
    private PinsFragment       pickerFragment;
    private int                placeholderRes;
    private int                type          = 0;
    private String             text;
    private String             imagePath;
    private int                bgColor       = 0xFFFF5680;
    private boolean            isCircle      = false;
    private int                maxLength;
    /**
     * Set in onCreate to a third of the display height; a downward jump of the confirm view larger
     * than this is read as the soft keyboard closing.
     */
    private int                keyboardThreshold    = 0;
    /**
     * True while an image is being picked; it blocks the keyboard-close finish and makes Back
     * close the picker instead of the screen.
     */
    private boolean            pickingImage  = false;
    private View.OnLayoutChangeListener layoutListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.bw);

        Window win = getWindow();
        if (win != null) {
            // 全屏显示,软键盘弹起
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // 键盘弹起阈值
        keyboardThreshold = getWindowManager().getDefaultDisplay().getHeight() / 3;

        fragmentManager = getSupportFragmentManager();

        // initView must run before initData, because initData fills the adapter that initView
        // creates.
        initView();
        initData();
    }

    @Override
    public void initView() {
        confirmView = findViewById(R.id.qj);
        imageContainer = findViewById(R.id.q2);
        previewImage = findViewById(R.id.mq);
        textInput = findViewById(R.id.g5);
        colorList = findViewById(R.id.vm);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Missing keys fall back to type 0, empty text, a null image, color 0 and no
                // length limit; with no extras bundle at all, the field defaults stay, including
                // the pink bgColor.
                type = bundle.getInt("type", 0);
                text = bundle.getString("text","");
                imagePath = bundle.getString("image");
                bgColor = bundle.getInt("bg", 0);
                isCircle = bundle.getBoolean("is_circle");
                maxLength = bundle.getInt("max_length",0);
            }
        }

        // Type 1 edits text on a colored background and type 2 edits text under an image; any
        // other type shows neither the color list nor the image container.
        if (type == 1) {
            colorList.setVisibility(View.VISIBLE);
            textInput.setBackgroundColor(bgColor);
        } else if (type == 2) {
            imageContainer.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textInput.getLayoutParams();
            // Converts 74.6 dp to pixels with rounding: at density 3 this is 74.6 * 3 + 0.5 =
            // 224.3, truncated to 224 px, which pushes the text below the image.
            params.topMargin = (int) (74.6f * getResources().getDisplayMetrics().density + 0.5f);
            textInput.setLayoutParams(params);

            if (isCircle) {
                placeholderRes = R.drawable.t8;
                // 86 dp as pixels (258 at density 3) makes the preview round; the square variant
                // only swaps the placeholder.
                float radious = (int) (86 * getResources().getDisplayMetrics().density + 0.5f);
                previewImage.setRoundCornerRadius(radious);
                previewImage.setImageResource(placeholderRes);
            } else {
                placeholderRes = R.drawable.t9;
            }
        }

        // A max_length of zero or less installs a filter of Integer.MAX_VALUE, which in practice
        // removes the limit; either way the filters set by the layout are replaced.
        if (maxLength > 0) {
            textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
            textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
        }

        colorAdapter = new ColorAdapter(this);
        colorAdapter.listener = new ColorAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(String color) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                // The picked color is stored and returned for every type, but only type 1 shows it
                // on the input.
                bgColor = Color.parseColor(color);
                if (type == 1) {
                    textInput.setBackgroundColor(bgColor);
                }
            }
        };
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);

        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                showPicker();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);

                finishWithResult();
            }
        });

        if (text != null) {
            textInput.setText(text);
            textInput.setSelection(text.length());
        }

        if (imagePath != null) {
            ((GlideRequests) Glide.with(this)).load(imagePath).centerCrop().placeholder(placeholderRes).into(previewImage);
        } else {
            previewImage.setImageResource(placeholderRes);
        }
    }

    @Override
    public void initData() {
        // Reads the color list from the app assets and parses it with Gson; only the pure colors
        // go to the adapter, which is switched to solid swatches.
        String colorsString = AssetReader.readAssetAsString(this, "patterns/color.json");
        ColorScheme scheme = new GsonBuilder().create().fromJson(colorsString, ColorScheme.class);
        colorAdapter.colors = scheme.getPureColor();
        colorAdapter.useSolidColors = true;
        colorAdapter.notifyDataSetChanged();
    }

    private void showPicker() {
        // Set first so that hiding the keyboard below does not trigger the finish in the layout
        // listener.
        pickingImage = true;

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // 打开动画
        ft.setTransition(4097);
        // The fragment is created and added once; later calls only show the same hidden instance
        // again.
        if (pickerFragment == null) {
            pickerFragment = new PinsFragment();
            pickerFragment.mode = 2;
            pickerFragment.pathCallback = new PinsFragment.PathCallback() {
                @Override
                public void onPathPicked(String path) {
                    // Closing the picker also reopens the keyboard and clears pickingImage; a null
                    // path keeps the previous image.
                    hidePicker();

                    imagePath = path;
                    if (imagePath != null) {
                        ((GlideRequests) Glide.with(WatermarkDialogActivity.this)).load(imagePath).centerCrop().placeholder(placeholderRes).into(previewImage);
                    }
                }
            };
            ft.add(R.id.pz, pickerFragment);
            com.growingio.android.sdk.b.g.ʻ(pickerFragment);
        }
        ft.show(pickerFragment);
        com.growingio.android.sdk.b.g.ʿ(pickerFragment);
        ft.commit();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
    }

    private void hidePicker() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // 关闭动画
        ft.setTransition(8194);
        // Hides rather than removes the fragment, so showPicker can reuse it.
        ft.hide(pickerFragment);
        ft.commit();

        //显示软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
        pickingImage = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled. On success, the returned content Uri is resolved to a
        // file path and loaded; in either case picking ends and the keyboard is shown again.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                imagePath = FileUtils.getPathFromUri(this, selectedImageUri);


                if (imagePath != null) {
                    ((GlideRequests) Glide.with(this)).load(imagePath).centerCrop().placeholder(placeholderRes).into(previewImage);
                }
            }

            pickingImage = false;

            //显示软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 键盘隐藏操作,监听确定按钮布局变化
        confirmView.removeOnLayoutChangeListener(layoutListener);
        // The previous listener is removed before a new one is added, so repeated resumes leave a
        // single listener attached.
        layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Finishes when the confirm view's bottom drops by more than the threshold, as the
                // window regains height after the keyboard closes. For example, a display height
                // of 1920 gives a threshold of 640, and a bottom moving from 1100 to 1800 jumps
                // 700, so the screen finishes. Zero bottoms and any change while picking are
                // ignored.
                if (!pickingImage && oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
                    finishWithResult();
                }
            }
        };
        confirmView.addOnLayoutChangeListener(layoutListener);
    }

    @Override
    public void onBackPressed() {
        // Outside the picker, Back confirms rather than cancels, returning the edited values with
        // RESULT_OK.
        if (pickingImage) {
            hidePicker();
        } else {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        // Reuses the launching intent, so type, is_circle and max_length go back unchanged, while
        // putExtras overwrites text, image and bg.
        text = textInput.getText().toString();
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putString("image", imagePath);
        bundle.putInt("bg", bgColor);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }
}
