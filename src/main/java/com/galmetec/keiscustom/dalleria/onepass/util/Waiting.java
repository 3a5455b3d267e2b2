/*
 * A LinearLayout that inflates op_custom_waiting into itself and, once constructed, starts the
 * frame animation held as the background of its image view.
 */
package com.galmetec.keiscustom.dalleria.onepass.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrilin.eim_cl_and.R;

public class Waiting extends LinearLayout {
    View view;
    AnimationDrawable frameAnimation = null;

    public Waiting(Context context, AttributeSet attrs) {
        super(context, attrs);
        doCreateLayout(context, attrs);
    }

    private void doCreateLayout(Context context, AttributeSet attrs) {
        // With attachToRoot true, inflate returns the root, so view is this Waiting itself, not
        // the inflated child.
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.op_custom_waiting, this, true);
        ImageView imageView = view.findViewById(R.id.imgWaiting);
        if (imageView != null)
            frameAnimation = (AnimationDrawable) imageView.getBackground();

        if (frameAnimation != null)
            frameAnimation.start();
    }
}
