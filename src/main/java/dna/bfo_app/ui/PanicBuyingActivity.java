/*
 * Shows flash-sale shop items as swipeable pages, one per item, each with a countdown, quantity
 * controls, sharing and buying. onCreate starts a background request for the item list, and the
 * result reaches mHandler on the UI thread. The handler stores the server's time text in
 * currentTime and calls addViews, which builds every page, records in currentId the page of the
 * item id passed in the intent, and schedules live countdowns on the shared timer. The buy button
 * opens a confirm dialog that leads to buyItem, which sends the purchase on another thread and
 * writes the returned stock into that page's stock view.
 */
package dna.bfo_app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;

import dna.bfo_app.R;
import dna.bfo_app.bean.AppItemInfo;
import dna.bfo_app.bean.AppItemInfoList;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.bean.ResultDataType;
import dna.bfo_app.common.BaiduFrontiaUtils;
import dna.bfo_app.common.BitmapManager;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.common.UIDialog;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppException;
import dna.bfo_app.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 商城-秒杀抢购
 * 
 */
public class PanicBuyingActivity extends MainFrame {
	/**
	 * Pager holding one inflated page per item, in list order; setToScreen jumps to the index kept
	 * in currentId.
	 */
	private ScrollLayout mScrollView;
	private View panicbuying_loading_news; // 数据加载中
	private View panicbuying_loading_load1; // 加载中
	private View panicbuying_loading_noconnect; // 无网络链接
	private BitmapManager bmpManager;
	private Handler mHandler;
	/**
	 * Cleared before being refilled, so it holds only the latest list received.
	 */
	private List<AppItemInfo> itemList = new ArrayList<AppItemInfo>();;
	private int itemId = 0;  // 从服务点点点进来，选中的商品ID
	private int currentId = 0;  // 选中的商品ID对应的索引
	/**
	 * Set from the server's message text, not the device clock. Countdowns are measured against
	 * this value plus each countdown's own timeDown, so a wrong device time does not shift them.
	 */
	private Date today = null;  // 当前日期，从服务器截取
	/**
	 * Raw server time text taken from the successful result's message; addViews parses it into
	 * today for every page.
	 */
	private String currentTime = ""; // 当前时间
	/**
	 * The one timer that runs the countdowns of all live items; onDestroy cancels it.
	 */
	private Timer timer = null;

