/*
 * Runs a twelve-cell prize wheel. onCreate loads the item list, the user's remaining 豪毛 and the
 * cost per draw on background threads, and each thread posts one Message to a main-thread Handler
 * that fills the views. A tap on btnStart or a strong enough shake goes through startCircle, which
 * asks for confirmation; setAward then sends the draw and maps the returned code to a cell by its
 * tag. ScrollTask ticks on a scheduled executor move currentItem on one cell and post to handler,
 * which highlights that cell, slows the spin at tick 36 and stops on the won cell. award, tc,
 * currentItem and isStart carry the spin's state between these steps and are reset when the prize
 * dialog is confirmed.
 */
package dna.bfo_app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.bean.AppItemInfo;
import dna.bfo_app.bean.AppItemInfoList;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.bean.ResultDataType;
import dna.bfo_app.bean.UserInfo;
import dna.bfo_app.common.BitmapManager;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.common.UIDialog;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 实现抽奖
 */
public class MainDrawActivity extends HeaderActivity implements SensorEventListener {
	
	/**
	 * Wheel cells in the order tv1 to tv12. ScrollTask's index, award and the tag lookup in
	 * setAward all index into this list, and initView appends the twelve cells each time it runs.
	 */
	private List<ImageView> tvs = new ArrayList<ImageView>();
	
	/**
	 * Built in onCreate with a bitmap decoded from a drawable resource, then used by initView to
	 * load each item's image URL into its cell.
	 */
	private BitmapManager bmpManager;
	/**
	 * Drives the spin. It is replaced by a 500 ms executor at tick 36 and shut down on stop or
	 * once the prize lands; setAward and onStart only start a new one when this one is shut down.
	 */
	private ScheduledExecutorService spinExecutorService;	
	//当前item
	private int currentItem = 0;
	private Handler mHandler,sHandler;
	
	private Button btnStart;
	private ImageButton btnBind;
	private TextView price,cHaomao;
	/**
	 * Shown in the price line and in the confirm message, and stays at its default until a
	 * SHOPDRAWCOST request succeeds.
	 */
	private String pricevalue = "未知";
	private SensorManager sm;//加速度传感器
	/**
	 * Non-null only while the draw confirm dialog is open; both of its buttons dismiss it and set
	 * it back to null, which lets startCircle open it again.
	 */
	private Dialog confirmDialog = null;
	
	/**
	 * Tick counter that starts at 1 and is raised by each ScrollTask run; at 36 the spin slows,
	 * and past 36 it may stop.
	 */
	private int tc = 1;
	private int award = -1;//初始状态为-1，即抽奖过程中不会中奖
	private String awardName = "";//默认获得的物品名称
	/**
	 * Names of the bound items, in the same order as tvs, so its size is the number of cells that
	 * carry a tag.
	 */
	private List<String> itemNames = new ArrayList<String>(); 
	/**
	 * True from the moment a draw is sent until the prize dialog is confirmed, or until the draw
	 * brings no spin; while true, startCircle opens no new confirm dialog.
	 */
	private Boolean isStart = false;//是否在转圈
	
	@Override
	public void onResume() {
	        super.onResume();
	        // Registered on each resume and released in onStop, so a shake can start a draw
	        // between those two callbacks.
	        sm.registerListener(this,
	        		sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	                SensorManager.SENSOR_DELAY_NORMAL);
	        if(stat != null)
				stat.pageviewStart(this,"豪毛抽奖");
	}

