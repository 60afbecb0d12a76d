/*
 * Shows one news item, whose id comes from the intent's news_id extra. initData fetches the item
 * on a worker thread and posts a Message to mHandler: what 1 carries the News, 0 the server's
 * message text, and -1 the AppException. The handler fills in the title, the date and the HTML
 * content, or shows a toast. In every case it brings back the refresh button, and tapping that
 * button repeats the fetch.
 */
package dna.bfo_app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.bean.News;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppException;

import java.util.HashMap;

/**
 * 新闻详情
 */
public class NewsDetail extends HeaderActivity {

	private TextView mNewsTitle, mNewsDate, mNewsContent;
	private Handler mHandler;
	private int newsId;

	@Override
	public void onResume() {
		super.onResume();
		if (stat != null)
			stat.pageviewStart(this, "新闻详情");
	}

	@Override
	public void onPause() {
		super.onPause();
		if (stat != null)
			stat.pageviewEnd(this, "新闻详情");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		initHead();
		mTitle.setText(R.string.news_detail_head_title);
		// A missing extra gives id 0, which is still sent as the id parameter.
		newsId = getIntent().getIntExtra("news_id", 0);
		mNewsTitle = (TextView) findViewById(R.id.news_detail_title);
		mNewsDate = (TextView) findViewById(R.id.news_detail_date);
		mNewsContent = (TextView) findViewById(R.id.news_detail_content);
		mRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initData();
			}
		});
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					News news = (News) msg.obj;
					mNewsTitle.setText(news.getTitle());
					mNewsDate.setText(StringUtils.toDateYMDHM(news.getPublishDate()));
					// The content is parsed as HTML, and a null body is shown as empty text.
					mNewsContent.setText(Html.fromHtml(news.getContent() == null ? "" : news.getContent()));
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(NewsDetail.this, (String) msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(NewsDetail.this);
				}
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}
		};
		// Unlike the list screens, this load starts without a network check.
		initData();
	}

	private void initData() {
		mRefresh.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("id", newsId);
					ResultData data = appContext.getResultData("NEWS_DETAIL", true, parameters);
					// Both fields follow getIsSuccess, so what 0 always pairs with the message
					// text, which the handler casts obj to String to show.
					msg.what = data.getIsSuccess() ? 1 : 0;
					msg.obj = data.getIsSuccess() ? data.getReturnObject() : data.getMessage();
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
