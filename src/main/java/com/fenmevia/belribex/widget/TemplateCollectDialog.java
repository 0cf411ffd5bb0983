package com.fenmevia.belribex.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.entity.Template;

/**
 * Shown when a template is picked in CategoryTemplateFragment: its cover and a button that
 * takes it. Closing the dialog is the signal the caller's dismiss listener acts on (download and
 * open). folder tells whether the template comes from a category folder rather than the
 * user's own collection.
 */
public class TemplateCollectDialog extends Dialog {
    public final Template template;
    public final boolean folder;

    public TemplateCollectDialog(Activity activity, Template template, boolean folder) {
        super(activity);
        this.template = template;
        this.folder = folder;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        ImageView cover = new ImageView(activity);
        cover.setAdjustViewBounds(true);
        content.addView(cover, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button use = new Button(activity);
        use.setText(android.R.string.ok);
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(use);
        setContentView(content);
        if (template.getThumb() != null) {
            Glide.with(activity).load(template.getThumb()).into(cover);
        }
    }
}
