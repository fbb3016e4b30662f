package com.welleno.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps an edit box within MAX_LENGTH characters and shows "typed/MAX_LENGTH" in a counter view.
 */
public class EditLimitUtils implements TextWatcher {
	public static final int MAX_LENGTH = 500;

	private TextView limitView;
	private EditText edit;

	/**
	 * Only sets the first count. The caller must still add this watcher to edit.
	 */
	public EditLimitUtils(TextView limitView, EditText edit) {
		this.limitView = limitView;
		this.edit = edit;
		limitView.setText(edit.length() + "/" + MAX_LENGTH);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Text past the limit (typed or pasted) is cut off; the delete calls this watcher again.
		if (s.length() > MAX_LENGTH) {
			s.delete(MAX_LENGTH, s.length());
			// The cut may leave the cursor past the end, so it moves to the new end.
			edit.setSelection(s.length());
			// The counter is set by that nested call, reading 500/500.
			return;
		}
		limitView.setText(s.length() + "/" + MAX_LENGTH);
	}
}
