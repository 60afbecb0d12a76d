/*
 * A short toast stretched across the top of the screen, inflated from its own layout, that can
 * play a sound as it is shown.
 */
package dna.bfo_app.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dna.bfo_app.R;

/**
 * 新数据提示：显示在顶部的Toast，可带提示音
 */
public class NewDataToast extends Toast {

	private MediaPlayer mPlayer;
	private boolean isSound;

	public NewDataToast(Context context) {
		super(context);
	}

	@Override
	public void show() {
		super.show();
		if (isSound && mPlayer != null)
			mPlayer.start();
	}

	public static NewDataToast makeText(Context context, CharSequence text, boolean isSound) {
		NewDataToast result = new NewDataToast(context);
		View v = LayoutInflater.from(context).inflate(R.layout.new_data_toast, null);
		((TextView) v.findViewById(R.id.new_data_toast_message)).setText(text);
		result.setView(v);
		result.setDuration(Toast.LENGTH_SHORT);
		result.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		result.isSound = isSound;
		// The player is created only when sound is wanted. MediaPlayer.create returns null if
		// creation fails, so show checks both the flag and the player.
		if (isSound)
			result.mPlayer = MediaPlayer.create(context, R.raw.newdatatoast);
		return result;
	}
}
