/*
 * Help screen showing a static layout under the shared header. It hides the header's refresh
 * button because nothing is loaded, and times its visibility as a page view between resume and
 * pause.
 */
package dna.bfo_app.ui;

import android.os.Bundle;
import android.view.View;

import dna.bfo_app.R;

/**
 * 帮助中心
 */
public class HelpCenter extends HeaderActivity {

	@Override
	public void onResume() {
		super.onResume();
		if (stat != null)
			stat.pageviewStart(this, "帮助中心");
	}

	@Override
	public void onPause() {
		super.onPause();
		if (stat != null)
			stat.pageviewEnd(this, "帮助中心");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpcenter);
		initHead();
		mTitle.setText(R.string.head_titles_help);
		mRefresh.setVisibility(View.GONE);
	}
}
