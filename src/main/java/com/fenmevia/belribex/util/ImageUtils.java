/*
 * Binds the avatar, the animated headdress and the badge of a list row, and sets rank icons. Every
 * bindProfileItem overload passes its arguments to the seven-argument version. That version loads
 * the avatar circle-cropped, hands the headdress to loadAnimation, picks one of three badge image
 * sets by type, and can make the row open the profile screen. loadAnimation fetches the
 * sprite-sheet bitmap through Glide, and applyAnimation turns it into a frame animation whose
 * frame timings come from the bean's fps, count and dup values.
 */
package com.fenmevia.belribex.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.ImageLoadKt;
import com.fenmevia.belribex.ProfileActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.DecorationBean;
import com.fenmevia.belribex.entity.HeaddressBean;
import com.belribex.commons.util.ImageAnimationUtils;
import com.belribex.commons.util.anim.LoadingDrawable;
import com.belribex.commons.util.sprite.SpriteSheetImage;

import java.util.List;

/**
 * 动画icon的操作类
 */

public final class ImageUtils {
    /* 名次标签 */
    public static int TYPE_FIRST = 0;
    /**
     * The type argument picks the badge set: TYPE_FIRST uses setBadgeIcon, TYPE_THIRD uses
     * setBadgeIconAlt, and anything else, TYPE_SECOND included, uses setBadgeIconThird.
     */
    public static int TYPE_SECOND = 1;
    public static int TYPE_THIRD = 2;

    /**
     * 设置列表上人物头像、头饰、私爱值
     *
     * @param v        item
     * @param url      头像
     * @param decorationBean 挂件
     * @param level    私爱值
     */
    public static void bindProfileItem(View v, String url, final DecorationBean decorationBean, String level, int type) {
        // No user id or activity is passed, so no click listener is set.
        bindProfileItem(v, url, decorationBean, level, type, null, null);
    }

    public static void bindProfileItem(View v, String url, final DecorationBean decorationBean, String level, String targetUserId, Activity activity) {
            // Uses the TYPE_SECOND badge set and, given both arguments, makes the row clickable.
            bindProfileItem(v, url, decorationBean, level, TYPE_SECOND, targetUserId, activity);
    }

    public static void bindProfileItem(View v, String url, final DecorationBean decorationBean, String level) {
        bindProfileItem(v, url, decorationBean, level, TYPE_SECOND, null, null);
    }