	@Override
	public void onPause() {
		super.onPause();
		if(stat != null)
			stat.pageviewEnd(this,"豪毛抽奖");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_draw);
		initHead();		
		//设置标题
		mTitle.setText(R.string.head_titles_draw);	
		mRefresh.setVisibility(View.GONE);
		cHaomao = (TextView)findViewById(R.id.main_draw_CurrentHaomao);
		btnBind = (ImageButton)findViewById(R.id.head_bind);
		btnBind.setOnClickListener(new  View.OnClickListener() { 
            @Override  
            public void onClick(View v) {
            	if(appContext.isLogin()){
            		UIHelper.showUserInfo(v.getContext());
            	}else{
            		UIHelper.showLoginDialog(v.getContext());
            	}
            } 
        });
		btnBind.setVisibility(View.VISIBLE);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.newslist_item_img_n));
		//加速度传感器
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		price = (TextView) findViewById(R.id.main_draw_unitPrice);		
		// Without a network neither the items nor the cost are fetched, so the cells stay unbound
		// and btnStart gets no listener.
		if (appContext.isNetworkConnected()) {			
			initItemsData();	
			initPrice();
		}else{
			price.setText(getResources().getString(R.string.network_not_connected));
		}

	}
	
	@Override
	protected void onStart() {
        super.onStart();
        // A spin that onStop cut short goes on from where it stopped.
        if (isStart && award >= 0 && spinExecutorService.isShutdown() && (tc <= 36 || currentItem < award)) {
        	// A shut-down executor can't take new tasks, so a fresh one is made. The period is the
        	// fast 200 ms before tick 36 and the slow 500 ms from tick 36 on, the same pace
        	// handler would have set.
        	spinExecutorService = Executors.newSingleThreadScheduledExecutor();
        	spinExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, tc < 36 ? 200 : 500, TimeUnit.MILLISECONDS);
        }
    }

	 @Override
	protected void onStop() {
	    /* should unregister the service when the activity is onStop */
	        sm.unregisterListener(this);
	    // The spin executor only exists after a draw, so it may still be null here; shutting it
	    // down stops ticks from arriving after the activity is hidden; onStart lets the spin go on.
	    if(spinExecutorService != null){
	    	spinExecutorService.shutdown();
		}
	        super.onStop();
	    }
	 
	 private void initItemsData() {
	        // Runs on the main thread: what 1 builds the wheel from the list, what 0 reports an
	        // empty load, and what -1 shows the AppException as a toast.
	        mHandler = new Handler() {
	            public void handleMessage(Message msg) {
	                if (msg.what == 1) {
	                	AppItemInfoList list = (AppItemInfoList)msg.obj;
	                	initView(list);                	
	                } else if (msg.what == 0) {
	                    UIHelper.ToastMessage(MainDrawActivity.this, R.string.msg_load_is_null);
	                } else if (msg.what == -1&& msg.obj != null) {
	                    ((AppException) msg.obj).makeToast(MainDrawActivity.this);
	                }               
	            }
	        };
	        new Thread() {
	            public void run() {
	            	                               
	                Message msg = new Message();	              
	                try {
						// Asks SHOPCENTER for items of type 4 off the main thread. A success, a
						// failed or null result, and an AppException each end in exactly one
						// message to mHandler.
						HashMap<String, Object> parameters = new HashMap<String, Object>() {
							{
								put("type", 4);
							}
						};
						
						ResultData retData = appContext.getResultData("SHOPCENTER",true,parameters);
						//判断数据返回状况
		                if(retData != null&&retData.getIsSuccess()){
		                	AppItemInfoList retObj = (AppItemInfoList) retData.getReturnObject();
		                	// A successful response with no list counts as empty, so initView is
		                	// only ever given a non-null list.
		                	msg.what = (retObj != null ? 1 : 0);
		                	msg.obj = retObj;
		                }else{
		                	msg.what = 0;
		                	msg.obj = retData;
		                }
	                } catch (AppException e) {
	        			e.printStackTrace();
	        			Log.i("error!!",e.getMessage() + e.getStackTrace() + "");
	        			msg.what = -1;
	        			msg.obj = e;
	        		}
	                mHandler.sendMessage(msg);
	            }
	        }.start();
	        
	        // The remaining-豪毛 line is only fetched for a logged-in user; otherwise cHaomao keeps
	        // its layout text.
	        if(appContext.isLogin()){
	        sHandler = new Handler() {
	            public void handleMessage(Message msg) {
	                if (msg.what == 1) {
	                	UserInfo user = (UserInfo)msg.obj;
	                	//直接返回剩余豪毛
	                	cHaomao.setText("您还剩余" + user.getCurrentHaomao() + "豪毛");
	                } else if (msg.what == 0) {
	                	cHaomao.setText("未获取到您剩余的豪毛");
	                } else if (msg.what == -1&& msg.obj != null) {
	                    ((AppException) msg.obj).makeToast(MainDrawActivity.this);
	                }               
	            }
	        };	        
	        new Thread() {
	            public void run() {                               
	                Message msg = new Message();	              
	                try {
						HashMap<String, Object> parameters = new HashMap<String, Object>() {
							{
							}
						};
						
						ResultData retData = appContext.getResultData("USERINFO",true,parameters);
						//判断数据返回状况
		                if(retData != null&&retData.getIsSuccess()){
		                	UserInfo retObj = (UserInfo) retData.getReturnObject();
		                	// A success with no user object is reported the same way as a failure,
		                	// so sHandler only casts a non-null UserInfo.
		                	msg.what = (retObj == null ? 0:1);
		                	msg.obj = retObj;
		                }else{
		                	msg.what = 0;
		                	msg.obj = retData;
		                }
	                } catch (AppException e) {
	        			e.printStackTrace();
	        			Log.i("error!!",e.getMessage() + e.getStackTrace() + "");
	        			msg.what = -1;
	        			msg.obj = e;
	        		}
	                sHandler.sendMessage(msg);
	            }
	        }.start();
	        }
	    }
	 	//取价格
	 	private void initPrice() {
			Handler dHandler = new Handler() {
	            public void handleMessage(Message msg) {
	                if (msg.what == 1) {
	                	ResultData rd = (ResultData)msg.obj;
	                	// what 1 only means a response arrived. A successful one replaces
	                	// pricevalue; an unlogin code opens the login dialog and leaves the
	                	// default in place.
	                	if(rd.getIsSuccess()){
	                		pricevalue = rd.getReturnObject().toString();	                	
	                    }else if(rd.getReturnCode() == ResultDataType.RETURNCODE_UNLOGIN){
	                    	//显示登陆
	                    	UIHelper.showLoginDialog(MainDrawActivity.this);
	                    }
	                } else if (msg.what == -1&& msg.obj != null) {
	                    ((AppException) msg.obj).makeToast(MainDrawActivity.this);
	                }
	                // Runs for every message, including what 0 (no response), in which case the
	                // price line shows the default pricevalue.
	                price.setText("每次抽奖需消耗" + pricevalue + "豪毛");
	            }
	        };
	        new Thread() {
	            public void run() {	                
	                Message msg = new Message();	              
	                try {	                	
						HashMap<String, Object> parameters = new HashMap<String, Object>() {
							{
							}
						};

						ResultData retData = appContext.getResultData("SHOPDRAWCOST",true,parameters);
						//判断数据返回状况
		                msg.what =(retData != null ? 1 : 0);
		                msg.obj = retData;
	                } catch (AppException e) {
	        			e.printStackTrace();
	        			msg.what = -1;
	        			msg.obj = e;
	        		}
	                dHandler.sendMessage(msg);
	            }
	        }.start();
	    }
	 
	 /**
	  * Binds up to twelve items to the wheel cells. Items past the twelfth stay off the wheel;
	  * fewer leave later cells with no tag.
	  */
	 private void initView(AppItemInfoList list){
			
			ImageView tv1 = (ImageView) findViewById(R.id.tv1);
			ImageView tv2 = (ImageView) findViewById(R.id.tv2);
			ImageView tv3 = (ImageView) findViewById(R.id.tv3);
			ImageView tv4 = (ImageView) findViewById(R.id.tv4);
			ImageView tv5 = (ImageView) findViewById(R.id.tv5);
			ImageView tv6 = (ImageView) findViewById(R.id.tv6);
			ImageView tv7 = (ImageView) findViewById(R.id.tv7);
			ImageView tv8 = (ImageView) findViewById(R.id.tv8);
			ImageView tv9 = (ImageView) findViewById(R.id.tv9);
			ImageView tv10 = (ImageView) findViewById(R.id.tv10);
			ImageView tv11 = (ImageView) findViewById(R.id.tv11);
			ImageView tv12 = (ImageView) findViewById(R.id.tv12);

			tvs.add(tv1);
			tvs.add(tv2);
			tvs.add(tv3);
			tvs.add(tv4);
			tvs.add(tv5);
			tvs.add(tv6);
			tvs.add(tv7);
			tvs.add(tv8);
			tvs.add(tv9);
			tvs.add(tv10);
			tvs.add(tv11);
			tvs.add(tv12);
			
			List<AppItemInfo> itemList = list.getItemList();
			//循环添加图片
			for(int i=0;i<itemList.size() && i<tvs.size();i++)
			{
				// An empty image URL skips the load, but the cell still gets its tag, its name and
				// its click dialog.
				if(!StringUtils.isEmpty(itemList.get(i).getImageUrl1())){
				bmpManager.loadBitmap(itemList.get(i).getImageUrl1(), tvs.get(i));
				}
				// The tag holds the item id; setAward parses it back to an int to find the won
				// cell.
				tvs.get(i).setTag(itemList.get(i).getId());
				final String itemName = itemList.get(i).getItemName();
				itemNames.add(itemName);
				tvs.get(i).setOnClickListener(new  View.OnClickListener() { 
		            @Override  
		            public void onClick(View arg0) {
		            	UIDialog.Builder customBuilder = new UIDialog.Builder(
						MainDrawActivity.this);
				customBuilder
						.setTitle("奖品名称")
						.setMessage(itemName)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
				customBuilder.create().show();
		            }
		            });
			}
				
			// btnStart is only wired once the item list has loaded, so a tap can't reach
			// startCircle before the cells carry tags.
			btnStart = (Button) findViewById(R.id.btnStart);
			btnStart.setOnClickListener(new  View.OnClickListener() { 
	            @Override  
	            public void onClick(View v) { 
	            	startCircle();
	            } 
	        });  
	}

	private void startCircle(){
		 //鉴别是否登陆.
		 if(!appContext.isLogin() || !appContext.isNetworkConnected()){//判断是否有网络。			
			UIHelper.showLoginDialog(MainDrawActivity.this);
			return;
		 }
		 //触发确认提示
		 if (confirmDialog == null || !confirmDialog.isShowing()) {
					if(!isStart)
					{//此布尔值判断是否在转圈。为false时执行触发。		
						UIDialog.Builder customBuilder = new UIDialog.Builder(
								MainDrawActivity.this);
						customBuilder
								.setTitle("")
								.setMessage("每次抽奖消耗" + pricevalue + "豪毛,继续吗？")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											//回收或关闭资源
												confirmDialog.dismiss();
												confirmDialog = null;				
											}
										})
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 执行摇签程序
												setAward();
												confirmDialog.dismiss();
												confirmDialog = null;
											}
										});
						// Kept in the field so the button callbacks can dismiss it and startCircle
						// can see that it is showing.
						confirmDialog = customBuilder.create();
						confirmDialog.show();
					}
			} 
	}
	
	private void setAward(){
		isStart = true;//请求中不再触发抽奖
		// The button shows btndraw_n until the outcome is known. The unlogin, failed-draw and
		// empty-response branches put btndraw back, and a finished spin does so in the prize
		// dialog.
		btnStart.setBackgroundResource(R.drawable.btndraw_n);
		Handler drawHandler = new Handler() {
			public void handleMessage(Message msg) {
            	// Cleared first, so any outcome other than a started spin leaves the wheel free
            	// for a new draw.
            	isStart = false;//开始转圈时再置为true
                if (msg.what == 1) {
                	ResultData ret = (ResultData) msg.obj;
                    if(ret.getIsSuccess())
                    {
                    	// A successful draw's return code is the won item's id. For example, code
                    	// 1005 with the third cell tagged 1005 gives award 2.
                    	int code = ret.getReturnCode();//抽取中的物品code
                    	
                    	//循环判断物品code，是否与tag一致
            			for(int i=0;i<itemNames.size();i++)
                    	{
                    		// Only the cells that initView filled carry a tag, one for each name.
                    		if(Integer.parseInt(tvs.get(i).getTag().toString()) == code)
                    		{
                    			award = i;                    			
                    			awardName = itemNames.get(i);
                    			break;
                    		}
                    	}
            			//判断是否可以开始
						if (award >= 0) {
							// A spin only starts when no executor is live, so a draw can't launch
							// a second ticking task.
							if (spinExecutorService == null
									|| spinExecutorService
											.isShutdown()) {
								spinExecutorService = Executors
										.newSingleThreadScheduledExecutor();
								spinExecutorService
										.scheduleAtFixedRate(new ScrollTask(),
												1, 200, TimeUnit.MILLISECONDS);
								isStart = true;
							}
						} else {
							UIHelper.ToastMessage(MainDrawActivity.this,"无抽中项");}
            			// A successful draw returns the remaining 豪毛 as its object, and it is
            			// shown whether or not a cell matched.
            			cHaomao.setText("您还剩余" + ret.getReturnObject().toString() + "豪毛");
                    }else{
                    	if(ret.getReturnCode() == ResultDataType.RETURNCODE_UNLOGIN){
                        	//显示登陆
                    		btnStart.setBackgroundResource(R.drawable.btndraw);
                        	UIHelper.showLoginDialog(MainDrawActivity.this);
                        }else{
                        	//抽奖失败
                        	btnStart.setBackgroundResource(R.drawable.btndraw);
                        	UIHelper.ToastMessage(MainDrawActivity.this,"抽奖失败");
                        }
                    }
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(MainDrawActivity.this, R.string.msg_load_is_null);
                    btnStart.setBackgroundResource(R.drawable.btndraw);
                } else if (msg.what == -1&& msg.obj != null) {
                    ((AppException) msg.obj).makeToast(MainDrawActivity.this);
                }               
            }
        };
        new Thread() {
            public void run() {
            	                               
                Message msg = new Message();	              
                try {					
					HashMap<String, Object> parameters = new HashMap<String, Object>() {
						{							
						}
					};
					// The draw sends no parameters; a null result becomes what 0 and an
					// AppException becomes what -1.
					ResultData retData = appContext.getResultData("SHOPDRAW",true,parameters);
					//判断数据返回状况
	                msg.what =(retData != null ? 1 : 0);
	                msg.obj = retData;
                } catch (AppException e) {
        			e.printStackTrace();
        			msg.what = -1;
        			msg.obj = e;
        		}
                drawHandler.sendMessage(msg);
            }
        }.start();
	}
	//切换当前显示的图片	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//首个view显示原始						
			ImageView ctv;
			//首先将上一个显示过的设置为原始
			if(currentItem == 0)
				ctv = tvs.get(tvs.size()-1);//为0时取上个隐藏页，即tvs最后一个
			else ctv = tvs.get(currentItem-1);
			ctv.setAlpha(255);
			//当前显示的设置透明度
			tvs.get(currentItem).setAlpha(80);
			
			// Runs on the main thread, so shutdownNow only cancels further 200 ms ticks before the
			// 500 ms executor takes over.
			if(tc == 36)
			{//转动数达到36次，放慢转动速度(减慢固定时间间隔)
				//new 一个Executor
				spinExecutorService.shutdownNow();
				spinExecutorService = Executors.newSingleThreadScheduledExecutor();
				spinExecutorService.scheduleAtFixedRate(new ScrollTask(),
						1, 500, TimeUnit.MILLISECONDS);
			}
			
			// Stops on the first tick past 36 whose index reaches award. With 12 cells from index
			// 0 and award 3: tick 35 gives tc 36 at index 11, tick 36 wraps to index 0 with tc 37,
			// and tick 39 reaches index 3 with tc 40, where the spin stops.
			if(tc > 36 && currentItem >= award)//此处实现停止位置为当前项，或应设置为晚一位（当前项+1）
			{
				spinExecutorService.shutdownNow();
				//弹出框提示中了什么奖
				UIDialog.Builder customBuilder = new UIDialog.Builder(MainDrawActivity.this);  
		        customBuilder.setTitle("")  
		        .setMessage("恭喜您抽中了："+ awardName + ",道具请登录游戏领取。")
		        .setPositiveButton("确定",   
		                new DialogInterface.OnClickListener() {   
		                    public void onClick(DialogInterface dialog,   
		                            int which) {
		                    	// Resets the spin state, restores the landed cell and the start
		                    	// button, and clears isStart so the next draw starts from index 0
		                    	// with tc at 1.
		                    	award = -1;
		            			awardName = "";
		                        tc = 1;
		                        tvs.get(currentItem).setAlpha(255);
		                        currentItem = 0;
		                    	isStart = false;
		                        dialog.dismiss();
		                        btnStart.setBackgroundResource(R.drawable.btndraw);
		                    }   
		            });   
		        customBuilder.create().show();
			}	
		}
	};
/**
 * Runs on the executor thread. It moves the highlighted index on by one with wraparound, counts
 * the tick, and hands the redraw to handler on the main thread, since views can't be touched from
 * this thread.
 */
private class ScrollTask implements Runnable {
		
		public void run() {
			// The lock makes each tick's update of currentItem and tc happen as one step against
			// other ticks, including ticks from an executor being replaced.
			synchronized (tvs) {
				currentItem = (currentItem + 1) % tvs.size();
				tc++;
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 摇动幅度足够大时触发抽奖
        float[] values = event.values;
        float ax = values[0];
        float ay = values[1];
        float az = values[2];
      // Accelerometer values are in m/s² and include gravity, about 9.8 on the downward axis at
      // rest, so reaching 12 on any one axis needs a shake. For example, ax 3, ay 13, az 7
      // triggers a draw.
      if (Math.abs(ax) >= 12 || Math.abs(ay) >= 12|| Math.abs(az) >= 12) {		
    	   startCircle();
       }
        
	}
}
