/*
 * Shows a sprite-sheet animation built from a drawable resource and, when message is non-empty, a
 * line of text. With an empty message the text view is set to GONE, so it takes no space in the
 * layout.
 */
package com.fenmevia.belribex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.belribex.commons.util.ImageAnimationUtils;
import com.belribex.commons.util.anim.LoadingDrawable;
import com.belribex.commons.util.sprite.SpriteSheetImage;

public final class MessageImageDialog extends Dialog {
    private Context context;
    private String message;

    private ImageView imageView;

    public MessageImageDialog(Context context) {
        super(context, R.style.dp);

        this.context = context;


    }

    @Override protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg);

        // Without a context the layout is shown, but neither the animation nor the message is set.
        if (context == null) {
            return;
        }

        imageView = (ImageView) findViewById(R.id.rh);
        setDefaultAnimation(imageView);

        TextView messageView = (TextView) findViewById(R.id.eg);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    private static void setDefaultAnimation(ImageView v) {
        int spriteSize = 150;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false turns off density scaling, so the only shrinking is inSampleSize 2, which
        // halves each side. RGB_565 stores two bytes per pixel and has no alpha channel.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 2;
        Bitmap spriteSource = BitmapFactory.decodeResource(
                v.getResources(), R.drawable.pb, options);

        // The frame size follows the sampling: 150 / 2 = 75 px per frame in the decoded bitmap.
        spriteSize /= options.inSampleSize;

        int frameCount = 14;
        int[] durations = ImageAnimationUtils.createFrameDurations(24f, frameCount);
        // The last of the 14 frames lasts eight times its computed length.
        durations[frameCount - 1] *= 8;

        SpriteSheetImage sprite = new SpriteSheetImage(spriteSource, spriteSize, spriteSize, durations);
        LoadingDrawable d = new LoadingDrawable(sprite);
        v.setImageDrawable(d);
    }
}
