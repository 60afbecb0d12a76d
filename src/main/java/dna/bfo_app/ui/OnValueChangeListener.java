/*
 * Callback that EditText invokes after each text change.
 */
package dna.bfo_app.ui;

/**
 * 输入框内容改变监听器
 */
public interface OnValueChangeListener {

	void OnValueChange();
}
