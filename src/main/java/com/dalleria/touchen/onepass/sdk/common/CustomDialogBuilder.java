package com.dalleria.touchen.onepass.sdk.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleria.touchen.onepass.sdk.R;

/**
 * Plain , Description : Custom AlertDialog.Builder Change AlertDialog style and add Message, add custom view
 */
public class CustomDialogBuilder extends AlertDialog.Builder
{
	private TextView titleView;
	private TextView messageView;
	private ImageView iconView;
	private View titleDivider;
	private View dialogView;

	/** Constructor */
	public CustomDialogBuilder(Context context)
	{
		super(context);
		// Inflated once with a null parent and passed to setView, so this layout replaces the
		// builder's own title and message areas. Every setter below writes into views found here,
		// so this must run before any of them.
		dialogView = View.inflate(context, R.layout.op_custom_dialog_layout, null);
		setView(dialogView);
		titleView = (TextView) dialogView.findViewById(R.id.alertTitle);
		messageView = (TextView) dialogView.findViewById(R.id.message);
		iconView = (ImageView) dialogView.findViewById(R.id.icon);
		titleDivider = dialogView.findViewById(R.id.titleDivider);
	}

	/**
	 * Set title divider color (int)
	 * 
	 * @param colorId
	 */
	public CustomDialogBuilder setDividerColor(int colorId)
	{
		// Takes a packed ARGB color value such as 0xFFFF0000, not a color resource id.
		titleDivider.setBackgroundColor(colorId);
		return this;
	}

	/**
	 * Set title (CharSequence string)
	 * 
	 * @param title
	 */
	@Override
	public CustomDialogBuilder setTitle(CharSequence title)
	{
		titleView.setText(title);
		return this;
	}

	/**
	 * Set title divider color (String)
	 * 
	 * @param _dividerColor
	 */
	public CustomDialogBuilder setDividerColor(String _dividerColor)
	{
		// Color.parseColor throws IllegalArgumentException for text it cannot parse. "#FF0000" or
		// a known color name is accepted.
		titleDivider.setBackgroundColor(Color.parseColor(_dividerColor));
		return this;
	}

	/**
	 * Set body message (int)
	 * 
	 * @param message
	 */
	@Override
	public CustomDialogBuilder setMessage(int message)
	{
		messageView.setText(message);
		return this;
	}

	/** Overriding show(): hides the title panel when no title was set */
	@Override
	public AlertDialog show()
	{
		// The title panel is collapsed only if the title text is still empty when show() runs.
		// setTitle must therefore be called before show, or the panel stays hidden.
		if(titleView.getText().equals("")) { dialogView.findViewById(R.id.topPanel).setVisibility(View.GONE); }
		return super.show();
	}

	/**
	 * Set title color (String)
	 * 
	 * @param _titleColor
	 */
	public CustomDialogBuilder setTitleColor(String _titleColor)
	{
		titleView.setTextColor(Color.parseColor(_titleColor));
		return this;
	}

	/**
	 * Set body message (CharSequence string)
	 * 
	 * @param message
	 */
	@Override
	public CustomDialogBuilder setMessage(CharSequence message)
	{
		messageView.setText(message);
		return this;
	}

	/**
	 * Set title color (int)
	 * 
	 * @param titleColor
	 */
	public CustomDialogBuilder setTitleColor(int titleColor)
	{
		titleView.setTextColor(titleColor);
		return this;
	}

	/**
	 * Set icon resource (int)
	 * 
	 * @param icon
	 */
	@Override
	public CustomDialogBuilder setIcon(int icon)
	{
		// Sets the layout's own ImageView, not the builder's default icon.
		iconView.setImageResource(icon);
		return this;
	}

	/**
	 * Set icon resource (drawable)
	 * 
	 * @param icon
	 */
	@Override
	public CustomDialogBuilder setIcon(Drawable icon)
	{
		iconView.setImageDrawable(icon);
		return this;
	}

	/**
	 * Insert the custom view (View)
	 * 
	 * @param layoutResId
	 * @param context
	 */
	public CustomDialogBuilder addCustomView(int layoutResId, Context context)
	{
		// Each call inflates a new view and appends it to customPanel, so repeated calls stack
		// views. With a null parent, the root's layout_* attributes are not applied.
		View customView = View.inflate(context, layoutResId, null);
		((FrameLayout) dialogView.findViewById(R.id.customPanel)).addView(customView);
		return this;
	}

}
