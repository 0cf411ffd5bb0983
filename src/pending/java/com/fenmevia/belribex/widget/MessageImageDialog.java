package com.fenmevia.belribex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.util.ImageUtils;

/**
 * Dialog showing an animated image with an optional message line.
 */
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

        // With a null context the layout is set, but the image and message are left unset.
        if (context == null) {
            return;
        }

        imageView = (ImageView) findViewById(R.id.rh);
        ImageUtils.setDefaultAnimation(imageView);

        TextView messageView = (TextView) findViewById(R.id.eg);
        // An empty or null message hides the text view with GONE, so it takes no space.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

}