    public static void bindProfileItem(View v, String url, final DecorationBean decorationBean, String level, int type, String targetUserId, Activity activity) {
        ImageView i = v.findViewById(R.id.lm);
        if (url != null) {
            ImageLoadKt.loadUrlCircleCrop(i, url);
        } else {
            // Resource 0 clears the image, so a reused row does not keep its previous avatar.
            i.setImageResource(0);
        }

        ImageView guajian = v.findViewById(R.id.m8);
        if(decorationBean!=null && decorationBean.getHeaddress()!=null){
            HeaddressBean headdressBean = decorationBean.getHeaddress();
            loadAnimation(guajian, headdressBean);

        }else{
            // Clearing the tag makes any headdress load still running for this view fail the URL
            // check in display(), so it does not draw here.
            guajian.setTag(null);
            guajian.setImageResource(0);
        }

        ImageView first = v.findViewById(R.id.oa);
        // A null or non-numeric level stays 0, and every badge method clears the image for 0.
        int levelInt = 0;
        try {
            levelInt = Integer.parseInt(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type == TYPE_FIRST) {
            setBadgeIcon(first, levelInt);
        } else if (type == TYPE_THIRD) {
            setBadgeIconAlt(first, levelInt);
        } else {
            setBadgeIconThird(first, levelInt);
        }
        // Both arguments are needed. Otherwise whatever click listener v already has is left in
        // place.
        if (targetUserId != null && activity != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileActivity.Companion.start(activity, targetUserId, null);
                }
            });
        }
    }


    /**
     * 按等级设置徽标图片
     */
    private static void setBadgeIcon(ImageView v, int level) {
        // Levels 2, 3, 5 and 6 get images, with 3 and 5 sharing one. Every other value clears the
        // view.
        switch (level) {
            default:
                v.setImageResource(0);
                break;
            case 2:
                v.setImageResource(R.drawable.tr);
                break;
            case 3:
            case 5:
                v.setImageResource(R.drawable.to);
                break;
            case 6:
                v.setImageResource(R.drawable.tu);
                break;
        }
    }

    /**
     * Same levels as setBadgeIcon, drawn with the TYPE_THIRD images.
     */
    private static void setBadgeIconAlt(ImageView v, int level) {
        switch (level) {
            default:
                v.setImageResource(0);
                break;
            case 2:
                v.setImageResource(R.drawable.tq);
                break;
            case 3:
            case 5:
                v.setImageResource(R.drawable.tn);
                break;
            case 6:
                v.setImageResource(R.drawable.tt);
                break;
        }
    }

    /**
     * Same levels as setBadgeIcon, drawn with the images used for TYPE_SECOND and any unknown
     * type.
     */
    private static void setBadgeIconThird(ImageView v, int level) {
        switch (level) {
            default:
                v.setImageResource(0);
                break;
            case 2:
                v.setImageResource(R.drawable.tp);
                break;
            case 3:
            case 5:
                v.setImageResource(R.drawable.tm);
                break;
            case 6:
                v.setImageResource(R.drawable.ts);
                break;
        }
    }

    /*
    挂件
     */
    public static void loadAnimation(ImageView v, final HeaddressBean headdressBean) {
        if (headdressBean != null) {
            final String url = headdressBean.getUrl() + "";
            // The tag records which URL this view now wants, and display() checks it when the
            // bitmap arrives.
            v.setTag(url);
            final ImageView view = v;
            com.bumptech.glide.request.target.SimpleTarget<Bitmap> target = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    display((Bitmap) resource);
                }

                private void display(Bitmap resource) {
                    new StringBuilder("GuajianUtils display: ").append(resource);
                    // If the view was bound to another headdress, or cleared, while loading, the
                    // tag no longer matches and the bitmap is dropped.
                    if (url.equals(view.getTag())) {
                        applyAnimation(view, resource, headdressBean);
                    }
                }

                @Override
                public void onStart() {
                    // Ties the drawable's animation to the Glide target's lifecycle: it starts
                    // when the request starts and stops when it stops.
                    super.onStart();
                    ImageAnimationUtils.startIfAnimatable(view);
                }

                @Override
                public void onStop() {
                    super.onStop();
                    ImageAnimationUtils.stopIfAnimating(view);
                }
            };
            // Any exception from starting the load is dropped, and the view keeps its tag and its
            // current image.
            try {
                ((GlideRequests) Glide.with(v.getContext())).asBitmap().load(url).into(target);
            } catch (Exception ex) {

            }
        }
    }

    private static void applyAnimation(ImageView v, Bitmap bitmap, HeaddressBean headdressBean) {
        new StringBuilder("GuajianUtils: ").append(new Gson().toJson(headdressBean));
        // fps falls back to 1 when the value is missing or not a number.
        float fps = 1f;
        try {
            fps = Float.parseFloat(headdressBean.getFps());
        } catch (Exception e) {

        }
        int count = headdressBean.getCount();
        int[] durations = ImageAnimationUtils.createFrameDurations(fps, count);
        //解析处理dup
        List<String> dup = headdressBean.getDup();
        // Each dup entry has the form "index:multiplier". For example "2:3" makes frame 2 last
        // three times as long. Malformed entries and out-of-range indexes are skipped one at a
        // time by the inner catch.
        if (dup != null) {
            String[] strings = dup.toArray(new String[]{});
            try {
                if (strings != null && strings.length > 0) {
                    for (int i = 0; i < strings.length; i++) {
                        try {
                            String[] items = strings[i].split(":");
                            int index = Integer.parseInt(items[0]);
                            int multi = Integer.parseInt(items[1]);
                            durations[index] = durations[index] * multi;
                        } catch (Exception ex) {
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Width and height fall back to 0 when they cannot be parsed, and are passed to
        // SpriteSheetImage as they are.
        int w = 0;
        try {
            w = Integer.parseInt(headdressBean.getWidth());
        } catch (Exception ex) {
        }

        int h = 0;
        try {
            h = Integer.parseInt(headdressBean.getHeight());
        } catch (Exception ex) {
        }

        SpriteSheetImage sprite = new SpriteSheetImage(bitmap, w, h, durations);
        LoadingDrawable d = new LoadingDrawable(sprite);
        v.setImageDrawable(d);
    }



    /*
    设置等级图标
     */
    public static void setRankIcon(ImageView ivRank, String rank) {
        // Ranks "2" to "7" each have an icon, and any other string gets the default icon. A null
        // rank throws NullPointerException from the string switch.
        switch (rank) {
            case "7":
                ivRank.setImageResource(R.drawable.o9);
                break;
            case "6":
                ivRank.setImageResource(R.drawable.o8);
                break;
            case "5":
                ivRank.setImageResource(R.drawable.o7);
                break;
            case "4":
                ivRank.setImageResource(R.drawable.o6);
                break;
            case "3":
                ivRank.setImageResource(R.drawable.o5);
                break;
            case "2":
                ivRank.setImageResource(R.drawable.o4);
                break;
            default:
                ivRank.setImageResource(R.drawable.o3);
        }
    }
}
