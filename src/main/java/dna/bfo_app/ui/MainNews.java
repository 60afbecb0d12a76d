/*
 * News list that loads pages of ten. loadLvNewsData fetches a page on a worker thread and posts
 * the count, the list and an action code to lvNewsHandler. On the main thread, the handler
 * replaces or extends lvNewsData, the adapter's backing list. The list's tag drives paging:
 * scrolling to the footer while the tag is 1 sets it to 2 and asks for the next page. The handler
 * then sets the tag back to 1, to 3 when a short page shows the end, or to 4 when nothing is
 * loaded. Pulling down reloads page one, and the footer buttons open the other main screens.
 */
package dna.bfo_app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.adapter.ListViewNewsAdapter;
import dna.bfo_app.bean.News;
import dna.bfo_app.bean.NewsList;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppException;
import dna.bfo_app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 新闻资讯：每页10条，滚动到底部加载下一页，下拉刷新第一页；列表tag为加载状态（1可加载更多 2加载中 3已全部加载 4无数据）
 */
public class MainNews extends MainFrame {

	private List<News> lvNewsData = new ArrayList<News>();
	private PullToRefreshListView lvNews;
	private ListViewNewsAdapter lvNewsAdapter;
	private Handler lvNewsHandler;
	private View lvNews_footer;
	private TextView lvNews_foot_more;
	private ProgressBar lvNews_foot_progress;
	/**
	 * Number of news items loaded so far; divided by ten, it gives the zero-based index of the
	 * next page.
	 */
	private int lvNewsSumData;

	@Override
	public void onResume() {
		super.onResume();
		if (stat != null)
			stat.pageviewStart(this, "新闻资讯");
	}

	@Override
	public void onPause() {
		super.onPause();
		if (stat != null)
			stat.pageviewEnd(this, "新闻资讯");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_news);
		initHeadView();
		initFootBar();
		fbNews.setBackgroundDrawable(getResources().getDrawable(R.drawable.widget_bar_bg_c));
		mHeadTitle.setText(R.string.head_titles_news);
		fbHome.setOnClickListener(footButtonListener(this, Main.class));
		fbShop.setOnClickListener(footButtonListener(this, ShopCenterActivity.class));
		fbSecKill.setOnClickListener(footButtonListener(this, PanicBuyingActivity.class));
		fbMore.setOnClickListener(footButtonListener(this, MainMore.class));
		initListView();
		lvNewsHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A reply that is not a success leaves what 0 and obj null, so it skips both
				// branches and reaches only the empty check below.
				if (msg.what >= 0 && msg.obj != null) {
					List<News> page = ((NewsList) msg.obj).getNewslist();
					// 动作: 1初始化 2刷新 3滚动加载
					if (msg.arg1 == 3) {
						// Scroll loads add to the count, while the first load and refreshes reset
						// it and clear the list so that page one replaces what was shown.
						lvNewsSumData += msg.what;
					} else {
						lvNewsSumData = msg.what;
						lvNewsData.clear();
					}
					lvNewsData.addAll(page);
					lvNewsAdapter.notifyDataSetChanged();
					// A page shorter than ten means the server has no more, so paging stops with
					// tag 3; a full page allows another scroll load with tag 1. Example: 25 items
					// arrive as 10, 10 and 5, and the third page sets tag 3.
					lvNews.setTag(msg.what < 10 ? 3 : 1);
					lvNews_foot_more.setText(msg.what < 10 ? R.string.load_full : R.string.load_more);
				} else if (msg.what == -1) {
					// Tag 1 lets the next scroll to the bottom retry, and because lvNewsSumData is
					// unchanged it asks for the same page again.
					lvNews.setTag(1);
					lvNews_foot_more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(MainNews.this);
				}
				// This runs after every reply, so an empty list shows the empty text and tag 4
				// even after an error, which blocks further scroll loads.
				if (lvNewsAdapter.getCount() == 0) {
					lvNews.setTag(4);
					lvNews_foot_more.setText(R.string.load_empty);
				}
				lvNews_foot_progress.setVisibility(View.GONE);
				mHeadProgress.setVisibility(View.GONE);
				// Only a pull refresh closes the pull head, stamps the update time and jumps back
				// to the top.
				if (msg.arg1 == 2) {
					lvNews.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lvNews.setSelection(0);
				}
			}
		};
		// The first load uses action 1, which resets the list like a refresh but leaves the pull
		// head alone.
		if (appContext.isNetworkConnected())
			loadLvNewsData(0, 1);
	}

	private void initListView() {
		lvNewsAdapter = new ListViewNewsAdapter(this, lvNewsData, R.layout.news_listitem);
		lvNews_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvNews_foot_more = (TextView) lvNews_footer.findViewById(R.id.listview_foot_more);
		lvNews_foot_progress = (ProgressBar) lvNews_footer.findViewById(R.id.listview_foot_progress);
		lvNews = (PullToRefreshListView) findViewById(R.id.frame_listview_news);
		lvNews.addFooterView(lvNews_footer);
		lvNews.setAdapter(lvNewsAdapter);
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Position 0 is the pull head that PullToRefreshListView inserts as a header in its
			// constructor.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvNews_footer)
					return;
				// The News comes from the tag of the row's title view; a row whose tag is null is
				// ignored.
				News news = (News) view.findViewById(R.id.news_list_title).getTag();
				if (news != null)
					UIHelper.showNewsRedirect(view.getContext(), news);
			}
		});
		lvNews.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvNews.onScrollStateChanged(view, scrollState);
				if (lvNewsData.isEmpty())
					return;
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer is the last row, so the list is at the bottom when the footer's
					// position equals the last visible one. Any exception here leaves scrollEnd
					// false.
					scrollEnd = view.getPositionForView(lvNews_footer) == view.getLastVisiblePosition();
				} catch (Exception e) {
				}
				// Requiring tag 1 blocks a second request while one is in flight (tag 2), and
				// stops further loads once everything (3) or nothing (4) has been shown. Example:
				// after 20 items, the call asks for page index 2.
				if (scrollEnd && StringUtils.toInt(lvNews.getTag()) == 1) {
					lvNews.setTag(2);
					lvNews_foot_more.setText(R.string.load_ing);
					lvNews_foot_progress.setVisibility(View.VISIBLE);
					loadLvNewsData(lvNewsSumData / 10, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The widget learns whether the list is at its top only from onScroll calls, and
				// this listener is the list's one scroll listener, so it passes them on.
				lvNews.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvNews.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvNewsData(0, 2);
			}
		});
	}

	/**
	 * 在工作线程读取一页新闻，what为条数，-1为异常
	 */
	private void loadLvNewsData(final int pageIndex, final int action) {
		mHeadProgress.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					// Page indexes start at zero here and at one in the request. Example: page
					// index 2 is sent as pageIndex 3.
					parameters.put("pageIndex", pageIndex + 1);
					parameters.put("pageSize", 10);
					ResultData data = appContext.getResultData("NEWS_LIST", true, parameters);
					if (data.getIsSuccess()) {
						NewsList list = (NewsList) data.getReturnObject();
						msg.what = list.getNewslist().size();
						msg.obj = list;
					}
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				// arg1 is set on every path, including errors, so the handler can close the pull
				// head after a failed refresh.
				msg.arg1 = action;
				lvNewsHandler.sendMessage(msg);
			}
		}.start();
	}
}
