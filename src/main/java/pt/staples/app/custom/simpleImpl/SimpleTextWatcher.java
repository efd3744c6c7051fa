package pt.staples.app.custom.simpleImpl;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Simple implementation of {@link TextWatcher}, which allows a watcher implementation 
 * to override specific methods only.
 */
public class SimpleTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
