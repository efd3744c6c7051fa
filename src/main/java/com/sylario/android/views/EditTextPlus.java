/*
 * Applies an optional asset font named by the fontFilename attribute, read through TextViewPlus.
 * It also wraps the keyboard's InputConnection so a listener sees key events and deletions first.
 * The wrapper reads the listener field on every call, so setting or clearing the listener also
 * works for an input connection already handed out.
 */
package com.sylario.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.sylario.android.utils.BlissTextUtils;

/**
 * An {@link EditText} that takes its font from the {@code fontFilename} attribute, and lets a listener see the key
 * events and deletions the keyboard sends (soft keyboards send a backspace in an empty field only to the
 * {@link InputConnection}).
 */
public class EditTextPlus extends EditText {

	/**
	 * Sees the keyboard's key events and deletions before the field does; returning true consumes them.
	 */
	public interface OnKeySendEventListener {
		boolean sendKeyEvent(KeyEvent event);

		boolean deleteSurroundingText(int beforeLength, int afterLength);
	}

	private OnKeySendEventListener onKeySendEventListener;

	public EditTextPlus(Context context) {
		// Without attributes there is no fontFilename to read, so the default typeface stays.
		super(context);
	}

	public EditTextPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public EditTextPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context context, AttributeSet attrs) {
		String fontName = TextViewPlus.getFontFilename(context, attrs);
		// The font is not loaded in the layout editor's edit mode.
		if (fontName != null && !isInEditMode()) {
			try {
				BlissTextUtils.setFontEditText(context, this, fontName);
			} catch (RuntimeException e) {
				// font asset missing: keep the default typeface
			}
		}
	}

	public void setOnKeySendEventListener(OnKeySendEventListener listener) {
		this.onKeySendEventListener = listener;
	}

	/**
	 * Sets the text; null clears it.
	 */
	public void maybeSetText(CharSequence text) {
		setText(text == null ? "" : text);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// A field that takes no text input gets no connection, and so no wrapper either.
		InputConnection target = super.onCreateInputConnection(outAttrs);
		if (target == null) {
			return null;
		}
		// The true flag marks the wrapper's target as replaceable through setTarget.
		return new InputConnectionWrapper(target, true) {

			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				// A listener that returns true consumes the event and the field never sees it;
				// false, or no listener, passes it on.
				if (onKeySendEventListener != null && onKeySendEventListener.sendKeyEvent(event)) {
					return true;
				}
				return super.sendKeyEvent(event);
			}

			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength) {
				if (onKeySendEventListener != null
						&& onKeySendEventListener.deleteSurroundingText(beforeLength, afterLength)) {
					return true;
				}
				return super.deleteSurroundingText(beforeLength, afterLength);
			}
		};
	}
}
