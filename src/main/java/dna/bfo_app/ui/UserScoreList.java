/*
 * Shows the signed-in user's score log as a paged list of 10 items per page, fetched on a
 * background thread through appContext.getResultData with the "USERSCORELOG_LIST" key. Each fetch
 * posts a Message to the handler built by getLvHandler. That handler merges the page into
 * lvScoresData through handleLvData, redraws the adapter and sets the footer text. The list view's
 * tag holds the load state that the scroll listener reads before asking for the next page. The
 * first load runs only when onCreate finds the user logged in.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.adapter.ListViewScoresAdapter;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.bean.ResultDataType;
import dna.bfo_app.bean.UserScoreLog;
import dna.bfo_app.bean.UserScoreLogList;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppException;
import dna.bfo_app.widget.NewDataToast;
import dna.bfo_app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserScoreList extends HeaderActivity {
	
	// listview数据
	private List<UserScoreLog> lvScoresData = new ArrayList<UserScoreLog>();
	private PullToRefreshListView lvScores;
	private ListViewScoresAdapter lvScoresAdapter;
	private Handler lvScoresHandler;
	private View lvScores_footer;
	private TextView lvScores_foot_more;
	private ProgressBar lvScores_foot_progress;
	/**
	 * Count of items received across pages. Actions 1, 2 and 4 reset it to the page size, and
	 * action 3 adds to it, so dividing it by 10 gives the next zero-based page.
	 */
	private int lvScoresSumData;
	
	/**
	 * These are sent as the request's "type" and "inorout" values, and no shown code changes them
	 * from 0.
	 */
	private int stype=0;
	private int sinorout=0;
	private String beginTime="";
	private String endTime="";
	/**
	 * framev holds the list and framenone replaces it while logged out; onCreate and the refresh
	 * button switch between them.
	 */
	private View framenone;
	private View framev;
	private Button btnLogin;
	@Override
	public void onResume() {
		super.onResume();
		if(stat!= null){
			stat.pageviewStart(this,"积分日志");
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if(stat!= null){
			stat.pageviewEnd(this,"积分日志");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_score_list);
		initHead();
		mTitle.setText(R.string.head_title_userscorelist);
		mRefresh.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				framev.setVisibility(View.VISIBLE);
				framenone.setVisibility(View.GONE);
				// 动作: 1初始化 2刷新 3滚动加载 4切换类别
				loadlvScoresData(stype, sinorout, "", "", 0, lvScoresHandler,
						2);	
			}
		});
		initListView();
		// Built after initListView because it captures the list, adapter and footer views, and
		// before the first load, which is handed this handler.
		lvScoresHandler = this.getLvHandler(lvScores, lvScoresAdapter,
				lvScores_foot_more, lvScores_foot_progress, 10);
		// Any exception from the login check or from starting the load is printed and dropped,
		// leaving both frames as they were.
		try {
			if (appContext.isLogin()) {
				framev.setVisibility(View.VISIBLE);
				framenone.setVisibility(View.GONE);
				if (lvScoresData.isEmpty()) {
					loadlvScoresData(stype, sinorout, "", "", 0, lvScoresHandler,
							1);
				}
			} else {
				framev.setVisibility(View.GONE);
				framenone.setVisibility(View.VISIBLE);
				UIHelper.showLoginDialog(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onStart() {
		super.onStart();
	}
	
	protected void onStop() {
		super.onStop();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	private void initListView() {
		framev = (LinearLayout) this
		.findViewById(R.id.frame_score_list_v);
		framenone = (LinearLayout) this
		.findViewById(R.id.frame_score_list_none);
		lvScoresAdapter = new ListViewScoresAdapter(this, lvScoresData,R.layout.user_score_listitem);
		lvScores_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvScores_foot_more = (TextView) lvScores_footer
				.findViewById(R.id.listview_foot_more);
		lvScores_foot_progress = (ProgressBar) lvScores_footer
				.findViewById(R.id.listview_foot_progress);
		lvScores = (PullToRefreshListView) findViewById(R.id.frame_score_list);
		lvScores.addFooterView(lvScores_footer);// 添加底部视图
		lvScores.setAdapter(lvScoresAdapter);
		lvScores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		lvScores.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvScores.onScrollStateChanged(view, scrollState);
				if (lvScoresData.isEmpty())
					return;
				// 是否滚动到底部
				boolean loadOver = false;
				try {
					// The footer's position equals the last visible position only when the footer
					// is on screen. A lookup error leaves loadOver false, so no page is requested.
					if (view.getPositionForView(lvScores_footer) == view
							.getLastVisiblePosition())
						loadOver = true;
				} catch (Exception e) {
				}
				int lvDataState = StringUtils.toInt(lvScores.getTag());
				// 列表状态: 1可加载更多 2加载中 3已全部加载 4无数据
				if (loadOver && lvDataState == 1) {
					// Setting state 2 before the request stops further scroll events from starting
					// duplicate loads until the handler resets the tag.
					lvScores.setTag(2);
					lvScores_foot_more.setText(R.string.load_ing);
					lvScores_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvScoresSumData / 10;
					loadlvScoresData(stype, sinorout, "", "", pageIndex,lvScoresHandler,
							3);
					
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvScores.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvScores.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadlvScoresData(stype, sinorout, "", "", 0, lvScoresHandler,
						2);	
			}
		});
		
	}
	
	private void loadlvScoresData(final int type, final int inorout, final String begintime, final String endtime,int pageIndex, final Handler handler, final int action) {
		// The handler restores these at the end of every reply, including failures.
		mRefresh.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// If data is null, or it fails with any code other than the logged-out one, what
				// stays 0 and obj stays null, so the handler takes its retry branch.
				Message msg = new Message();
				boolean isRefresh = false;
				// Scroll loads and refreshes pass true to getResultData, while the initial load
				// passes false.
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					HashMap<String, Object> parameters=new HashMap<String, Object>(){{
					put("type",type);
					put("inorout",inorout);
					put("pagesize",10);
					put("pageindex",pageIndex+1);
					}};
				// An AppException from here becomes what -1 with the exception as obj, and the
				// handler shows it as a toast.
				ResultData data=appContext.getResultData("USERSCORELOG_LIST", isRefresh, parameters);
				if(data!=null&&data.getIsSuccess()&&data.getReturnObject()!=null)
				{
					UserScoreLogList list =(UserScoreLogList) data.getReturnObject();
					// msg.what carries the item count, so an empty page leaves what at 0, with
					// its empty list.
					msg.what = list.getLogList().size();
					msg.obj = list;
				}
				// -10401: 登录超时
				else if(data!=null&&data.getReturnCode()==ResultDataType.RETURNCODE_UNLOGIN)
				{msg.what =ResultDataType.RETURNCODE_UNLOGIN;  
				msg.obj="登录超时";}
			} catch (AppException e) {
				e.printStackTrace();
				msg.what = -1;
				msg.obj = e;
			}
			// arg1 tells the handler which merge to do and whether to close the pull-to-refresh
			// header.
			msg.arg1 = action;
			msg.arg2=1;			
		
				handler.sendMessage(msg);
			}
		}.start();
	}

	
	/**
	 * pageSize must match the request's "pagesize" and the divisor used for pageIndex, which are
	 * also 10.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,
	final ProgressBar progress,final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// A list means a page arrived; fewer than pageSize items, none included, marks
				// the list fully loaded, exactly pageSize allows more. A count above pageSize
				// matches neither branch and keeps the current tag and footer text.
				if (msg.obj instanceof UserScoreLogList) {
					// The merge runs before notifyDataSetChanged, so the adapter redraws from the
					// updated shared list.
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
				}else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(UserScoreList.this);
				}
				else {
					// 登录超时或无结果--可再次加载
					lv.setTag(1);
					more.setText(R.string.load_more);
					if (msg.what == ResultDataType.RETURNCODE_UNLOGIN)
						UIHelper.showLoginDialog(UserScoreList.this);
				}  
				// Checked after every branch, so an empty adapter always ends in state 4 with the
				// empty text, whatever the reply.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// Action 2 comes from both the pull gesture and the header refresh button; either
				// way the header is closed with a time stamp and the list scrolls to the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lv.setSelection(0);
				}else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}
		};
	}
	
	/**
	 * Actions 1, 2 and 4 replace the list with the page, while action 3 appends to it.
	 */
	private void handleLvData(int what, Object obj, int objtype, int actiontype) 
	  {
		  UserScoreLogList list=(UserScoreLogList)obj;
		  switch (actiontype) 
		     {
			  case 1:
			  case 2:
			  case 4:               
			         int newdata = 0;// 新增数据条数
					// 数据处理
					lvScoresSumData = what;
					// 是否下拉刷新
					if(actiontype == 2) {
						if (lvScoresData.size() > 0) {
							for (UserScoreLog entity1 : list.getLogList()) {
								boolean b = false;
								for (UserScoreLog entity : lvScoresData) {
									if (entity1.getId() == entity.getId()) {
										b = true;
										break;
									}
								}
								if (!b)
									newdata++;
							}
						} else {
							// An empty list makes every incoming item new.
							newdata = what;
						}
					}
					lvScoresData.clear();// 先清除原有数据
					lvScoresData.addAll(list.getLogList());
					// 是否下拉刷新--提示更新的信息
					if(actiontype == 2) {
						if (newdata > 0) {
							// 显示新加载数据数
							NewDataToast.makeText(UserScoreList.this,
									getString(R.string.new_data_toast_message,newdata),
									appContext.isAppSound()).show();
						} else {
								NewDataToast.makeText(
										UserScoreList.this,
										getString(R.string.new_data_toast_none),
										false).show();
						}
					}
					break;
				case 3:
					// Duplicates still count here, so the page index keeps following the server's
					// pages even when items are skipped.
					lvScoresSumData += what;
					if (lvScoresData.size() > 0) {
						for (UserScoreLog entity1 : list.getLogList()) {
							boolean b = false;
							for (UserScoreLog entity2 : lvScoresData) {
								if (entity1.getId() == entity2.getId()) {
									b = true;
									break;
								}
							}
							// Entries whose id is already shown are skipped, which keeps
							// overlapping pages from adding repeats.
							if (!b) lvScoresData.add(entity1);
						}
					} else {
						lvScoresData.addAll(list.getLogList());
					}
					break;
			 }
	  }
	  
	 
}
