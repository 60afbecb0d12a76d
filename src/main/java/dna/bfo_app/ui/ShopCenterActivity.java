/*
 * Shows the shop screen as a grid of items inside the shared main frame, with the shop footer
 * button highlighted. onCreate wires the frame and grid, builds a UI-thread handler around the
 * grid's adapter, and toggles the no-connection and loading views by network state. When
 * connected, a worker thread requests "SHOPCENTER" with type 1 and posts the item list to that
 * handler. The handler copies the items into the list the adapter already holds and refreshes the
 * grid. Tapping a cell opens that item through UIHelper.
 */
package dna.bfo_app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import dna.bfo_app.R;
import dna.bfo_app.adapter.GridViewShopCenterAdapter;
import dna.bfo_app.bean.AppItemInfo;
import dna.bfo_app.bean.AppItemInfoList;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//热卖商城
public class ShopCenterActivity extends MainFrame{		
	private View shopcenter_loading_news;
	private View shopcenter_loading_load1;
	private View shopcenter_loading_noconnect;
	private GridView shopGridview;
	/**
	 * The adapter and the handler share this one list instance, so new data must be cleared and
	 * refilled in place; assigning a new list would leave the adapter showing the old one.
	 */
	private List<AppItemInfo> shopItemData =new ArrayList<AppItemInfo>();
	private GridViewShopCenterAdapter shopAdapter;
	private Handler gvshopHandler;
	 @Override  
	public void onResume() {  
	      super.onResume();  
	      if(stat!=null)
	    stat.pageviewStart(this,"热卖商城");//页面名称
	 }  
	 @Override  
	public void onPause() {  
	      super.onPause();  
	      if(stat!=null)
	    stat.pageviewEnd(this, "热卖商城");//页面名称
	 }  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.shopcenter);
		this.initMainFrameView();
		initGridView();
		// Must run after initGridView, because the handler captures shopAdapter at this point;
		// called earlier it would capture null.
		gvshopHandler=getLvHandler(shopAdapter);
		shopcenter_loading_news=(View)findViewById(R.id.shopcenter_loading_news);
		shopcenter_loading_load1=(View)findViewById(R.id.shopcenter_loading_load1);
		shopcenter_loading_noconnect=(View)findViewById(R.id.shopcenter_loading_noconnect);
		// Only one of the no-connection and loading views is visible at a time, chosen from the
		// current network state.
		if(!this.appContext.isNetworkConnected())//没有网络
		{
			shopcenter_loading_noconnect.setVisibility(View.VISIBLE);
			shopcenter_loading_load1.setVisibility(View.GONE);
		}
		else
		{		
			shopcenter_loading_noconnect.setVisibility(View.GONE);
			shopcenter_loading_load1.setVisibility(View.VISIBLE);
		}
		
		// The list is still empty here on every fresh create, since it is a new field and nothing
		// has filled it yet, so in practice this test reduces to the network check.
		if(shopItemData.isEmpty()&&this.appContext.isNetworkConnected())//没有网络才不加载
		{
			loadLvNewsData(gvshopHandler);
		}
		
			
	}
	


	private void initMainFrameView()
	{
		initHeadView();
		initFootBar();
		// The shop button gets the selected background; the other four footer buttons each open
		// their own screen.
		fbShop.setBackgroundDrawable(getResources().getDrawable(R.drawable.widget_bar_bg_c));
		mHeadTitle.setText(R.string.head_titles_shop);		
		fbNews.setOnClickListener(footButtonListener(this, MainNews.class));
		fbHome.setOnClickListener(footButtonListener(this, Main.class));
		fbSecKill.setOnClickListener(footButtonListener(this, PanicBuyingActivity.class));
		fbMore.setOnClickListener(footButtonListener(this, MainMore.class));
	}
	
	private void initGridView()	
	{		
		shopAdapter=new GridViewShopCenterAdapter(this,shopItemData, R.layout.shopcenter_item);		
		shopGridview=(GridView)findViewById(R.id.shopcenter_gridview);
		shopGridview.setAdapter(shopAdapter);
		
		shopGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 AppItemInfo item=null;
				// A click may land on the cell's root view or on the image itself; either way the
				// AppItemInfo is read from the image view's tag, and a null tag makes the click do
				// nothing.
				if(!(view instanceof ImageView)){
	        		ImageView tv = (ImageView)view.findViewById(R.id.shopcenter_itemimage);
	        		item = (AppItemInfo)tv.getTag();
	        	}else{
	        		item=(AppItemInfo)view.getTag();
	        	}
				if(item!=null)
				{
					UIHelper.showAppItemRedirect(view.getContext(),item);
				}
			}			
		});	
	}

	private void loadLvNewsData(final Handler handler) {
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String,Object> parameters=new HashMap<String,Object>(){{
						put("type",1);
					}};
					ResultData data=appContext.getResultData("SHOPCENTER", true,parameters);
					
					if(data!=null&&data.getIsSuccess()&&data.getReturnObject()!=null){
						AppItemInfoList list = (AppItemInfoList)data.getReturnObject();
						// The item count becomes the message code, so 8 items give what = 8. An
						// empty list, a null result or a failed result all leave what at 0, which
						// the handler ignores, leaving the loading views as they are.
						msg.what = list.getItemList().size();
						msg.obj = list;
					
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	

	private Handler getLvHandler(final BaseAdapter adapter)
	{		
		return new Handler()
		{			
			public void handleMessage(Message msg)
			{     
				// Only positive counts carry a list; -1 carries the AppException, which shows its
				// own toast.
				if(msg.what > 0)
				{
					shopcenter_loading_news.setVisibility(View.GONE);
					shopGridview.setVisibility(View.VISIBLE);
					AppItemInfoList itemList = (AppItemInfoList)msg.obj;
					shopItemData.clear();
					shopItemData.addAll(itemList.getItemList());
					adapter.notifyDataSetChanged();
					
				}else if(msg.what==-1)
				{
					((AppException)msg.obj).makeToast(ShopCenterActivity.this);
				}
			}
			
		};
	}
}
