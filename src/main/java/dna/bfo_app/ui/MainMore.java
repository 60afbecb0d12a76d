/*
 * Builds the "more" tab screen of the app. onCreate inflates the layout, sets up the header and
 * footer inherited from MainFrame, and then binds each menu row to a handler. Depending on the
 * row, the handler opens another activity, a browser page, the login dialog, an update check, a
 * cache clear or a logout. Page-view statistics start in onResume and end in onPause, and both are
 * skipped while stat is null.
 */
package dna.bfo_app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snda.woa.android.OpenAPI;

import dna.bfo_app.R;
import dna.bfo_app.bean.URLs;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.common.UpdateManager;

public class MainMore extends MainFrame {
	private View main_more_conversion;
	private View main_more_draw; 
	private View main_more_userinfo;
	private View main_more_clean;  // 缓存清理
	private View main_more_update; // 检测更新
	private View main_more_aboutus;
	private View main_more_feedback;
	
	private View main_more_bfo;
	private View main_more_baike;
	private View main_more_helpcenter;
	
	private Button main_more_loginOut;
	private TextView main_more_update_tv;
	
	@Override
	public void onResume() {
		super.onResume();
		if (null != stat)
			stat.pageviewStart(this, "");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (null != stat)
			stat.pageviewEnd(this, "");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more);
		initMainFrameView();
		
		// Each row is cast to LinearLayout, so the layout must declare these ids with that type or
		// the cast throws ClassCastException; they are then kept only as plain View.
		main_more_conversion = (LinearLayout) this.findViewById(R.id.main_more_conversion);
		main_more_draw = (LinearLayout) this.findViewById(R.id.main_more_draw);
		main_more_userinfo = (LinearLayout) this.findViewById(R.id.main_more_userinfo);
		main_more_clean = (LinearLayout) this.findViewById(R.id.main_more_clean);
		main_more_update = (LinearLayout) this.findViewById(R.id.main_more_update);
		main_more_update_tv = (TextView) this.findViewById(R.id.main_more_update_tv);
		main_more_aboutus = (LinearLayout) this.findViewById(R.id.main_more_aboutus);
		main_more_bfo = (LinearLayout) this.findViewById(R.id.main_more_bfo);
		main_more_baike = (LinearLayout) this.findViewById(R.id.main_more_baike);
		main_more_helpcenter = (LinearLayout) this.findViewById(R.id.main_more_helpcenter);
		main_more_feedback = (LinearLayout) this.findViewById(R.id.main_more_feedback);
		main_more_loginOut = (Button) this.findViewById(R.id.main_more_loginout);
		// The logout button's visibility is decided only here, once per creation of the screen, so
		// later logins or logouts do not show or hide it until the activity is recreated.
		if (OpenAPI.canAutoLogin(this))
			main_more_loginOut.setVisibility(View.VISIBLE);
		else
			main_more_loginOut.setVisibility(View.GONE);
		
		// 乾坤兑换
		main_more_conversion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// v.getContext() is this activity, so the started screen joins this activity's
				// task like the other rows.
				Intent intent = new Intent(MainMore.this,
						MainConversionActivity.class);
				v.getContext().startActivity(intent);
			}
		});
		
		// 天道抽奖
		main_more_draw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainMore.this,
						MainDrawActivity.class);
				v.getContext().startActivity(intent);
			}
		});
		
		// 问题反馈
		main_more_feedback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainMore.this,
						FeedBack.class);
				v.getContext().startActivity(intent);
			}
		});
				
		// 用户信息
		main_more_userinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in user goes straight to user info; otherwise the login dialog is
				// offered only when the network is up, and without network a toast is shown
				// instead.
				if(appContext.isLogin()) {
					Intent intent = new Intent(MainMore.this,
							UserInfoActivity.class);
					v.getContext().startActivity(intent);
				}else{
					if(appContext.isNetworkConnected()) {
						UIHelper.showLoginDialog(MainMore.this);
					}else{
						UIHelper.ToastMessage(MainMore.this, R.string.network_not_connected);	
					}					
				}
			}
		});
		
		// 检测更新
		main_more_update_tv.setText("检测更新(V:"+URLs.VERSIONNAME+")");
		main_more_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The update check runs only with a network connection, so an offline tap just
				// shows the toast.
				if (appContext.isNetworkConnected())
					UpdateManager.getUpdateManager().checkAppUpdate(MainMore.this, true);
				else
					UIHelper.ToastMessage(MainMore.this, R.string.network_not_connected);
			}
		});
		
		// 战网
		main_more_bfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.openBrowser(MainMore.this, "http://bfo.sdo.com");
			}
		});
		
		// 百科
		main_more_baike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.openBrowser(MainMore.this, "http://baike.example");
			}
		});
		
		// 帮助中心
		main_more_helpcenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainMore.this,
						HelpCenter.class);
				v.getContext().startActivity(intent);
			}
		});
		
		// 缓存清理
		main_more_clean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.clearAppCache(MainMore.this);
			}
		});
		
		// 关于我们
		main_more_aboutus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// 注销系统
		main_more_loginOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logout button stays visible after logging out, because only onCreate sets
				// its visibility.
				appContext.Logout();
				UIHelper.ToastMessage(MainMore.this, "注销成功");
			}
		});

	}

	/**
	 * Expects initHeadView and initFootBar to fill fbMore, fbNews, fbShop, fbSecKill, fbHome and
	 * mHeadTitle, since they are used right after.
	 */
	private void initMainFrameView() {
		this.initHeadView();
		this.initFootBar();
		// The More footer button gets the widget_bar_bg_c background and no click listener,
		// marking this as the current tab; each other footer button switches to its own screen
		// through footButtonListener.
		this.fbMore.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.widget_bar_bg_c));
		mHeadTitle.setText(R.string.head_titles_more);
		this.fbNews.setOnClickListener(footButtonListener(this, MainNews.class));
		this.fbShop.setOnClickListener(footButtonListener(this, ShopCenterActivity.class));
		this.fbSecKill.setOnClickListener(footButtonListener(this, PanicBuyingActivity.class));
		this.fbHome.setOnClickListener(footButtonListener(this, Main.class));
	}
	
}
