/*
 * Shows the logged-in user's profile fields, or a not-logged-in message with a login dialog when
 * there is no session. initData creates the Handler and then starts a thread that fetches
 * USERINFO. The thread posts a Message whose what is 1 with the UserInfo, 0 on failure, -1 with an
 * AppException, or the unlogin return code. The Handler fills the TextViews or reports the error.
 * The header refresh button repeats the visibility check and the load, and the buttons open other
 * screens or log out.
 */
package dna.bfo_app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.bean.ResultDataType;
import dna.bfo_app.bean.UserInfo;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppException;
import dna.bfo_app.main.AppManager;

import java.util.HashMap;
import java.util.Random;

public class UserInfoActivity extends HeaderActivity {
	private TextView tvcharactername, tvaccount, tvareaname, tvscore, tvhaomao,
			tvlastlogintime, tvDq;
	private Handler mHandler;
	/**
	 * Written by the fetch thread and handed to the handler through msg.obj.
	 */
	private UserInfo retObj;
	private Button btnScoreList, btnHaomaoList, btnExitLogin, btnUserFavorite;
	private ScrollView user_info_view;
	private LinearLayout user_info_unlogin_mess;

	@Override
	public void onResume() {
		super.onResume();
		if (stat != null) {
			stat.pageviewStart(this, "会员中心");
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (stat != null) {
			stat.pageviewEnd(this, "会员中心");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		initHead();
		mTitle.setText(R.string.head_titles_userinfo);

		// Refresh re-reads the login state before loading, so the visible frame matches the
		// current session.
		mRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setDisplay(appContext.isLogin());
				initData();
			}
		});

		initView();
		setDisplay(appContext.isLogin());
		if (appContext.isLogin()) {
			initData();
		}else{
			UIHelper.showLoginDialog(this);
			
		}
	}

	/**
	 * true shows the profile scroll view, false shows the unlogin message.
	 */
	private void setDisplay(Boolean b) {
		if (b) {
			user_info_view.setVisibility(View.VISIBLE);
			user_info_unlogin_mess.setVisibility(View.GONE);
		} else {
			user_info_view.setVisibility(View.GONE);
			user_info_unlogin_mess.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		user_info_view = (ScrollView) findViewById(R.id.user_info_view);
		user_info_unlogin_mess = (LinearLayout) findViewById(R.id.user_info_unlogin_mess);
		tvcharactername = (TextView) findViewById(R.id.user_info_charactername);
		tvaccount = (TextView) findViewById(R.id.user_info_account);
		tvareaname = (TextView) findViewById(R.id.user_info_areaname);
		tvscore = (TextView) findViewById(R.id.user_info_score);
		tvhaomao = (TextView) findViewById(R.id.user_info_haomao);
		tvDq = (TextView) findViewById(R.id.user_info_dq);
		tvlastlogintime = (TextView) findViewById(R.id.user_info_lastlogintime);

		btnScoreList = (Button) findViewById(R.id.btnuser_score_list);
		btnHaomaoList = (Button) findViewById(R.id.btnuser_haomao_list);
		btnExitLogin = (Button) findViewById(R.id.btnExitLogin);
		btnUserFavorite = (Button) findViewById(R.id.btnUserFavorite);

		btnScoreList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.showUserScoreList(UserInfoActivity.this);

			}
		});
		btnHaomaoList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		btnExitLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Logout hides the profile, and then AppManager closes this screen.
				appContext.Logout();
				setDisplay(appContext.isLogin());
				AppManager.getAppManager().finishActivity(UserInfoActivity.this);
			}
		});
		btnUserFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.showUserFavoriteList(UserInfoActivity.this);
			}
		});
	}

	private void initData() {
		// A new Handler is made on each call; the thread reads mHandler only when it sends, so its
		// result goes to the most recently created handler.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UserInfo user = (UserInfo) msg.obj;
					tvcharactername.setText(user.getCharacterName());
					tvaccount.setText(user.getCharacterName());
					tvareaname.setText(user.getAreaName());
					tvhaomao.setText("" + user.getCurrentHaomao());
					// A negative Dq value is shown as "未知".
					tvDq.setText((user.getCurrentDq() >= 0) ? ""
							+ user.getCurrentDq() : "未知");
					tvscore.setText("" + user.getCurrentScore());
					tvlastlogintime.setText(user.getLastLoginTime());
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(UserInfoActivity.this,
							R.string.load_error);
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(UserInfoActivity.this);
				} else if (msg.what == ResultDataType.RETURNCODE_UNLOGIN) {
					UIHelper.showLoginDialog(UserInfoActivity.this);
				}
				// Restored for every outcome, undoing the hiding done in initData(boolean).
				mRefresh.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
			}
		};
		initData(true);
	}

	private void initData(final boolean isRefresh) {
		mRefresh.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>() {
						{
							// Each request carries a fresh random int under the key v.
							put("v", new Random().nextInt());
						}
					};

					ResultData retData = appContext.getResultData(
							"USERINFO", isRefresh, parameters);
					if (retData != null && retData.getIsSuccess()) {
						retObj = (UserInfo) retData.getReturnObject();
						// A success without an object yields what 0 and shows a load error. A null
						// result or a failure with another return code does the same, because what
						// keeps its default of 0.
						msg.what = (retObj != null) ? 1 : 0;
						msg.obj = retObj;
					} else if (retData != null && retData.getReturnCode() == ResultDataType.RETURNCODE_UNLOGIN) {
						msg.what = ResultDataType.RETURNCODE_UNLOGIN;
						msg.obj = "请先登录";
					}
				} catch (AppException e) {
					e.printStackTrace();
					// -1 marks an exception; the handler casts obj back to AppException to show
					// it.
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
