/*
 * Base activity for the main screens. It takes the AppContext from getApplication in onCreate and
 * fetches it again in onStart, onRestart and onResume whenever the field is null. initHeadView and
 * initFootBar look up views by id, so the layout holding those ids must already be set. The
 * header's bind button opens user info or the login dialog depending on login state.
 * footButtonListener builds tab listeners that open another activity and finish the current one,
 * and Back exits through UIHelper.Exit.
 */
package dna.bfo_app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppContext;

import java.util.Date;

public class MainFrame extends BaseActivity {

	protected AppContext appContext;//全局Context

	protected TextView mHeadTitle;
	protected ProgressBar mHeadProgress;
	protected ImageButton mHeadBind;
	protected RadioButton fbHome,fbNews,fbShop,fbSecKill,fbMore;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("main-","main-mainFrame-onCreate"+new Date().toString());
		appContext = (AppContext)getApplication();
        if(!appContext.isNetworkConnected())
        	UIHelper.ToastMessage(this, R.string.network_not_connected);
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("main-","main-mainFrame-onStart"+new Date().toString());
		if(appContext == null)
			appContext = (AppContext)getApplication();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("main-","main-mainFrame-onRestart"+new Date().toString());
		if(appContext == null)
			appContext = (AppContext)getApplication();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("main-","main-mainFrame-onResume"+new Date().toString());
		if(appContext == null)
			appContext = (AppContext)getApplication();
	}
	
	/**
	 * 初始化头部视图
	 */
	protected void initHeadView(){
		mHeadTitle = (TextView)findViewById(R.id.main_head_title);
		mHeadProgress = (ProgressBar)findViewById(R.id.main_head_progress);
		mHeadBind = (ImageButton)findViewById(R.id.main_head_bind);
		mHeadBind.setOnClickListener(bindClickListener);
	}
	/**
	 * 初始化底部导航栏以button
	 */
	protected void initFootBar(){
		 fbHome = (RadioButton) findViewById(R.id.main_footbar_home);
		 fbNews = (RadioButton) findViewById(R.id.main_footbar_news);
		 fbShop = (RadioButton) findViewById(R.id.main_footbar_shop);
		 fbSecKill = (RadioButton) findViewById(R.id.main_footbar_secKill);
		 fbMore = (RadioButton) findViewById(R.id.main_footbar_more);
		 
	}
	/**
	 * 底部导航-按钮点击
	 * */
	protected View.OnClickListener footButtonListener(final Activity activity,final Class<?> cls) {
		return new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(activity,cls);
					activity.startActivity(intent);
					// Finishing the current screen keeps tab switches from piling up activities on
					// the back stack.
					activity.finish();
				}
			};
	}

	protected View.OnClickListener bindClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		    if(appContext.isLogin()){
		    	UIHelper.showUserInfo(v.getContext());
		    }else{
		    	UIHelper.showLoginDialog(v.getContext());
		    }
		}
	};
	
	// 监听返回--是否退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// 是否退出应用
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed, since flag stays true, and handed to UIHelper.Exit; other keys
			// keep the default handling.
			UIHelper.Exit(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
