/*
 * An EditText that calls one registered OnValueChangeListener after every text change, without
 * passing on any detail of what changed.
 */
package dna.bfo_app.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 输入框：每次内容改变后通知OnValueChangeListener
 */
public class EditText extends android.widget.EditText {

	private OnValueChangeListener onValueChangeListener;

	public EditText(Context context) {
		super(context);
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
		this.onValueChangeListener = onValueChangeListener;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// No listener exists until setOnValueChangeListener is called, so changes made before then
		// are not reported.
		if (onValueChangeListener != null)
			onValueChangeListener.OnValueChange();
	}
}
