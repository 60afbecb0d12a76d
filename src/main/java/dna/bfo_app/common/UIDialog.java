/*
 * Dialog with a custom theme and a fixed layout of title, message and two buttons, configured
 * through a chained Builder. create inflates the layout and hides the title when it is blank. It
 * also hides each button whose text was never set, then wires the remaining buttons to their
 * listeners with the matching DialogInterface button constant. The Builder only stores values, so
 * its setters may be called in any order before create.
 */
package dna.bfo_app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dna.bfo_app.R;

/**
 * 自定义对话框：标题、内容和确定、取消按钮
 */
public class UIDialog extends Dialog {

	public UIDialog(Context context) {
		super(context, R.style.UIDialog);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 创建对话框：没有文字的标题和按钮不显示
		 */
		public UIDialog create() {
			final UIDialog dialog = new UIDialog(context);
			dialog.setContentView(R.layout.uidialog);
			TextView tvTitle = (TextView) dialog.findViewById(R.id.uidialog_title);
			tvTitle.setText(title);
			// isEmpty also treats a title containing only whitespace as blank.
			tvTitle.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
			((TextView) dialog.findViewById(R.id.uidialog_message)).setText(message);
			setButton((Button) dialog.findViewById(R.id.uidialog_positive), positiveButtonText, positiveButtonClickListener, dialog, DialogInterface.BUTTON_POSITIVE);
			setButton((Button) dialog.findViewById(R.id.uidialog_negative), negativeButtonText, negativeButtonClickListener, dialog, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setButton(Button button, String text, final DialogInterface.OnClickListener listener, final UIDialog dialog, final int which) {
			// Only null text hides the button; an empty string still shows an empty button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			// A click only forwards to the listener with the dialog and BUTTON_POSITIVE or
			// BUTTON_NEGATIVE. The dialog is not dismissed here, so the listener must do that, and
			// any button given text needs a non-null listener.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
