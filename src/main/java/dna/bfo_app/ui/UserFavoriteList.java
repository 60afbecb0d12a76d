/*
 * Shows the logged-in user's favorited news in a pull-to-refresh list and loads it ten items per
 * page. Every load runs loadlvFavoriteData on a new thread. That thread posts a Message whose what
 * is the item count or an error code, whose arg1 is the action (1 first load, 2 refresh, 3 next
 * page) and whose obj is the result. The Handler built by getLvHandler merges the result through
 * handleLvData on the UI thread and updates the footer. The list's tag holds the paging state that
 * the scroll listener reads: 1 may load more, 2 loading, 3 full, 4 empty.
 */
package dna.bfo_app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.adapter.ListViewMyFavoriteAdapter;
import dna.bfo_app.bean.News;
import dna.bfo_app.bean.NewsList;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.bean.ResultDataType;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppException;
import dna.bfo_app.widget.NewDataToast;
import dna.bfo_app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserFavoriteList extends HeaderActivity {

	/**
	 * Backing list shared with the adapter; handleLvData changes it in place, and the adapter
	 * shows the changes after notifyDataSetChanged.
	 */
	private List<News> lvFavoriteData = new ArrayList<News>();
	private Handler lvFavoriteHandler;
	private View lvFavorite_footer;
	private TextView lvFavorite_foot_more;
	private ProgressBar lvFavorite_foot_progress;
	/**
	 * Running count of items received, from which the next page index is computed; any reload
	 * resets it to the first page's count.
	 */
	private int lvFavoriteSumData;
	
	/**
	 * framev holds the list and framenone the not-logged-in message; the code always toggles them
	 * as a pair.
	 */
	private View framev,framenone;

	private ListViewMyFavoriteAdapter lvFavoriteAdapter;
	private PullToRefreshListView lvFavorite;
	@Override
	public void onResume() {
		super.onResume();
        if (stat != null) {
            stat.pageviewStart(this, "新闻收藏");
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		
        if (stat != null) {
            stat.pageviewEnd(this, "新闻收藏");
        }
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_favorite_list);
        initHead(); 
        mTitle.setText(R.string.head_title_userfavoritelist);
        
        // The header button reloads page 0 as action 2, the same as a pull-to-refresh, after
        // showing the list frame.
        mRefresh.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		framev.setVisibility(View.VISIBLE);
				framenone.setVisibility(View.GONE);
        		loadlvFavoriteData(0, lvFavoriteHandler, 2);
        	}    
        });
        
        initListView();

		// The handler must exist before the first load below, because loadlvFavoriteData is handed
		// it; the listeners set above read the field only when they fire.
		lvFavoriteHandler = this.getLvHandler(lvFavorite, lvFavoriteAdapter,
				lvFavorite_foot_more, lvFavorite_foot_progress,
				10);

		try {
			if (appContext.isLogin()) {
				framev.setVisibility(View.VISIBLE);
				framenone.setVisibility(View.GONE);
				if (lvFavoriteData.isEmpty()) {
					loadlvFavoriteData(0, lvFavoriteHandler, 1);
				}
			} else {
				framev.setVisibility(View.GONE);
				framenone.setVisibility(View.VISIBLE);
				UIHelper.showLoginDialog(UserFavoriteList.this);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }
    

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	
	// 初始化子控件实例，事件监听器
	private void initListView() {
		framev = (LinearLayout)findViewById(R.id.frame_favorite_list_v);
		framenone = (LinearLayout)findViewById(R.id.frame_favorite_list_none);
		lvFavoriteAdapter = new ListViewMyFavoriteAdapter(this,
				lvFavoriteData, R.layout.user_favorite_listitem);

		// The footer doubles as the load-more indicator: the scroll listener and the handler
		// change its text and its progress bar.
		lvFavorite_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvFavorite_foot_more = (TextView) lvFavorite_footer
				.findViewById(R.id.listview_foot_more);
		lvFavorite_foot_progress = (ProgressBar) lvFavorite_footer
				.findViewById(R.id.listview_foot_progress);

		lvFavorite = (PullToRefreshListView) findViewById(R.id.frame_favorite_list);
		lvFavorite.addFooterView(lvFavorite_footer);// 添加底部视图
														// 必须在setAdapter前
		lvFavorite.setAdapter(lvFavoriteAdapter);
		lvFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvFavorite_footer)	return;
				
				// The News is read from a view tag: from the row itself when it is a TextView,
				// otherwise from its favorite_list_title child.
				News news = null;
				//点击列表
				if (view instanceof TextView) {
					news = (News) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(R.id.favorite_list_title);
					news = (News) tv.getTag();
				}
				
				if(news != null){
					//跳转到指定Activity
					UIHelper.showNewsRedirect(view.getContext(), news);
				}
			}
		});
		lvFavorite.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh widget keeps tracking scroll state even
				// when no page load follows.
				lvFavorite.onScrollStateChanged(view, scrollState);
				
				// 数据为空--不用继续下面代码了
				if(lvFavoriteData.isEmpty()) return;
				
		        // 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer sitting at the last visible position means the list is scrolled
					// to its end; any exception here counts as not at the end.
					if(view.getPositionForView(lvFavorite_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				int lvDataState = StringUtils.toInt(lvFavorite.getTag());
				// Only state 1 starts a page load; setting tag 2 at once keeps later scroll events
				// from starting a second load before the handler resets the state.
				if(scrollEnd && lvDataState == 1)
				{
					lvFavorite.setTag(2);
					lvFavorite_foot_more.setText(R.string.load_ing);
					lvFavorite_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvFavoriteSumData/10;
					// The page index is the received count divided by 10; e.g. 10 items give
					// pageIndex 1, which is sent to the server as page 2.
					loadlvFavoriteData(pageIndex, lvFavoriteHandler, 3);
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvFavorite.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvFavorite.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadlvFavoriteData(0, lvFavoriteHandler, 2);
			}
		});
	}

	private void loadlvFavoriteData(final int pageIndex, final Handler handler,
			final int action) {
		// The header button stays hidden and its spinner shown until the handler restores them.
		mRefresh.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// If the call returns null or fails with another code, what stays 0 with no list,
				// and the Handler lets a later scroll load again.
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 1 || action == 2 || action == 3)
					isRefresh = true;
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>() {
						{
							// Server pages are 1-based, so the 0-based pageIndex is shifted by
							// one.
							put("pageIndex", pageIndex + 1);
							put("pageSize", 10);
						}
					};
					ResultData data = appContext.getResultData(
							"USERFAVORITENEWS", isRefresh,
							parameters);
					if (data != null && data.getIsSuccess() && data.getReturnObject() != null) {
						NewsList retObj = (NewsList) data.getReturnObject();
						// what carries the item count, so an empty page posts 0 with its empty
						// list.
						msg.what = retObj.getNewslist().size();
						msg.obj = retObj;
					} else if (data != null && data.getReturnCode() == ResultDataType.RETURNCODE_UNLOGIN) {
						// The unlogin return code travels in what, and the handler uses it to show
						// the login dialog.
						msg.what = ResultDataType.RETURNCODE_UNLOGIN;
						msg.obj = "登录超时";
					}
				} catch (AppException e) {
					e.printStackTrace();
					// -1 marks an exception; the handler casts obj back to AppException to show
					// it.
					msg.what = -1;
					msg.obj = e;
				}
				// arg1 tells the handler which action ran and so whether to finish a
				// pull-to-refresh; arg2 reaches handleLvData as objtype, which it does not read.
				msg.arg1 = action;
				msg.arg2 = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// A NewsList is merged first, and then its count sets the state: fewer than
				// pageSize marks the last page (tag 3), exactly pageSize means more may follow
				// (tag 1).
				if (msg.obj instanceof NewsList) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);					
					
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(UserFavoriteList.this);
				} else {
					// 登录超时或无结果--可再次加载
					lv.setTag(1);
					more.setText(R.string.load_more);
					if (msg.what == ResultDataType.RETURNCODE_UNLOGIN)
						UIHelper.showLoginDialog(UserFavoriteList.this);
				}
				// Checked after every branch, so a list with no rows ends in state 4 whatever was
				// set above.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Action 2 ends the pull-to-refresh with a timestamp and scrolls to the top;
				// action 4 does the same without the timestamp.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				}else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
				// The header button and spinner are restored for every result, errors included.
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}
		};
	}

	private void handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		// Actions 1, 2 and 4 replace the list; action 3 appends to it.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			// 统计新增条数并替换列表数据
			int newdata = 0;
			// A reload restarts the running count at this page's size.
			lvFavoriteSumData = what;
			NewsList nlist = (NewsList) obj;
			// Only a pull refresh counts new items, by id against the old list; e.g. old ids 1,2,3
			// and a new page 4,1,2 give newdata 1. When the old list is empty, every item counts
			// as new.
			if (actiontype == 2) {
				if (lvFavoriteData.size() > 0) {
					for (News news1 : nlist.getNewslist()) {
						boolean b = false;
						for (News news2 : lvFavoriteData) {
							if (news1.getId() == news2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							newdata++;
					}
				} else {
					newdata = what;
				}
			}
			// Clearing must come after the count above, which compares against the old contents.
			lvFavoriteData.clear();// 先清除原有数据
			lvFavoriteData.addAll(nlist.getNewslist());
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(UserFavoriteList.this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();	
				}else{
					NewDataToast.makeText(UserFavoriteList.this, getString(R.string.new_data_toast_none), false).show();
				}
			}

			break;
		case 3:
			// An appended page adds its full size to the count even when duplicates are dropped
			// below, so the next page index counts items received, not rows shown.
			lvFavoriteSumData += what;
			// Items whose id is already listed are skipped, so an item returned on two pages
			// appears once.
			if (lvFavoriteData.size() > 0) {
				for (News news1 : ((NewsList) obj).getNewslist()) {
					boolean b = false;
					for (News news2 : lvFavoriteData) {
						if (news1.getId() == news2.getId()) {
							b = true;
							break;
						}
					}
					if (!b)
						lvFavoriteData.add(news1);
				}
			} else {
				lvFavoriteData.addAll(((NewsList) obj).getNewslist());
			}
			break;
		}
	}	
	
	
}
