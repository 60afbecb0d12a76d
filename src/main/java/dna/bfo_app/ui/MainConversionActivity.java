/*
 * Exchange screen that lists the server's type-3 items under the shared header. initData hides the
 * refresh button, shows progress and starts a worker thread that posts one Message to mHandler. On
 * the main thread, the handler replaces itemList, which the adapter reads, and then restores the
 * refresh button. Tapping refresh repeats the whole load.
 */
package dna.bfo_app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import dna.bfo_app.R;
import dna.bfo_app.adapter.ListViewConversionAdapter;
import dna.bfo_app.bean.AppItemInfo;
import dna.bfo_app.bean.AppItemInfoList;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 积分兑换：列出兑换类（type 3）道具
 */
public class MainConversionActivity extends HeaderActivity {

	private List<AppItemInfo> itemList = new ArrayList<AppItemInfo>();
	private ListViewConversionAdapter adapter;
	private Handler mHandler;

	@Override
	public void onResume() {
		super.onResume();
		if (stat != null)
			stat.pageviewStart(this, "积分兑换");
	}

	@Override
	public void onPause() {
		super.onPause();
		if (stat != null)
			stat.pageviewEnd(this, "积分兑换");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_conversion_list);
		initHead();
		mTitle.setText(R.string.head_titles_conversion);
		adapter = new ListViewConversionAdapter(this, itemList, R.layout.conversion_list_item);
		((ListView) findViewById(R.id.frame_listview_conversion)).setAdapter(adapter);
		mRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initData();
			}
		});
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// what carries the item count: above zero replaces the list, zero means nothing to
				// show, and -1 carries an AppException. Every case still ends by restoring the
				// header.
				if (msg.what > 0) {
					itemList.clear();
					itemList.addAll(((AppItemInfoList) msg.obj).getItemList());
					adapter.notifyDataSetChanged();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(MainConversionActivity.this, R.string.msg_load_is_null);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(MainConversionActivity.this);
				}
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}
		};
		// With no network connection, the first load is skipped; a tap on refresh can start it
		// later.
		if (appContext.isNetworkConnected())
			initData();
	}

	private void initData() {
		mRefresh.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		// The request runs off the main thread, and every UI change waits for mHandler, which was
		// created on the main thread in onCreate.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("type", 3);
					ResultData data = appContext.getResultData("SHOPCENTER", true, parameters);
					if (data.getIsSuccess()) {
						AppItemInfoList list = (AppItemInfoList) data.getReturnObject();
						// When the reply is not a success, what stays 0 and obj stays null, so the
						// handler treats the reply as an empty list.
						msg.what = list.getItemList().size();
						msg.obj = list;
					}
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