	@Override
	public void onResume() {
		super.onResume();
		// stat may be null. The page view starts here and ends in onPause under the same page
		// name, so the two names must stay equal.
		if (stat != null) {
			stat.pageviewStart(PanicBuyingActivity.this, "秒杀抢购");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (stat != null) {
			stat.pageviewEnd(PanicBuyingActivity.this, "秒杀抢购");
		}
	}

	@Override
	protected void onDestroy() {
		// The countdowns keep counting while the page is hidden, and stop with it.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panicbuying);
		initMainFrameView();

		Intent intent = getIntent();
		// Falls back to 0 when the extra is absent; then the first page is shown unless some item
		// has id 0.
		itemId = intent.getIntExtra("id", 0);

		mScrollView = (ScrollLayout) findViewById(R.id.panicbuying_scrolllayout);

		panicbuying_loading_news = findViewById(R.id.panicbuying_loading_news);
		panicbuying_loading_load1 = findViewById(R.id.panicbuying_loading_load1);
		panicbuying_loading_noconnect = findViewById(R.id.panicbuying_loading_noconnect);

		// With no network no request is started below, so the no-connection view stays up and the
		// loading view never changes.
		if (!appContext.isNetworkConnected()) {
			panicbuying_loading_load1.setVisibility(View.GONE);
			panicbuying_loading_noconnect.setVisibility(View.VISIBLE);
		} else {
			panicbuying_loading_load1.setVisibility(View.VISIBLE);
			panicbuying_loading_noconnect.setVisibility(View.GONE);
		}

		// Passed to BitmapManager as its default image.
		Bitmap defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.banner_none);
		bmpManager = new BitmapManager(defaultImage);

		// Created on the UI thread, so it handles messages there and may touch views. what 1
		// carries a ResultData, what 0 means no data and is ignored, and what -1 carries the
		// AppException to show.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what > 0) {
					ResultData retData = (ResultData) msg.obj;
					if (retData.getIsSuccess()) {
						// Must be set before addViews, which parses this text into today for the
						// countdowns.
						currentTime = retData.getMessage().trim();
						
					    AppItemInfoList ret = (AppItemInfoList) retData.getReturnObject();
					
					    itemList.clear();
					    itemList.addAll(ret.getItemList());
						// A failure while building pages is only printed; if it happens before the
						// visibility changes, the loading view stays and the pager stays hidden.
						try {
							addViews(ret.getItemList());
	
							panicbuying_loading_news.setVisibility(View.GONE);
							mScrollView.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Page 0 is already shown, so only a match further in needs a jump.
						if(currentId>0){
							mScrollView.setToScreen(currentId);
						}
					} else {
						UIHelper.ToastMessage(PanicBuyingActivity.this, retData.getMessage());
					}
				} else if (msg.what == -1) {
					AppException e = (AppException) msg.obj;
					e.makeToast(PanicBuyingActivity.this);
				}
			}
		};

		if (appContext.isNetworkConnected()) {
			// The request runs off the UI thread, and its outcome is posted to mHandler as a
			// Message.
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// Anonymous HashMap subclass whose initializer adds type 2, the same type
						// buyItem sends.
						final HashMap<String,Object> parameters = new HashMap<String,Object>(){{
							put("type",2);
						}};
						ResultData retData = appContext.getResultData("SHOPCENTER", true, parameters);
						if (retData != null) {
							msg.what = 1;
							msg.obj = retData;
						} else {
							// A null result still posts a message, with what 0, which the handler
							// drops.
							msg.what = 0;
							msg.obj = null;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Sets up the shared head and foot bar, gives the flash-sale tab the highlighted background
	 * and points the other four tabs at their screens.
	 */
	private void initMainFrameView() {
		initHeadView();
		initFootBar();
		fbSecKill.setBackgroundDrawable(getResources().getDrawable(R.drawable.widget_bar_bg_c));
		mHeadTitle.setText(R.string.head_titles_seckill);

		fbNews.setOnClickListener(footButtonListener(PanicBuyingActivity.this, MainNews.class));
		fbShop.setOnClickListener(footButtonListener(PanicBuyingActivity.this, ShopCenterActivity.class));
		fbHome.setOnClickListener(footButtonListener(PanicBuyingActivity.this, Main.class));
		fbMore.setOnClickListener(footButtonListener(PanicBuyingActivity.this, MainMore.class));
	}

	/**
	 * Builds one page per item in list order, so a page's index is its list position. Each page's
	 * listeners capture that page's own views and item, so a button on one page changes only that
	 * page.
	 */
	private void addViews(final List<AppItemInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			View mScrollItem = getLayoutInflater().inflate(R.layout.panicbuying_item, null);
			final AppItemInfo item = list.get(i);
			final int id=item.getId();
			// If ids repeat, the last match wins.
			if(id==itemId){
				currentId=i;
			}
			TextView itemName = (TextView) mScrollItem.findViewById(R.id.panicbuying_item_itemname);
			ImageView itemImg = (ImageView) mScrollItem.findViewById(R.id.panicbuying_item_itemimg);
			
			LinearLayout itemTimev = (LinearLayout) mScrollItem.findViewById(R.id.panicbuying_item_itemtime);
			TextView itemTimevalue = (TextView) mScrollItem.findViewById(R.id.panicbuying_item_itemtimevalue);
			
			LinearLayout itemTimingv = (LinearLayout) mScrollItem.findViewById(R.id.panicbuying_item_itemtiming);
			final TextView itemTiminghh = (TextView) mScrollItem.findViewById(R.id.panicbuying_item_itemhh);
			final TextView itemTimingmm = (TextView) mScrollItem.findViewById(R.id.panicbuying_item_itemmm);
			final TextView itemTimingss = (TextView) mScrollItem.findViewById(R.id.panicbuying_item_itemss);
			TextView itemPrice = (TextView) mScrollItem.findViewById(R.id.panicbuying_item_itemprice);
			TextView itemKc = (TextView) mScrollItem.findViewById(R.id.panicbuying_item_itemkc);
			TextView itemDescription = (TextView) mScrollItem.findViewById(R.id.panicbuying_item_itemdescription);
			LinearLayout dots = (LinearLayout) mScrollItem.findViewById(R.id.panicbuying_item_dots);
			// Each page has its own row of list.size() dots with the dot at its own index focused;
			// page index 2 of 4 items highlights the third dot.
			for (int j = 0; j < list.size(); j++) {
				View dot = getLayoutInflater().inflate(R.layout.dot, null);
				if (i == j) {
					dot.findViewById(R.id.panicbuying_item_dot).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.dot_focused));
				}
				dots.addView(dot);
			}
			final LinearLayout btns = (LinearLayout) mScrollItem.findViewById(R.id.panicbuying_item_btns);
			ImageView btnShare = (ImageView) mScrollItem.findViewById(R.id.panicbuying_item_share);
			final ImageView btnMin = (ImageView) mScrollItem.findViewById(R.id.panicbuying_item_mincount);
			final ImageView btnAdd = (ImageView) mScrollItem.findViewById(R.id.panicbuying_item_addcount);
			final TextView itemCount = (TextView) mScrollItem.findViewById(R.id.panicbuying_item_count);
			final TextView itemTotal = (TextView) mScrollItem.findViewById(R.id.panicbuying_item_total);
			final ImageView btnBuy = (ImageView) mScrollItem.findViewById(R.id.panicbuying_item_buy);

			// Only items with isBatch 1 get the minus and plus buttons; for the others the count
			// cannot be changed with buttons.
			if (item.getIsBatch() == 1) {
				btnMin.setVisibility(View.VISIBLE);
				btnAdd.setVisibility(View.VISIBLE);
			} else {
				btnMin.setVisibility(View.GONE);
				btnAdd.setVisibility(View.GONE);
				itemCount.setFocusable(false);
			}

			itemName.setText(item.getItemName());
			
			if (!StringUtils.isEmpty(item.getImageUrl2())) {
				bmpManager.loadBitmap(item.getImageUrl2(), itemImg);
			}
			// Parsed again on every page from the same text, so all pages share one reference
			// time.
			today=StringUtils.toDate(currentTime);
			// Three states: ended when the end is before the server time, not started when the
			// begin is after it, otherwise live with the buy buttons shown.
			if (StringUtils.toDate(item.getEndTime()).before(today)) {
				itemTimingv.setVisibility(View.GONE);
				itemTimev.setVisibility(View.VISIBLE);
				itemTiminghh.setText("");
				itemTimingmm.setText("");
				itemTimingss.setText("");
				itemTimevalue.setText("已结束");
				btns.setVisibility(View.GONE);
			}
			else if(StringUtils.toDate(item.getBeginTime()).after(today)){
				itemTimingv.setVisibility(View.GONE);
				itemTimev.setVisibility(View.VISIBLE);
				itemTiminghh.setText("");
				itemTimingmm.setText("");
				itemTimingss.setText("");
				itemTimevalue.setText(StringUtils.toDateYMDHM(item.getBeginTime()) + " 开始");
				btns.setVisibility(View.GONE);
			} else {
				btns.setVisibility(View.VISIBLE);
				// Remaining milliseconds are split into days, hours, minutes and seconds; for
				// example md 93,784,000 gives day 1, hhs 2, mms 3, sss 4.
				long md = StringUtils.toDate(item.getEndTime()).getTime() - today.getTime();
				// 求出天数
				long day = md / (24 * 60 * 60 * 1000);
				// 求出小时
				long hhs = md / (60 * 60 * 1000) - day * 24;
				// 求出分
				long mms = (md / (60 * 1000) - day * 24 * 60 - hhs * 60);
				// 求出秒
				long sss = (md / 1000 - day * 24 * 60 * 60 - hhs * 60 * 60 - mms * 60);
				// Only day 0 or 1 gets a live countdown. The displayed hours count the day too, so
				// 1 day 2 h left shows as 26:xx:xx.
				if (day > 1) {
					itemTimingv.setVisibility(View.GONE);
					itemTimev.setVisibility(View.VISIBLE);
					itemTiminghh.setText("");
					itemTimingmm.setText("");
					itemTimingss.setText("");
					itemTimevalue.setText(StringUtils.toDateYMDHM(item.getEndTime()) + " 结束");
				} else {
					itemTimingv.setVisibility(View.VISIBLE);
					itemTimev.setVisibility(View.GONE);
					itemTimevalue.setText("");
					itemTiminghh.setText((day * 24 + hhs) + "");
					itemTimingmm.setText(mms + "");
					itemTimingss.setText(sss + "");
					// Every live item's task runs on the one timer, so cancelling it stops them all.
					if (timer == null)
						timer = new Timer();
					// Each tick adds one second to timeDown and works the remainder out again from
					// the fixed end time and today, rather than counting down the shown text.
					TimerTask task = new TimerTask() {
						private long timeDown = 0; // 倒计时累计流逝的毫秒数
						public void run() {
							// Views are changed only on the UI thread, so each tick posts its
							// update there; timeDown is only touched inside that posted runnable.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									timeDown += 1000;
									long nmd = StringUtils.toDate(item.getEndTime()).getTime() - today.getTime() - timeDown;
									if (nmd > 0) {
										long nday = nmd / (24 * 60 * 60 * 1000);
										// 求出小时
										long nhhs = nmd / (60 * 60 * 1000) - nday * 24;
										// 求出分
										long nmms = (nmd / (60 * 1000) - nday * 24 * 60 - nhhs * 60);
										// 求出秒
										long nsss = nmd / 1000 - nday * 24 * 60 * 60 - nhhs * 60
												* 60 - nmms * 60;
										itemTiminghh.setText((nday * 24 + nhhs) + "");
										itemTimingmm.setText(nmms + "");
										itemTimingss.setText(nsss + "");
									} else {
										// Cancels this item's own task only. Afterwards the page
										// switches to the ended display.
										cancel();
										btns.setVisibility(View.GONE);
										itemTimingv.setVisibility(View.GONE);
										itemTimev.setVisibility(View.VISIBLE);
										itemTiminghh.setText("");
										itemTimingmm.setText("");
										itemTimingss.setText("");
										itemTimevalue.setText(StringUtils.toDateYMDHM(item
												.getEndTime()) + " 结束");
									}
								}
							});
						}
					};
					// First tick after one second, then one every second, matching the 1000 ms
					// each tick adds.
					timer.schedule(task, 1000, 1000);
				}
			}
			// Price text is the unit price followed by the label for the item's currency key.
			itemPrice.setText(item.getUnitPrice()+ AppItemInfo.getCurrencyTypeByKey(item.getCurrencyType()));
			itemKc.setText(item.getQuantity() + "");
			itemDescription.setText(item.getDescription());
			// The total starts equal to the unit price, which is the total for a count of one.
			itemTotal.setText(item.getUnitPrice() + AppItemInfo.getCurrencyTypeByKey(item.getCurrencyType()));

			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						FrontiaSocialShareContent mContent = new FrontiaSocialShareContent();
						mContent.setTitle(item.getItemName());
						// Share text joins the item name and its description with HTML tags
						// removed, cut by subString to 130.
						mContent.setContent(StringUtils.subString("我在天天英豪秒杀了商品："+item.getItemName()+"，商品描述："+StringUtils.delHTMLTag(item.getDescription()), 130));
						mContent.setLinkUrl("http://www.game.example");
						if (!StringUtils.isEmpty(item.getImageUrl1())) {
							// The share picture comes from the first image URL at 320 by 150,
							// while the page shows the second image URL.
							mContent.setImageData(bmpManager.downloadBitmap(item.getImageUrl1(), 320, 150));
						}
						
						FrontiaSocialShareListener listener = new FrontiaSocialShareListener() {
							@Override
							public void onSuccess() {
								UIHelper.ToastMessage(PanicBuyingActivity.this.getApplication(), "分享成功！");
							}
							@Override
							public void onFailure(int errCode, String errMsg) {
								UIHelper.ToastMessage(PanicBuyingActivity.this.getApplication(), "分享失败！");
							}
							@Override
							public void onCancel() {
							}
						};
						BaiduFrontiaUtils.ShareWindow(PanicBuyingActivity.this, mContent, listener);
					} catch (Exception e) {
						// Any failure while building or opening the share is only logged.
						Log.i("shareerror",e.getMessage() + " " + e.getStackTrace());
					}
				}
			});
			
			btnMin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Text that is not a number counts as 1. The count never goes below 1.
					if (itemCount.getText()!=null&&StringUtils.toInt(itemCount.getText().toString().trim(), 1) > 1) {
						itemCount.setText((StringUtils.toInt(itemCount.getText().toString().trim(), 1) - 1) + "");
						// Total is the integer unit price times the new count; unit price "30"
						// with the count going from 4 to 3 shows 90 followed by the currency
						// label.
						itemTotal.setText((StringUtils.toInt(item.getUnitPrice()) * StringUtils
								.toInt(itemCount.getText().toString().trim()))+ AppItemInfo.getCurrencyTypeByKey(item.getCurrencyType()));
					} else {
						itemCount.setText("1");
						itemTotal.setText(StringUtils.toInt(item.getUnitPrice())+ AppItemInfo.getCurrencyTypeByKey(item.getCurrencyType()));
					}
				}
			});
			// Text that is not a number counts as 1, so one press turns it into 2.
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemCount.getText()!=null) {
						itemCount.setText((StringUtils.toInt(itemCount.getText().toString().trim(), 1) + 1) + "");
						itemTotal.setText((StringUtils.toInt(item.getUnitPrice()) * StringUtils
								.toInt(itemCount.getText().toString().trim()))+ AppItemInfo.getCurrencyTypeByKey(item.getCurrencyType()));
					} else {
						itemCount.setText("1");
						itemTotal.setText(StringUtils.toInt(item.getUnitPrice())+ AppItemInfo.getCurrencyTypeByKey(item.getCurrencyType()));
					}
				}
			});

			// Logged-in users confirm in a dialog that quotes this page's current total and count;
			// others get the login dialog, and any exception is only logged.
			btnBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						if (appContext.isLogin()) {
							UIDialog.Builder customBuilder = new UIDialog.Builder(PanicBuyingActivity.this);
							customBuilder
									.setTitle("")
									.setMessage(
											"确定花" + itemTotal.getText() + "购买"
													+ itemCount.getText().toString() + "个"
													+ item.getItemName() + "吗？")
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											})
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// The count is parsed again when the purchase is
													// confirmed, so the dialog and the request use the
													// text present at that moment; no number counts as 1.
													int count = StringUtils.toInt(itemCount.getText().toString().trim(), 1);
													// Passes this page's stock view, so the reply
													// updates the stock of the item that was bought.
													buyItem(id, count, itemKc);
													dialog.dismiss();
												}
											});
							customBuilder.create().show();
						} else {
							UIHelper.showLoginDialog(v.getContext());
						}
					}catch(Exception e){
						Log.i("buyerror",e.getMessage() + e.getStackTrace() );
					}
				}
			});
			mScrollView.addView(mScrollItem);
		}
	}

	/**
	 * Sends a purchase of count units of item id on a background thread; on success the reply's
	 * return object is written as text into txtCount.
	 */
	private void buyItem(final int id, final int count, final TextView txtCount) {
		// Each purchase has its own handler, so each reply updates its own item's stock.
		final Handler buyHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					ResultData buyret = (ResultData) msg.obj;
					if (buyret.getIsSuccess()) {
						UIHelper.ToastMessage(PanicBuyingActivity.this, "购买成功,道具请登录游戏领取");
						// The return object's text becomes the stock shown.
						txtCount.setText(buyret.getReturnObject().toString());
					} else {
						// A not-logged-in return code opens the login dialog; any other failure
						// shows the server's message.
						if (buyret.getReturnCode() == ResultDataType.RETURNCODE_UNLOGIN) {
							UIHelper.showLoginDialog(PanicBuyingActivity.this);
						} else {
							UIHelper.ToastMessage(PanicBuyingActivity.this, buyret.getMessage());
						}
					}
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(PanicBuyingActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Sends id, quantity and type 2, the same type the list request uses.
					final HashMap<String, Object> parameters = new HashMap<String, Object>() {
						{
							put("id", id);
							put("quantity", count);
							put("type", 2);
						}
					};
					// Unlike the list request, a null ResultData is still posted with what = 1, and
					// the handler ignores it.
					ResultData retData = appContext.getResultData("SHOPBUY", true, parameters);
					msg.what = 1;
					msg.obj = retData;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				buyHandler.sendMessage(msg);
			}
		}.start();
	}
}
