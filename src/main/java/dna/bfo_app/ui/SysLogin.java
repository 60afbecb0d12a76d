/*
 * Logs the user in through the WOA OpenAPI SDK and then on the app's own server for a chosen game
 * area. The spinner sets the area id; the login button hides the close button, starts the loading
 * animation, flips the switcher to the loading view and starts either quick auto-login or the
 * password login screen. The SDK reports back through callBack: on success with a session id, a
 * worker sends "USERLOGIN" with that id and the area, and a UI-thread handler either marks the app
 * as logged in and closes the screen or clears the login and restores the form. On SDK failure the
 * form is restored and a failure message is shown.
 */
package dna.bfo_app.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import com.snda.woa.android.OpenAPI;
import com.snda.woa.android.callback.AutoLoginCallBack;
import com.snda.woa.android.callback.PwdLoginCallBack;

import dna.bfo_app.R;
import dna.bfo_app.api.ApiClient;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppContext;
import dna.bfo_app.main.AppException;
import dna.bfo_app.main.AppManager;

import java.util.HashMap;

/**
  * 登录界面
 */
public class SysLogin extends BaseActivity implements AutoLoginCallBack,PwdLoginCallBack{
	//登录类型
	public static final int LOGIN_OTHER = 0;//其它模块需要登录则设置为此类型
	public static final int LOGIN_MAIN = 1;//首页
	public static final int LOGIN_USERINFO = 2;//用户信息
	private ViewSwitcher mViewSwitcher;	//切换布局animation
	private Button btnLogin;
	private Button btnCancel;
	/**
	 * areaNames and areaIds are parallel arrays: spinner position 1 shows the second name and
	 * selects area id 3.
	 */
	private static final String[] areaNames = new String[] {
	    "1：拳霸天下", "3：世界大会"};
	private static final int[] areaIds = new int[] {1,3};
	private ArrayAdapter<String> adapter;
	private int selArea=0;
	private Spinner spinner;
	private String uid;
	protected String resultCode;
	protected String token;
	private int curLoginType;
	private AnimationDrawable loadingAnimation;
	private View loginLoading;
	private ImageButton btn_close;
	private Handler loginHandler;
	protected AppContext appContext;
	@Override
	public void onResume() {  
	      super.onResume();  
	      if(stat!=null)
	    stat.pageviewStart(this,"系统登录");//页面名称
	 } 
	 @Override  
	public void onPause() {  
	      super.onPause();  
	      if(stat!=null)
	    stat.pageviewEnd(this, "系统登录");//页面名称
	 } 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_login_self_ui);
		appContext=(AppContext)getApplication();
		if(!appContext.isNetworkConnected())
		{
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}		
		// Falls back to LOGIN_OTHER when the caller passes no "LOGINTYPE" extra.
		curLoginType = getIntent().getIntExtra("LOGINTYPE",LOGIN_OTHER);//获取请求登录的模块类型
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.logindialog_view_switcher);
		loginLoading = findViewById(R.id.login_loading);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btn_close = (ImageButton)findViewById(R.id.login_close_button);
		btn_close.setOnClickListener(UIHelper.finish(this));
		// The button label is chosen by the same canAutoLogin check that processLogin uses to pick
		// the login path.
		if(OpenAPI.canAutoLogin(this)){
			btnLogin.setText("快捷登录");
		}else{
			btnLogin.setText("登录");
		}
		spinner = (Spinner) findViewById(R.id.etArea);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, areaNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(View.VISIBLE);
		btnLogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The close button is hidden and the switcher moved to its next view before the
				// login starts; every failure path later calls showPrevious and shows the close
				// button again, which depends on this forward step having run.
				btn_close.setVisibility(View.GONE);
				loadingAnimation = (AnimationDrawable) loginLoading.getBackground();
				loadingAnimation.start();
				mViewSwitcher.showNext();
				processLogin();
			}
		});
	}
	private void processLogin(){//启动登录并显示返回信息
		// Quick login is used whenever the SDK reports it can log in automatically; otherwise the
		// password login UI is opened with this activity as its callback.
		if(OpenAPI.canAutoLogin(this)){
			OpenAPI.pwdAutoLogin(this,false,this,null);
		}
		else{
			PwdLoginUI.pwdLogin(this, this,null);
		}
	}
	
	@Override
	public void callBack(int code, String message, final String sessionId) {
		// Code 0 is the SDK success case; any other code goes to the failure branch, which
		// restores the form.
		if(code==0){
			if(!StringUtils.isEmpty(sessionId)){
				final Handler handler=new Handler()
				{
					public void handleMessage(Message msg)
					{
						if(msg.what > 0)
						{
							// Runs for every server reply that did not throw, before the result is
							// checked.
							ApiClient.cleanCookie();
							ResultData retLogin=(ResultData)msg.obj;
							if(retLogin.getIsSuccess()){
								appContext.setLogin(true);
								OpenAPI.loginFeedBack(SysLogin.this, false, -1,null);
								UIHelper.ToastMessage(getApplicationContext(), "登录成功");							
								AppManager.getAppManager().finishActivity(SysLogin.this);
							}else{
								// A rejected server login clears the login state, returns to the
								// form and resets the button label to the plain login text.
								appContext.Logout();//清除登录信息
								mViewSwitcher.showPrevious();
			                	btn_close.setVisibility(View.VISIBLE);
								btnLogin.setText("登录");
								UIHelper.ToastMessage(SysLogin.this,retLogin.getMessage());
							}
						}
						else if(msg.what==-1)
						{
							mViewSwitcher.showPrevious();
			                btn_close.setVisibility(View.VISIBLE);
							((AppException)msg.obj).makeToast(SysLogin.this);
						}
					}
					
				};
				new Thread()
				{
					public void run()
					{
						Message mess = new Message();
						try{
							HashMap<String,Object> parameters=new HashMap<String,Object>(){{
								put("sessionId",sessionId);
								// selArea stays 0 until the spinner listener has run, so the area
								// sent is 0 in that case.
								put("areaId",selArea);
							}};
							ResultData retLogin=appContext.getResultData("USERLOGIN", true,parameters);
							mess.what = 1;
		     				mess.obj=retLogin;
		     				
						}catch(AppException e)
						{
							e.printStackTrace();
							mess.what=-1;
							mess.obj=e;
						}
						handler.sendMessage(mess);
					}
				}.start();
			}
		}else{
			mViewSwitcher.showPrevious();
			btn_close.setVisibility(View.VISIBLE);
			//返回码-10801017时不提示
			if(code!=PwdLoginUI.ERR_CODE_BEEN_CANCELED){
				Log.i("loginwoafail", "WOA登录验证失败"+code+" "+message);
				if(OpenAPI.canAutoLogin(SysLogin.this)){
					UIHelper.ToastMessage(SysLogin.this, "快捷登录失败");
				}else{
					UIHelper.ToastMessage(SysLogin.this, "登录失败");
				}
			}
				
		}
	}	
	
	
	/** Description：WOA登录Spinner Listener */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
	        public void onItemSelected(AdapterView<?> parent, View view,
	                int position, long id) {
					selArea=areaIds[position];
	        }
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
	}
	

	/**
	 * These callbacks have empty bodies, so results reported through them change nothing on this
	 * screen.
	 */
	@Override
	public void eCardCallBack(int code, String message, String sessionId,
			String[] cardInfos) {
		
	}

	@Override
	public void eKeyCallBack(int code, String message, String sessionId,
			String keyInfo) {
		
	}

	@Override
	public void verifyCodeCallBack(int code, String message, String sessionId,
			String verifyCode) {
		
	}

}
