/*
 * Home screen that fills three sections (news, shop and panic buying), each from its own
 * background request. Each init method finds its container and loading view, builds a Handler on
 * the UI thread, then starts a thread that calls appContext.getResultData and posts a Message
 * whose what is the list size, 0 for no data or -1 for an AppException. The handler swaps the
 * loading view for the container and inflates one row per item, at most three for the two item
 * sections. The shop and panic-buying requests start only when online; the news request always
 * starts.
 */
package dna.bfo_app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.bean.AppItemInfo;
import dna.bfo_app.bean.AppItemInfoList;
import dna.bfo_app.bean.News;
import dna.bfo_app.bean.NewsList;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.common.BitmapManager;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.common.UpdateManager;
import dna.bfo_app.main.AppException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Main extends MainFrame
{
    private LinearLayout main_news, main_shop, main_panicbuying;
	private BitmapManager bmpManager;
	private List<News> newsList = new ArrayList<News>();
	/**
	 * Assigned by both the shop and the panic-buying handlers, so it holds whichever of the two
	 * lists arrived last.
	 */
	private List<AppItemInfo> itemList = new ArrayList<AppItemInfo>();
	private List<AppItemInfo> panicbuyingList = new ArrayList<AppItemInfo>();
	/**
	 * Loading views, hidden only when their section gets items; on the empty or error path they
	 * are left as they are.
	 */
	private View main_loading_news,main_loading_shop,main_loading_panicbuying;
	private int px = 0;
	private int screenWidth=0;

    /**
     * Apart from the page-view tracking in onResume and onPause, these lifecycle overrides only
     * log the callback name with the current time under tag main-.
     */
    @Override
    protected void onStart() {
    	Log.i("main-","main-onStart"+new Date().toString());
    	super.onStart();
    }
    @Override
    public void onResume() {
    	super.onResume();
    	Log.i("main-","main-onResume"+new Date().toString());
    	// stat comes from a superclass and may be null; tracking starts here and ends in onPause
    	// under the same page name.
    	if(stat!=null)
    	stat.pageviewStart(this, "首页");
    }
    @Override
    public void onPause() {
    	super.onPause();
    	Log.i("main-","main-onPause"+new Date().toString());
    	if(stat!=null)
    	stat.pageviewEnd(this, "首页");
    }
    @Override
    public void onStop() {
        super.onStop();
    	Log.i("main-","main-onStop"+new Date().toString());
    }
    @Override
    protected void onRestart() {
    	super.onRestart();
    	Log.i("main-","main-onRestart"+new Date().toString());
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.i("main-","main-onDestroy"+new Date().toString());
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i("main-","main-onCreate"+new Date().toString());
		setContentView(R.layout.main);
		// Must follow setContentView, since the header and footer views it uses are looked up in
		// the main layout.
		initMainFrameView();
		// 图片管理
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(), R.drawable.newslist_item_img_n));
		// Screen width in pixels, compared with 640 when sizing shop and panic-buying images.
		DisplayMetrics dm = getResources().getDisplayMetrics();
	    screenWidth = dm.widthPixels;
	     // applyDimension multiplies 114 dp by the display density, so a density of 2.0 gives 228
	     // pixels; item images use this size on screens wider than 640 pixels.
	     px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 114, getResources().getDisplayMetrics());
		// 初始化首页新闻
		initMainNews();
		// 初始化首页商店
		initMainShop();
		// 初始化首页抢购
		initMainPanicbuying();
		//自动更新系统版本
		if (appContext.isNetworkConnected())
		{
			// The update check runs only when a connection is present.
			UpdateManager.getUpdateManager().checkAppUpdate(this, false);
		}	
	}
    /**
     * 初始化Main Frame部分
     * */
    private void initMainFrameView()
    {
        // Runs before fbHome, mHeadTitle and the footer buttons are used below.
        initHeadView();
        initFootBar();
		// 初始化头部Bar
		fbHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.widget_bar_bg_c));
		// The home footer button, set just above, gets a distinct background, and each other
		// footer button gets a listener from footButtonListener for its own activity class.
		mHeadTitle.setText(R.string.head_titles_home);
		// 初始化底部Bar
		fbNews.setOnClickListener(footButtonListener(this, MainNews.class));
		fbShop.setOnClickListener(footButtonListener(this, ShopCenterActivity.class));
		fbSecKill.setOnClickListener(footButtonListener(this, PanicBuyingActivity.class));
		fbMore.setOnClickListener(footButtonListener(this, MainMore.class));
    }

	/**
	 * Fetches the first page of three news items and lists every item returned, with no connection
	 * check before the request.
	 */
	private void initMainNews()
	{
		main_news = (LinearLayout) findViewById(R.id.main_news);
		main_loading_news = findViewById(R.id.main_loading_news);
		final Handler nHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// what is the list size, so any positive value means at least one item; for
				// example, 3 news items arrive as what 3.
				if (msg.what > 0 )
				{
					main_news.setVisibility(View.VISIBLE);
					main_loading_news.setVisibility(View.GONE);
					NewsList ret = (NewsList) msg.obj;
					newsList = ret.getNewslist();
					// Unlike the item sections, every returned item gets a row here, so the count
					// depends on what the server returns for pageSize 3.
					for (int i=0;i<newsList.size();i++)
					{
						View main_news_item = getLayoutInflater().inflate(R.layout.main_item_news, null);
						ImageView newsImage = (ImageView) main_news_item.findViewById(R.id.mian_news_list_image);
						TextView newsTitle = (TextView) main_news_item.findViewById(R.id.main_news_list_title);
						TextView newsTime = (TextView) main_news_item.findViewById(R.id.main_news_list_date);
						ImageView newsIcon = (ImageView) main_news_item.findViewById(R.id.main_news_list_icon);
						TextView newsCount = (TextView) main_news_item.findViewById(R.id.main_news_list_count);
						TextView newsOutLink = (TextView) main_news_item.findViewById(R.id.main_news_list_outlink);
						// The last row hides its divider line so the list does not end with one.
						if(i==newsList.size()-1){
							main_news_item.findViewById(R.id.main_news_list_line).setVisibility(View.GONE);
						}
						// Final so that the click listeners below can capture it.
						final News entity = newsList.get(i);
	                    // The picture is shown and made clickable only when a home image path
	                    // exists; otherwise its view is removed from the layout.
	                    if(!StringUtils.isEmpty(entity.getHomeImagePath())){
	                    	newsImage.setVisibility(View.VISIBLE);
	                        bmpManager.loadBitmap(entity.getHomeImagePath(), newsImage);
	                        newsImage.setOnClickListener(new View.OnClickListener()
	    					{
	    						public void onClick(View v)
	    						{
	    							UIHelper.showNewsRedirect(Main.this, entity);
	    						}
	    					});
	                    }else{
	                    	newsImage.setVisibility(View.GONE);
	                    }						
						// Four category ids get the bracketed category name in their own font
						// colour through Html.fromHtml; any other id gets the same text without
						// markup.
						if(entity.getCategoryId()==748){
							newsTitle.setText(Html.fromHtml("<font color='#d90000'>【" + entity.getCategoryName() + "】</font>" + entity.getTitle()));
						}else if(entity.getCategoryId()==745){
							newsTitle.setText(Html.fromHtml("<font color='#c000dd'>【" + entity.getCategoryName() + "】</font>" + entity.getTitle()));
						}else if(entity.getCategoryId()==746){
							newsTitle.setText(Html.fromHtml("<font color='#0048aa'>【" + entity.getCategoryName() + "】</font>" + entity.getTitle()));
						}else if(entity.getCategoryId()==747){
							newsTitle.setText(Html.fromHtml("<font color='#199800'>【" + entity.getCategoryName() + "】</font>" + entity.getTitle()));
						}else{
							newsTitle.setText("【" + entity.getCategoryName() + "】" + entity.getTitle());
						}
						newsTime.setText(StringUtils.friendly_time(entity.getPublishDate()));
						// Rows without an out link show the read and share counts (12 reads and 3
						// shares give 12阅|3分享); rows with an out link show the out-link label
						// instead.
						if(StringUtils.isEmpty(entity.getOutLink())){
							newsIcon.setVisibility(View.VISIBLE);
							newsCount.setVisibility(View.VISIBLE);
							newsCount.setText(new StringBuilder().append(entity.getReadCount()).append("阅|").append(entity.getShareCount()).append("分享").toString());
						}else{
							newsIcon.setVisibility(View.GONE);
							newsCount.setVisibility(View.GONE);
						}
						if(!StringUtils.isEmpty(entity.getOutLink())){
							newsOutLink.setVisibility(View.VISIBLE);
						}else{
							newsOutLink.setVisibility(View.GONE);
						}
						// Tapping the row or its picture both call UIHelper.showNewsRedirect with
						// the same entity.
						main_news_item.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								UIHelper.showNewsRedirect(Main.this, entity);
							}
						});
						main_news.addView(main_news_item);
					}
				}
				else if (msg.what == 0)
				{
					// With no items the whole section is hidden and a toast reports the empty
					// load; the loading view keeps its state.
					main_news.setVisibility(View.GONE);
					UIHelper.ToastMessage(Main.this, R.string.load_empty);
				}
				else if (msg.what == -1)
				{
					((AppException) msg.obj).makeToast(Main.this);
				}
				super.handleMessage(msg);
			}
		};
		// The worker thread only builds the Message; all view work waits for the handler on the UI
		// thread.
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
                	HashMap<String, Object> parameters = new HashMap<String, Object>(){
            			{
            				put("pageIndex", 1);
                			put("pageSize", 3);
                			put("key", "MainNEWS_LIST");
            			}
                    };
                    NewsList returnObject = null;
					ResultData data = appContext.getResultData("MAINNEWS_LIST",true,parameters);
					// A null result, a failed flag or a missing return object all become what 0,
					// the empty path.
					if (data!=null&&data.getIsSuccess()&&data.getReturnObject()!=null)
					{
						returnObject = (NewsList) data.getReturnObject();
						// Using the list size as what folds an empty list into the same empty
						// path, since size 0 gives what 0.
						msg.what = returnObject.getNewslist().size();
						msg.obj = returnObject;
					}
					else
					{
						msg.what = 0;
					}
				}
				catch (AppException e)
				{
					e.printStackTrace();
					// what -1 pairs with the AppException in obj, which the handler casts and
					// shows as a toast.
					msg.what = -1;
					msg.obj = e;
				}
				nHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Loads up to three hot shop items of type 1; without a connection no thread starts and the
	 * section is left unchanged.
	 */
	private void initMainShop()
	{
		main_shop = (LinearLayout) findViewById(R.id.main_shop);
		main_loading_shop = findViewById(R.id.main_loading_shop);
		final Handler sHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (msg.what > 0 )
				{
					main_shop.setVisibility(View.VISIBLE);
					main_loading_shop.setVisibility(View.GONE);
					AppItemInfoList ret = (AppItemInfoList) msg.obj;
					itemList = ret.getItemList();
					// c is the smaller of 3 and the list size: 5 items give 3 rows, 2 items give
					// 2.
					int c=3;
					if(itemList.size()<3){
						c=itemList.size();
					}
					for (int i=0;i<c;i++)
					{
						View main_shop_item = getLayoutInflater().inflate(R.layout.main_item_shop, null);
						LinearLayout layout = (LinearLayout) main_shop_item.findViewById(R.id.main_item_shop);
						ImageView itemImage = (ImageView) main_shop_item.findViewById(R.id.main_item_shop_img);
						TextView itemName = (TextView) main_shop_item.findViewById(R.id.main_item_shop_name);
						TextView itemPrice = (TextView) main_shop_item.findViewById(R.id.main_item_shop_price);
						final AppItemInfo entity = itemList.get(i);
	                    // Without an image URL, the inflated image view keeps whatever the layout
	                    // gives it.
	                    if(!StringUtils.isEmpty(entity.getImageUrl1())){
	                        bmpManager.loadBitmap(entity.getImageUrl1(), itemImage);
	                    }
	                    // On screens wider than 640 pixels the image becomes a px by px square;
	                    // narrower screens keep the layout's size.
	                    if(screenWidth>640){
	                    	itemImage.setLayoutParams(new LinearLayout.LayoutParams(px, px));
	                    }
	                    itemName.setText(entity.getItemName());
	                    // The price text is the unit price followed by the currency text that
	                    // AppItemInfo.getCurrencyTypeByKey returns for the item's currency type.
	                    itemPrice.setText(new StringBuilder().append(entity.getUnitPrice()).append(AppItemInfo.getCurrencyTypeByKey(entity.getCurrencyType())).toString());
						// Tapping a shop row hands its entity to UIHelper.showAppItemRedirect.
						main_shop_item.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								UIHelper.showAppItemRedirect(Main.this, entity);
							}
						});
						main_shop.addView(main_shop_item);
					}
				}
				else if (msg.what == 0)
				{
					main_shop.setVisibility(View.GONE);
					UIHelper.ToastMessage(Main.this, R.string.load_empty);
				}
				else if (msg.what == -1)
				{
					((AppException) msg.obj).makeToast(Main.this);
				}
				super.handleMessage(msg);
			}
		};
		if (appContext.isNetworkConnected())
		{
			new Thread()
			{
				public void run()
				{
					Message msg = new Message();
					try
					{
	                	HashMap<String, Object> parameters = new HashMap<String, Object>(){
                			{
                				put("type", 1);
                				put("isHot", 1);
                				put("top", 3);
                			}
	                    };
						AppItemInfoList returnObject = null;
						ResultData data = appContext.getResultData("SHOPCENTER",true,parameters);
						// No else branch is needed: a new Message has what 0, so a failed or empty
						// response still takes the empty path.
						if (data!=null&&data.getIsSuccess()&&data.getReturnObject()!=null)
						{
							returnObject = (AppItemInfoList) data.getReturnObject();
							msg.what = returnObject.getItemList().size();
							msg.obj = returnObject;
						}
					}
					catch (AppException e)
					{
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					sHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	/**
	 * Same flow as initMainShop but with type 2, using imageUrl2 for pictures and opening
	 * PanicBuyingActivity on tap.
	 */
	private void initMainPanicbuying()
	{
		main_panicbuying = (LinearLayout) findViewById(R.id.main_panicbuying);
		main_loading_panicbuying = findViewById(R.id.main_loading_panicbuying);
		final Handler pHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (msg.what > 0 )
				{
					main_panicbuying.setVisibility(View.VISIBLE);
					main_loading_panicbuying.setVisibility(View.GONE);
					AppItemInfoList ret = (AppItemInfoList) msg.obj;
					itemList = ret.getItemList();
					int c=3;
					if(itemList.size()<3){
						c=itemList.size();
					}
					for (int i=0;i<c;i++)
					{
						View main_shop_item = getLayoutInflater().inflate(R.layout.main_item_panicbuying, null);
						ImageView itemImage = (ImageView) main_shop_item.findViewById(R.id.main_item_p_img);
						TextView itemName = (TextView) main_shop_item.findViewById(R.id.main_item_p_name);
						TextView itemPrice = (TextView) main_shop_item.findViewById(R.id.main_item_p_price);
						final AppItemInfo entity = itemList.get(i);
						// The id is copied to a final local so that the click listener can pass it
						// as the id extra.
						final int id = entity.getId();
	                    if(!StringUtils.isEmpty(entity.getImageUrl2())){
	                        bmpManager.loadBitmap(entity.getImageUrl2(), itemImage);
	                    }
	                    if(screenWidth>640){
	                    	itemImage.setLayoutParams(new LinearLayout.LayoutParams(px, px));
	                    }
	                    itemName.setText(entity.getItemName());
	                    itemPrice.setText(new StringBuilder().append(entity.getUnitPrice()).append(AppItemInfo.getCurrencyTypeByKey(entity.getCurrencyType())).toString());
						main_shop_item.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								// PanicBuyingActivity is started from the view's context, with the
								// item id under the key id.
								Intent intent = new Intent(v.getContext(),
										PanicBuyingActivity.class);
								intent.putExtra("id", id);
								v.getContext().startActivity(intent);
							}
						});
						main_panicbuying.addView(main_shop_item);
					}
				}
				else if (msg.what == 0)
				{
					main_panicbuying.setVisibility(View.GONE);
					UIHelper.ToastMessage(Main.this, R.string.load_empty);
				}
				else if (msg.what == -1)
				{
					((AppException) msg.obj).makeToast(Main.this);
				}
				super.handleMessage(msg);
			}
		};
		if (appContext.isNetworkConnected())
		{
			new Thread()
			{
				public void run()
				{
					Message msg = new Message();
					try
					{
	                	HashMap<String, Object> parameters = new HashMap<String, Object>(){
                			{
                				// Type 2 is the only parameter that differs from the shop request.
                				put("type", 2);
                				put("isHot", 1);
                				put("top", 3);
                			}
	                    };
						AppItemInfoList returnObject = null;
						ResultData data = appContext.getResultData("SHOPCENTER",true,parameters);
						if (data!=null&&data.getIsSuccess()&&data.getReturnObject()!=null)
						{
							returnObject = (AppItemInfoList) data.getReturnObject();
							msg.what = returnObject.getItemList().size();
							msg.obj = returnObject;
						}
					}
					catch (AppException e)
					{
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					// As in the shop thread, a response that fails the checks leaves what at its
					// default of 0.
					pHandler.sendMessage(msg);
				}
			}.start();
		}
	}
}
