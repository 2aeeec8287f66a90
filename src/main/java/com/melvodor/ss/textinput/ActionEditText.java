package com.melvodor.ss.textinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * A multi-line EditText whose Enter key gives the keyboard's action (imeOptions) instead of a new
 * line.
 */
public class ActionEditText extends EditText {

	public ActionEditText(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this constructor, so the view can be declared in XML.
	 */
	public ActionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// super fills outAttrs first. Clearing the flag before this call would be undone.
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		// Multi-line input sets IME_FLAG_NO_ENTER_ACTION; clearing it puts the action on Enter.
		outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		return connection;
	}
}
