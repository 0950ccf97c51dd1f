/*
 * Shows a card as a FrameLayout stacking a face-down image and a face-up panel, which holds a
 * subtitle above a scrollable text. setVisibility(Face) chooses which face shows. moveRelative
 * positions and scales the card from unscaled layout params. It then reapplies scaled padding and
 * subtitle height through onSizeChanged, so the face-up content keeps its proportions at any
 * scale.
 */
package com.android.game.helper;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CartaView extends FrameLayout {
	public enum Face {
		DOWN,
		UP,
		GONE
	}
	
	// -- variables public -- //
	public float scale = 1.0f;
	public ImageView faceDn;
	public LinearLayout faceUp;
	public TextView subtitle;
	public TextView text;
	
	// -- variables private -- //
	private Rect _faceRect;
	private int _subTitleHeight;
	
	// -- constructors --//
	public CartaView(Context context, Drawable cara_dn, Drawable cara_up, int subTitleTextAppearance, int textTextAppearance, Rect padding, int subTitleHeight) {
		super(context);
		// - parameters - //
		_faceRect = padding;
		_subTitleHeight = subTitleHeight;
		setClickable(false);
		setFocusable(false);
		// face down
		faceDn = new ImageView(context);
		faceDn.setImageDrawable(cara_dn);
		faceDn.setClickable(false);
		faceDn.setFocusable(false);
		// face up
		faceUp = new LinearLayout(context);
		faceUp.setBackgroundDrawable(cara_up);
		faceUp.setOrientation(LinearLayout.VERTICAL);
		faceUp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		faceUp.setVisibility(GONE);
		faceUp.setClickable(false);
		faceUp.setFocusable(false);
		// subtitle
		subtitle = new TextView(context);
		subtitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		subtitle.setTextAppearance(context, subTitleTextAppearance);
		subtitle.setGravity(Gravity.CENTER_VERTICAL);
	    subtitle.setMaxLines(2);
	    subtitle.setClickable(false);
	    subtitle.setFocusable(false);
		// text
		text = new TextView(context);
		text.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		text.setTextAppearance(context, textTextAppearance);
	    // Only the main text is clickable and focusable; ScrollingMovementMethod uses that to
	    // scroll long text by touch.
	    text.setClickable(true);
	    text.setFocusable(true);
	    text.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
	    text.setVerticalFadingEdgeEnabled(false);
	    text.setMovementMethod(new ScrollingMovementMethod());
	    // -- append childs
		faceUp.addView(subtitle);
		faceUp.addView(text);
		addView(faceDn);
		addView(faceUp);
	}
	
	// -- methods public --//
	public void setVisibility(Face face) {
		// GONE hides the whole card but also resets it to face down, so it reappears face down.
		// The setVisibility(GONE) call resolves to View's int overload, not this method.
		if (face == Face.GONE) {
			faceDn.setVisibility(VISIBLE);
			faceUp.setVisibility(GONE);
			setVisibility(GONE);
		} else {
			faceDn.setVisibility(face == Face.DOWN ? VISIBLE : GONE);
			faceUp.setVisibility(face == Face.DOWN ? GONE : VISIBLE);
			setVisibility(VISIBLE);
		}
	}
	
	// -- methods protected --//
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Uses the stored unscaled values times scale; the w and h arguments are ignored.
		faceUp.setPadding(
				(int)(scale * _faceRect.left),
				(int)(scale * _faceRect.top),
				(int)(scale * _faceRect.right),
				(int)(scale * _faceRect.bottom));
		subtitle.setMinHeight((int)(scale * _subTitleHeight));
	}

	// -- methods public --//
	public void moveRelative(FrameLayout.LayoutParams paramsFrom, float scale, int paddingLeft, int paddingTop) {
		// Example: width 100, leftMargin 20, scale 1.5 and paddingLeft 8 give width 150 and
		// leftMargin 38. onSizeChanged is called directly because the framework calls it only when
		// the size actually changes.
		this.scale = scale;
		int scaledW = (int)(paramsFrom.width * scale);
		int scaledH = (int)(paramsFrom.height * scale);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaledW, scaledH);
		params.gravity = paramsFrom.gravity;
		params.leftMargin = (int)(paramsFrom.leftMargin * scale) + paddingLeft;
		params.topMargin = (int)(paramsFrom.topMargin * scale) + paddingTop;
		setLayoutParams(params);
		onSizeChanged(scaledW, scaledH, 0, 0);
	}
}
