/*
 * Compound LinearLayout that shows a waiting indicator. init inflates a layout into the view,
 * takes the image view's background as an AnimationDrawable and starts it at once; when built from
 * XML attributes it also applies a custom font to a text view. playAnimation and stopAnimation act
 * on that same drawable. The static findResourceIds reads a public int[] field by name, through
 * reflection, from a class whose name is the app package name plus a fixed suffix.
 */
package com.dalleria.touchen.onepass.sdk;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;

import java.lang.reflect.Field;

public class OPWaiting extends LinearLayout {

    /**
     * Stays null in edit mode or when no image view is found; only set from init.
     */
    private AnimationDrawable animation = null;
    private View rootView;

    private static final String logTag = "";

    public OPWaiting(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public OPWaiting(Context context) {
        super(context);
        init(context, null);
    }

    /***
     *
     * init inflate for any instance
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        OnePassLogger.d(logTag, SdkCodeException.decodeString(""), OPAuthentication.decodeXor(""));

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(SdkCodeException.decodeString(""));

        // In the layout editor the layout is inflated straight from R.layout.op_waiting and setup
        // stops there, skipping the by-name lookups, the font and the animation.
        if(isInEditMode()){
            inflater.inflate(R.layout.op_waiting, this, true);
            OnePassLogger.d(logTag, OPAuthentication.decodeXor(""), SdkCodeException.decodeString(""));
            return;
        }

        // Inflate layout
        rootView = inflater.inflate(ByteArrayUtil.getResourceId(OPAuthentication.decodeXor(""), SdkCodeException.decodeString("") , context), this, true);
        // The image's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        ImageView settingAnimation = (ImageView) rootView.findViewById(ByteArrayUtil.getResourceId(OPAuthentication.decodeXor(""), SdkCodeException.decodeString(""), context));
        if (settingAnimation != null) {
            animation = (AnimationDrawable) settingAnimation.getBackground();
        }

        // Only the XML constructor passes attributes, so views built in code with new
        // OPWaiting(context) keep the default font.
        if (attrs != null) {

            // Custom TextView font
            TextView receivedWaitingTextView = (TextView) rootView.findViewById(ByteArrayUtil.getResourceId(OPAuthentication.decodeXor(""), SdkCodeException.decodeString(""), context));
            if(receivedWaitingTextView != null){
                ByteArrayUtil.applyFont(context, receivedWaitingTextView, true);
            }
        }

        if (this.animation != null) {
            this.animation.start();
        }

        OnePassLogger.d(logTag, OPAuthentication.decodeXor(""), SdkCodeException.decodeString(""));
    }

    public void playAnimation() {
        this.animation.start();
    }

    public void stopAnimation() {
        this.animation.stop();
    }

    /****
     *
     * find an int[] field by name in a class of the app's package
     *
     * @param context
     * @param name
     * @return
     */
    public static final int[] findResourceIds(Context context, String name)
    {
        // Any failure, such as a missing class, a non-static field or a field of another type, is
        // caught, logged and ends in null; null is also returned when no public field has that
        // name, since f.get(null) works only for static fields.
        try
        {
            OnePassLogger.i(logTag, OPAuthentication.decodeXor(""), (new StringBuilder()
                    .insert(0, context.getPackageName())).append(SdkCodeException.decodeString("")).toString());

            Class<?> clazz = Class.forName(new StringBuilder()
                    .insert(0, context.getPackageName())
                    .append(OPAuthentication.decodeXor("")).toString());
            Field[] fields = clazz.getFields();
            // getFields lists only public fields, inherited ones included; the first exact name
            // match wins.
            for (Field f : fields) {
                if (f.getName().equals(name)){
                    int[] idAry = (int[]) f.get(null);
                    OnePassLogger.d(logTag, SdkCodeException.decodeString(""), OPAuthentication.decodeXor(""));
                    return idAry;
                }
            }
        }
        catch(Throwable e)
        {
            OnePassLogger.e(logTag, SdkCodeException.decodeString(""), (new StringBuilder()
                    .insert(0, OPAuthentication.decodeXor(""))).append(e.getMessage()).toString());
        }
        OnePassLogger.d(logTag, SdkCodeException.decodeString(""), OPAuthentication.decodeXor(""));
        return null;
    }
}
