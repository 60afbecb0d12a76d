/*
 * Shows one shop item's details and lets a logged-in user buy a chosen quantity of it. onCreate
 * sets up the header and views, then initData builds a result handler and starts a worker that
 * requests "SHOPITEMINFO" for the item id from the intent. The header refresh button repeats that
 * request. The buy button asks for confirmation and then calls buyItem, whose worker requests
 * "SHOPBUY" and reports success, a login prompt or the server's message. The refresh and progress
 * header views are swapped when a load starts and swapped back when its reply arrives.
 */
package dna.bfo_app.ui;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.bean.AppItemInfo;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.bean.ResultDataType;
import dna.bfo_app.common.BitmapManager;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.common.UIDialog;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppException;

import java.util.HashMap;

//商品详情
public class ShopItemInfoActivity extends HeaderActivity{	

	private Handler mHandler;
	private Handler buyHandler;
	private TextView itemName;
	private TextView itemPrice;
	private TextView itemKc;
	private TextView itemUnit;
	private TextView itemDescription;
	private EditText itemCount;
	private ImageView itemImg;
	
	private ImageView btnAdd;
	private ImageView btnMin;
	private ImageView btnBuy;
	
	private int itemId;
	
	private AppItemInfo itemInfo;
	
	private BitmapManager bmpManager;
	 @Override  
	 public void onResume() {  
	      super.onResume();  
	      if(stat!=null)
	    stat.pageviewStart(this,"商品详情");//页面名称
	 }  
	 @Override  
	 public void onPause() {  
	      super.onPause();  
	      if(stat!=null)
	    stat.pageviewEnd(this, "商品详情");//页面名称
	 }  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		try {
			this.setContentView(R.layout.shop_item_info);
			initHead();
			mTitle.setText(R.string.head_titles_shopinfo);	
			mRefresh.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					initData();				
				}
			});
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	



	private void initView() {
		// Falls back to id 0 when the intent carries no "id" extra; that id is sent unchanged in
		// both the detail and buy requests.
		itemId=getIntent().getIntExtra("id", 0);
		// The decoded banner_none drawable is handed to the BitmapManager, which later loads the
		// item image into itemImg.
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.banner_none));
		
		itemImg=(ImageView)findViewById(R.id.shop_item_info_bigimg);
		itemName=(TextView)findViewById(R.id.shop_item_info_itemname);
		itemPrice=(TextView)findViewById(R.id.shop_item_info_itemprice);
		itemUnit=(TextView)findViewById(R.id.shop_item_info_itemunit);
		itemKc=(TextView)findViewById(R.id.shop_item_info_itemkc);
		itemDescription=(TextView)findViewById(R.id.shop_item_info_itemdescription);
		itemCount=(EditText)findViewById(R.id.shop_item_info_count);	
		btnAdd=(ImageView)findViewById(R.id.shop_item_info_addcount);				
		btnMin=(ImageView)findViewById(R.id.shop_item_info_mincount);
		btnBuy=(ImageView)findViewById(R.id.shop_item_info_buy);
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current text is converted with StringUtils.toInt (fallback argument 1) and
				// then incremented, so "4" becomes "5".
				if(itemCount.getText()!=null)
				itemCount.setText(StringUtils.toInt(itemCount.getText().toString().trim(),1)+1+"");
				else
				itemCount.setText("1");
				
			}
		});
		btnMin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrements only when the current count is above 1 and otherwise writes "1", so
				// this button cannot take the count below 1: "2" becomes "1" and "1" stays "1".
				if(itemCount.getText()!=null&&StringUtils.toInt(itemCount.getText().toString().trim(),1)>1)
				itemCount.setText(StringUtils.toInt(itemCount.getText().toString().trim(),1)-1+"");
				else
				itemCount.setText("1");
			}
		});			
		btnBuy.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(appContext.isLogin())
				{
					UIDialog.Builder customBuilder = new UIDialog.Builder(ShopItemInfoActivity.this);
			        // The total shown is the count times the price, each converted from the
			        // on-screen text with StringUtils.toInt, followed by the unit text; a count of
			        // 3 and a price of 20 show 60.
			        customBuilder.setTitle("")
			        	        .setMessage("确定花"+StringUtils.toInt(itemCount.getText().toString().trim(), 1)*StringUtils.toInt(itemPrice.getText().toString().trim(),1)+itemUnit.getText()+"购买"+itemCount.getText().toString()+"个"+itemName.getText().toString()+"吗？")			        	       
			        	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			        	            public void onClick(DialogInterface dialog, int which) {
			        	                dialog.dismiss();
			        	            }
			        	        })
			        	        .setPositiveButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									
										// The count is read again when the user confirms, so the
										// quantity sent is the one on screen at that moment.
										int count=StringUtils.toInt(itemCount.getText().toString().trim(),1);
										buyItem(itemId,count);
										dialog.dismiss();
									}
			        			});
			        customBuilder.create().show();
					
				}
				else
				{
					UIHelper.showLoginDialog(ShopItemInfoActivity.this);
				}
			}

			
		});
		
	}
	private void initData() {
		// A new handler is built on every call, including each refresh, and only afterwards is the
		// worker started, so the worker always posts to the handler made for this load.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				if(msg.what==1)//请求成功
				{
					itemInfo=(AppItemInfo)msg.obj;
					if(!StringUtils.isEmpty(itemInfo.getImageUrl2())){
					
					bmpManager.loadBitmap(itemInfo.getImageUrl2(), itemImg);}
					itemName.setText(itemInfo.getItemName());					
					itemDescription.setText(itemInfo.getDescription());
					itemPrice.setText(itemInfo.getUnitPrice());
					itemUnit.setText(AppItemInfo.getCurrencyTypeByKey(itemInfo.getCurrencyType()));
					
					// A quantity of 0 shows the no-stock text; 1 to 499 show the exact number, so
					// 120 shows as stock 120; -1, or 500 and above, show the ample-stock text.
					if(itemInfo.getQuantity()==0)
						itemKc.setText("暂无库存");
					else
						itemKc.setText(itemInfo.getQuantity()<500&& itemInfo.getQuantity()!=-1?"库存:"+itemInfo.getQuantity():"库存充足");
					
					// When the item cannot be bought in batches, both count buttons are hidden and
					// the count field stops taking focus, so the quantity stays at whatever the
					// field already holds.
					if(itemInfo.getIsBatch()==1)//是否可购买多份
					{
						btnMin.setVisibility(View.VISIBLE);
						btnAdd.setVisibility(View.VISIBLE);
					}
					else
					{
						btnMin.setVisibility(View.GONE);
						btnAdd.setVisibility(View.GONE);
						itemCount.setFocusable(false);//禁止用户输入
					}
				}
                //没有数据
				else if(msg.what==0)
				{
					UIHelper.ToastMessage(ShopItemInfoActivity.this,R.string.msg_load_is_null);
				}
				//读取出现异常
				else if(msg.what == -1 && msg.obj != null)
				{
					((AppException)msg.obj).makeToast(ShopItemInfoActivity.this);
				}
				
				// Runs for every reply, including empty and failed ones, undoing the header swap
				// done when the load started.
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);					
			}
		};
		// Each load here, and each refresh through this method, passes true for isRefresh.
		this.initData(itemId, true);
	}
	private void initData(final int id,final boolean isRefresh) {
		mRefresh.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);		
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String,Object> parameters=new HashMap<String,Object>(){{
						put("id",id);
					}};
					ResultData retData = appContext.getResultData("SHOPITEMINFO", isRefresh,parameters);
					if(retData!=null&&retData.getIsSuccess()){
						// The worker assigns the itemInfo field directly; what becomes 1 when the
						// field is non-null and 0 when it is null.
						itemInfo=(AppItemInfo)retData.getReturnObject();
					}
					msg.what = (itemInfo!= null)? 1 : 0;
					msg.obj = itemInfo;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void buyItem(final int id,final int count){
	// Like initData, a fresh handler is made for each purchase before its worker starts and posts
	// to it.
	buyHandler=new Handler(){
		
		public void handleMessage(Message msg) {
			
			// what is 1 whenever no exception was thrown, and a null result is then ignored.
			if(msg.what==1 && msg.obj!=null)//请求成功
			{
				
				ResultData buyret=(ResultData)msg.obj;
				if(buyret.getIsSuccess())
				{
					UIHelper.ToastMessage(ShopItemInfoActivity.this,"购买成功,道具请登录游戏领取");
				}
				else
				{
					// A server reply with the not-logged-in code opens the login dialog instead of
					// showing the server's message.
					if(buyret.getReturnCode()==ResultDataType.RETURNCODE_UNLOGIN)
					{
						UIHelper.showLoginDialog(ShopItemInfoActivity.this);						
					}
					else{
					UIHelper.ToastMessage(ShopItemInfoActivity.this,buyret.getMessage());
					}
				}
			}
            
			else if(msg.what == -1 && msg.obj != null)
			{
				((AppException)msg.obj).makeToast(ShopItemInfoActivity.this);
			}
			
		}
	};
	new Thread(){
		public void run() {
			Message msg = new Message();
			try {
				HashMap<String,Object> parameters=new HashMap<String,Object>(){{
					put("id",id);
					put("quantity",count);
					put("type",1);
				}};
				ResultData retData = appContext.getResultData("SHOPBUY", true,parameters);
				msg.obj=retData;
				// Set after the call returns without throwing, whatever the reply holds; the
				// handler then drops a null reply.
				msg.what=1;
				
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
