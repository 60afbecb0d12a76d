/*
 * Shows a pushed official message: the pushMessage extra from the intent fills a text view under a
 * header whose refresh button is hidden, and the screen's page-view statistics start on resume and
 * end on pause.
 */
package dna.bfo_app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dna.bfo_app.R;

/**
 * 客户端推送消息
 * 
 */
public class PushMessage extends HeaderActivity {

	@Override
	public void onResume() {
		super.onResume();
		if (stat != null) {
			stat.pageviewStart(PushMessage.this, "官方消息");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (stat != null) {
			stat.pageviewEnd(PushMessage.this, "官方消息");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_message);

		initHead();
		mTitle.setText(R.string.head_titles_message);
		mRefresh.setVisibility(View.GONE);
		
		TextView tv = (TextView) findViewById(R.id.push_message_tv);
		Intent intent = getIntent();
		String mess = intent.getStringExtra("pushMessage");
		
		tv.setText(mess);
	}

}
