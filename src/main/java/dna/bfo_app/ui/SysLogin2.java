/*
 * Drives a login screen that first authenticates with the OpenAPI login service and then logs in
 * to the app's own server with the resulting session id. A click on the login button switches the
 * ViewSwitcher to its loading view and calls processLogin. processLogin picks quick (auto) login
 * when OpenAPI allows it and a login name is cached, and otherwise a password login from the typed
 * fields. OpenAPI answers through the callback methods here: callBack takes the final outcome, and
 * the eCard, eKey and verify-code callbacks open dialogs that collect extra input and resubmit it
 * to OpenAPI. With a session id, callBack sends it and the selected area to the server on a worker
 * thread and finishes the activity on success. Failures and cancels reported to callBack go
 * through showProgress(false), which restores the form.
 */
package dna.bfo_app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.snda.woa.android.OpenAPI;
import com.snda.woa.android.callback.AutoLoginCallBack;
import com.snda.woa.android.callback.PwdLoginCallBack;

import dna.bfo_app.R;
import dna.bfo_app.api.ApiClient;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.common.BitmapManager;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppContext;
import dna.bfo_app.main.AppException;
import dna.bfo_app.main.AppManager;

import java.util.HashMap;

/**
 * Acts as the OpenAPI callback target for both quick login and password login, so every step of a
 * login started here reports back to the methods of this activity.
 */
public class SysLogin2 extends BaseActivity implements AutoLoginCallBack,  
PwdLoginCallBack {   
		public static final int LOGIN_OTHER = 0;
		public static final int LOGIN_MAIN = 1;
	    public static final int LOGIN_USERINFO = 2;
	    /**
	     * Reported to callBack by the cancel buttons of all four dialogs; callBack treats this
	     * code as a user cancel and restores the form without a failure toast.
	     */
	    public static final int ERR_CODE_BEEN_CANCELED = -10801017;
	    
	    /**
	     * Set in onCreate to a handler on the looper of the thread that ran onCreate; the alert
	     * methods post their dialog building to it. Because the field is static, the latest
	     * onCreate replaces it for all instances.
	     */
	    private static Handler mHandler;
	    
	    /**
	     * Spinner labels, index-aligned with areaIds: the label at position p stands for the area
	     * id areaIds[p].
	     */
	    private static final String[] areaNames = {
	            "1：拳霸天下",
	            "3：世界大会"
	    };
	    
		/**
		 * Area ids sent as "areaId" with the server login; they must keep the same order and
		 * length as areaNames, because the spinner position indexes both.
		 */
		private static final int[] areaIds = {
			1, 3
		};
		
		
	    /**
	     * Area id sent with the server login; the spinner listener overwrites it with
	     * areaIds[position], for example 3 when the second entry is picked.
	     */
	    private int selArea = 0;

		private View loginLoading;    
		private View login_uly22;
	    private View login_uly23;
	    private Button btnLogin;
	    private Button btnCancel;
	    private EditText etUserName;
	    private EditText etPwd;
	    private Spinner spinner;
	    private ArrayAdapter<String> adapter;
	    /**
	     * The application object, which holds the cached login name, the login flag and the server
	     * request used by callBack.
	     */
	    protected AppContext appContext; 
	    private ImageButton btn_close;
	    /**
	     * Loads the verify-code image into the dialog of alertVerifyCodeMsg; built in onCreate
	     * with the code_n drawable as its default bitmap.
	     */
	    private BitmapManager bmpManager;
	    protected String resultCode;
	    protected String token;
	    private String uid;
	    
	  //旋转动画
	    private AnimationDrawable loadingAnimation;
	    /**
	     * Child 0 holds the login form and child 1 the loading view; showNext and showProgress
	     * depend on this order.
	     */
	    private ViewSwitcher mViewSwitcher;
	    
	    @Override
	        public void onResume() {
	            super.onResume();
	            // stat comes from the base activity and may be null, so page tracking is skipped
	            // then; the page label matches the one in onPause, so start and end pair up.
	            if(stat!=null){
	                stat.pageviewStart(this, "系统登录");
	            }
	        }

	        @Override
	        public void onPause() {
	            super.onPause();
	            // Closes the page view opened in onResume under the same label.
	            if(stat!=null){
	                stat.pageviewEnd(this, "系统登录");
	            }
	        }
	    
		 @Override  
		    protected void onCreate(Bundle savedInstanceState) {  
		        super.onCreate(savedInstanceState);  
		        setContentView(R.layout.pwd_login_self_ui2);  
		        appContext = (AppContext)getApplication();
		        // Without a network only a toast is shown; the screen still builds and the user
		        // can still try to log in.
		        if(!appContext.isNetworkConnected())
					UIHelper.ToastMessage(this, R.string.network_not_connected);
		        
		      //验证码图片加载器，code_n 为默认图片
		        bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getResources(), R.drawable.code_n));
		        
		        // Created before any dialog can be requested, because the alert methods post to
		        // mHandler and would fail on a null handler.
		        mHandler = new Handler(Looper.myLooper());
		        
		        mViewSwitcher = ((ViewSwitcher) findViewById(R.id.logindialog_view_switcher2));
		        loginLoading = findViewById(R.id.login_loading2);
		        btnLogin = (Button) findViewById(R.id.btnLogin2);
		        
		        btn_close=(ImageButton) findViewById(R.id.login_close_button2);
		        // The close button simply finishes the activity; it is hidden while a login runs
		        // and shown again by showProgress(false).
		        btn_close.setOnClickListener(UIHelper.finish(this));
		        
		        // Same condition as in processLogin, so the label always matches the login path
		        // that the button will take.
		        if(OpenAPI.canAutoLogin(this) && appContext.isReadDataCache("CURRENTLOGINNAME")){
		            btnLogin.setText("快捷登录");
		        }else{
		            btnLogin.setText("登录");
		        }
		        login_uly22 = (View)findViewById(R.id.login_uly22);
		        login_uly23 = (View)findViewById(R.id.login_uly23);
		      
		        etUserName = (EditText)findViewById(R.id.etUserName2);  
		        etPwd = (EditText) findViewById(R.id.etPwd);

		        // The area spinner reads areaNames through the adapter, and its listener turns the
		        // chosen position into selArea.
		        spinner = (Spinner) findViewById(R.id.etArea2);
				 //绑定 Adapter到控件
		        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, areaNames);
		        
		        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        
		        spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
				spinner.setVisibility(View.VISIBLE);
				
				// Hides the name and password rows for quick login, or shows them and prefills the
				// cached name; uses the same condition as processLogin.
				setAutoLoginView(OpenAPI.canAutoLogin(this) && appContext.isReadDataCache("CURRENTLOGINNAME"));
		        // The close button is hidden and the switcher moves to the loading view before the
		        // login starts. showProgress(false) later brings the form back.
		        btnLogin.setOnClickListener(new View.OnClickListener() {        
		           public void onClick(View v) { 
		        	  // Hiding the close button during the request stops the activity from being
		        	  // finished while a login is still running.
		        	  btn_close.setVisibility(View.GONE);
		        	   //过渡动画
						loadingAnimation = (AnimationDrawable) loginLoading.getBackground();
						//开始加载动画
						loadingAnimation.start();
						//切换
						mViewSwitcher.showNext();
		        	   
		        	   // Runs after the loading view is shown; the result arrives later through
		        	   // callBack or one of the extra-input callbacks, not as a return value.
		        	   processLogin();
		           }
		           
		        });
		        
	}
	
		 /**
		  * Toggles between quick-login mode, with both input rows hidden, and form mode. In form
		  * mode a cached login name is written into the name field and focus goes to the password,
		  * so a returning user only types the password; with no cached name the name field gets
		  * focus.
		  */
		 private void setAutoLoginView(Boolean autoLogin){
		        
		        if(autoLogin){
		            login_uly22.setVisibility(View.GONE);
		            login_uly23.setVisibility(View.GONE);
		        }else{
		            login_uly22.setVisibility(View.VISIBLE);
		            login_uly23.setVisibility(View.VISIBLE);
		            if(appContext.isReadDataCache("CURRENTLOGINNAME")){
		                // readObject is only reached when isReadDataCache reported the key, so the
		                // cached value is expected to be present here.
		                etUserName.setText(appContext.readObject("CURRENTLOGINNAME").toString());
		                etPwd.requestFocus();
		            }else{
		                etUserName.requestFocus();
		            }
		        }
		     
		 }
		    
		    /**
		     * Chooses the OpenAPI login path on the same condition used for the button label and
		     * the form layout, so all three stay in step. Quick login sends no typed data;
		     * password login sends the current contents of both fields, even when empty.
		     */
		    private void processLogin(){
		    	 if(OpenAPI.canAutoLogin(this) && appContext.isReadDataCache("CURRENTLOGINNAME")){
		           
		    		 // Passing this as the callback routes the outcome, and any request for a
		    		 // security card, dynamic key or verify code, back to this activity.
		    		 OpenAPI.pwdAutoLogin(this, false, this, null);
		        
		        }else{
		     
		           String loginName = etUserName.getText().toString();
		           String loginPwd = etPwd.getText().toString();
		     
		           OpenAPI.pwdLogin(this, loginName,loginPwd, true, false, this, null);
		        }
		    }
		 
			/**
			 * Final result of an OpenAPI login. A code of 0 with a non-empty sessionId starts the
			 * server login on a worker thread, and its result returns to the handler below, which
			 * runs on the thread that called callBack. Any non-zero code ends the attempt at once:
			 * the form is restored, and every code except a user cancel is logged and toasted.
			 */
			public void callBack(int code, String message, final String sessionId){
				if (code == 0) {
		            if (!StringUtils.isEmpty(sessionId)) {  
		            	
		            	// The no-argument Handler binds to the looper of the thread running
		            	// callBack, so callBack has to be called on a thread with a looper for the
		            	// UI work in handleMessage to run.
		            	final Handler handler = new Handler() {  
			   			    public void handleMessage(Message msg) {  
			   			        // what is 1 when the server returned a ResultData and -1 when the
			   			        // request threw an AppException; the worker thread sets no other
			   			        // value.
			   			        if (msg.what > 0) {  	
			   			        	// The cookie store is cleared whenever the server answered,
			   			        	// before the success or failure branch is taken.
			   			        	ApiClient.cleanCookie();
			   			        	ResultData retLogin = (ResultData) msg.obj; 
			   			        	
			   			        	if (retLogin.getIsSuccess()) 
			   			        	{
			   			        		// On success the typed user name is cached, so the next
			   			        		// visit offers quick login; a quick login keeps the cached one.
			   			        		appContext.setLogin(true);
			   			        		// Reports the successful login back to OpenAPI before the
			   			        		// activity is closed.
			   			        		OpenAPI.loginFeedBack(SysLogin2.this, false, -1, null);
			   			        		UIHelper.ToastMessage(getApplicationContext(),"登录成功");

			   			        		if (!StringUtils.isEmpty(etUserName.getText().toString()))
			   			        			appContext.saveObject(etUserName.getText().toString(), "CURRENTLOGINNAME");
			   			        		// Finishes through AppManager so that it also drops this
			   			        		// activity from its own record of open activities.
			   			        		AppManager.getAppManager().finishActivity(SysLogin2.this);
			   			        	}else{
			   			        		// A server-side rejection also clears the app's login
			   			        		// state, even though the OpenAPI login succeeded.
			   			        		appContext.Logout();
			   			        		
			   			        		showProgress(false);
			   			        		// Resets the label to plain login, because
			   			        		// showProgress(false) has rebuilt the form from the cache
			   			        		// condition.
			   			        		btnLogin.setText("登录");
				   			            UIHelper.ToastMessage(SysLogin2.this, retLogin.getMessage());
			   			        	}
			   			        	 
			   			        } else if (msg.what == -1) {  
			   			        	// A network or server error restores the form and lets the
			   			        	// AppException show its own toast.
			   			        	showProgress(false);
			   			            ((AppException)msg.obj).makeToast(SysLogin2.this);  
			   			        }  
			   			    }			   			    
			   			    
			   			};  
			   			
		   				// The server request runs off the calling thread so that it does not block
		   				// the UI; the handler is the only path by which its result reaches the
		   				// views.
		   				new Thread() {  
		   					public void run() {  
		   						Message mess = new Message();  
		   						try { 
		   							// Sends the OpenAPI session id together with the area id
		   							// chosen in the spinner, for example sessionId plus areaId 3
		   							// for the second area.
		   							final  HashMap<String, Object> parameters = new HashMap<String, Object>(){
		   		   						{
		   		   							put("sessionId", sessionId);
		   		   							put("areaId", selArea);
		   		   						}
		   		   					};
		   							
		   							// The true flag and the "USERLOGIN" key are passed unchanged
		   							// to AppContext, which performs the request and may throw
		   							// AppException.
		   							ResultData retLogin = appContext.getResultData("USERLOGIN", true, parameters);  
		   							mess.what = 1;
		   							mess.obj = retLogin;
		   						} catch (AppException e) {  
		   							e.printStackTrace();  
		   							mess.what = -1;  
		   							mess.obj = e;  
		   						}  
		   						// Sent on every path, so the handler always receives either a
		   						// result or the exception.
		   						handler.sendMessage(mess);  //返回结果之后
		   					}  
		   				}.start();  
		            }  
		        } else {
		        	// Restores the form for every non-zero code, including a cancel, so the user
		        	// can retry.
		        	showProgress(false);
		            if(code != ERR_CODE_BEEN_CANCELED) {  // 自己取消的，不报错
		                
		        		Log.i("loginwoafail", "WOA登录验证失败" + code +" " + message + " "+sessionId);
		                
		                // Chooses the toast text on the same condition that chose quick or
		                // password login, so the text names the path that failed.
		                if(OpenAPI.canAutoLogin(this) && appContext.isReadDataCache("CURRENTLOGINNAME")){
		                    UIHelper.ToastMessage(this, "快捷登录失败");
		                }else{
		                    UIHelper.ToastMessage(this, "登录失败");
		                }
		            } 
		        }
			}

			/**
			 * Called when OpenAPI needs digits from a security card. strData lists the card
			 * positions to ask for. For the wrong-card code the user first sees a re-input prompt
			 * whose retry button opens the card dialog; for any other code the card dialog opens
			 * directly.
			 */
			public void eCardCallBack(int code, final String message, final String guid,
					final String[] strData) {
				// A toast failure is ignored so that it cannot stop the dialog that follows.
				if(!TextUtils.isEmpty(message)){
	      			try{
	            		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	            	}catch(Exception e){

	      			}
	      		}     		
	        	if (code == ERR_CODE_ERROR_ECARD) {
	        		alertReinput(this, this, new DialogInterface.OnClickListener() {	        			
	        			public void onClick(DialogInterface dialog, int which) {
	        				//重新输入
	        				alertEcardMsg(guid, strData, null,SysLogin2.this, SysLogin2.this,true);
	        			}
	        		}, message, null);
	        	} else {	        		
	        		
	        		alertEcardMsg(guid, strData, null,this, this,true);
	        	}
			}
			private static final int ERR_CODE_ERROR_EKEY = -10801910; // 错误的动态密码
		    private static final int ERR_CODE_NEED_A8EKEY = -10801020; // 需要A8ekey 
		   
		    private static final int ERR_CODE_ERROR_A8EKEY = -10801920;  // 错误的A8EKEY
			/**
			 * Called when OpenAPI needs a dynamic key. For the two wrong-key codes a re-input
			 * prompt comes first. For the A8 key codes, ekey is passed as a challenge and the
			 * dialog asks for one password; for every other code, ekey is passed as randomNum and
			 * the dialog asks for one digit per character, so "4821" gives four fields.
			 */
			public void eKeyCallBack(final int code, final String message, final String guid,
					final String ekey) {
				if(!TextUtils.isEmpty(message)){
	      			try{
	            		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	            	}catch(Exception e){
	      				
	      			}
	      		}   
				
	        	if (code == ERR_CODE_ERROR_EKEY || code == ERR_CODE_ERROR_A8EKEY) {
	        		
	        		alertReinput(this,this,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the two error codes reach this listener, so the A8 test here
							// only separates the wrong-A8-key case from the wrong-dynamic-key
							// case.
							if(code == ERR_CODE_NEED_A8EKEY || code == ERR_CODE_ERROR_A8EKEY)
									alertEkeyMsg(guid, ekey,null, null,SysLogin2.this, SysLogin2.this,true);
							else
									alertEkeyMsg(guid,null,ekey, null,SysLogin2.this, SysLogin2.this,true);
						}
					}, message, null);
	        		
	        	} else {	        		
	        		
	        		// Uses the same A8 test as the retry path, so a first prompt and a retry lay
	        		// out the same dialog.
	        		if(code == ERR_CODE_NEED_A8EKEY || code == ERR_CODE_ERROR_A8EKEY)
	        			alertEkeyMsg(guid, ekey,null, null,this, this,true);
					else
						alertEkeyMsg(guid,null,ekey, null,this, this,true);
	        	}
			}

			/**
			 * Code for a wrong security-card entry; eCardCallBack answers it with the re-input
			 * prompt before asking again.
			 */
			private static final int ERR_CODE_ERROR_ECARD = -10801930;
			/**
			 * Code for a wrong verify code; verifyCodeCallBack answers it with the re-input prompt
			 * before showing a new code.
			 */
			private static final int ERR_CODE_ERROR_VERIFYCODE = -10801940;
			/**
			 * Called when OpenAPI needs a verify code; url points to the code image. A wrong-code
			 * result first shows the re-input prompt, and any other code opens the verify-code
			 * dialog directly.
			 */
			public void verifyCodeCallBack(final int code, final String message, final String guid,
					final String url) {

				if(!TextUtils.isEmpty(message)){
	      			try{
	            		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	            	}catch(Exception e){
	      				
	      			}
	      		}   
				
	        	if (code == ERR_CODE_ERROR_VERIFYCODE) {
	        		alertReinput(this, this,  
	        			new DialogInterface.OnClickListener() {	        			
		        			public void onClick(DialogInterface dialog, int which) {
		        				//重新输入
		        				alertVerifyCodeMsg(guid, url,null, SysLogin2.this, SysLogin2.this,true);
		        			}
	        			},message ,null);	        		
	        	} else {	        		
	        		
	        		alertVerifyCodeMsg(guid, url,null, this, this,true);
	        	}
			}
			
			/**
			 * Shows the binding-error prompt with the message. Retry runs the given listener,
			 * which reopens the matching input dialog. Cancel clears the stored password-login
			 * data on a worker thread and reports ERR_CODE_BEEN_CANCELED to callBack, which
			 * restores the form without an error toast. Static, so it only works through its
			 * parameters.
			 */
			private static void alertReinput(final PwdLoginCallBack callBack, final Context ctx, 
					DialogInterface.OnClickListener onClickListener,final String message,String attributes){
				if(!TextUtils.isEmpty(message)){
		          			try{
		                		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
		                	}catch(Exception e){
		          				
		          			}
		          }    
				AlertDialog.Builder mAlert = new AlertDialog.Builder(ctx);
				 mAlert.setTitle("绑定通行证账号");
	             mAlert.setMessage("绑定错误！\n" + message);
	             mAlert.setPositiveButton("重新输入", onClickListener);
	             mAlert.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
	                 	public void onClick(DialogInterface dialog, int which) {
	                 		//取消
	             			new Thread(new Runnable() {
	                 			public void run() {
	                 				// Runs on its own thread so the clearing does not block the
	                 				// dialog callback; the cancel report below does not wait for
	                 				// it to finish.
	                 				OpenAPI.clearPwdLoginData(ctx);
	                 			}
	                 		}).start();
	                 		
	                 		dialog.cancel();
	                 		callBack.callBack(ERR_CODE_BEEN_CANCELED, OpenAPI.getStatusText(ERR_CODE_BEEN_CANCELED), null);
	                 	}
	                 });
	          	mAlert.show();
			}
				  /**
				   * Builds the security-card dialog on mHandler's thread and does nothing when
				   * strData is null. Row one labels each requested card position and row two holds
				   * an input per position, with view ids 10, 11, and so on. txData prefills the
				   * inputs on a retry. The dialog cannot be dismissed with back, so it only closes
				   * through OK or cancel, and each of them leads to a further call.
				   */
				  public void alertEcardMsg(final String guid, final String[] strData, final String[] txData,final Context ctx, final PwdLoginCallBack callBack,final boolean autologin){
				        if(strData != null){
				            mHandler.post(new Runnable() {
				                 public void run() {
				                    final TableLayout tableLayout = new TableLayout(ctx);
				                    tableLayout.setStretchAllColumns(true);
				                    tableLayout.setPadding(10, 0, 10, 0);
				                    TextView tv = new TextView(ctx);
				                    tv.setText("请输入安全卡以下位置数字");
				                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
				                    tableLayout.addView(tv);
				                    // Builds two rows: i == 0 adds the position labels and i == 1
				                    // adds the matching inputs, one column per strData entry.
				                    for (int i= 0; i < 2; i++) {
					                     TableRow tableRow = new TableRow(ctx);
					                     tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
					                     for (int j = 0; j < strData.length; j++) {
					                          if(i == 0){
					                             TextView tv1 = new TextView(ctx);
					                             tv1.setText(strData[j]);
					                             tv1.setGravity(Gravity.CENTER_HORIZONTAL);
					                             tableRow.addView(tv1);
					                          }else{
					                             final EditText tx = new EditText(ctx);
					                             tx.setOnValueChangeListener(new OnValueChangeListener() {
					                                 public void  OnValueChange() {
					                                     // Each input takes two digits; once the second digit
					                                     // is typed, focus jumps to the input with the next
					                                     // id, so typing runs from field 10 to 11 to 12 and
					                                     // stops at the last one, where no next view is
					                                     // found.
					                                     if (tx.getText().length() > 1) {
					                                         EditText tx1 = (EditText)tableLayout.findViewById(tx.getId() + 1);
					                                         if (tx1 != null) {
					                                             tx1.requestFocus();
					                                         }
					                                     }
					                                  }
					                             });
					                              // Ids from 10 upward let the OK handler and the
					                              // focus jump find the inputs by position: entry j
					                              // gets id j + 10.
					                              tx.setId(j + 10);
					                             // A retry passes the earlier inputs back, so
					                             // positions the user filled before reappear and only
					                             // missing ones need typing.
					                             if(txData != null && txData.length > j){
					                            	 if(!TextUtils.isEmpty(txData[j]))
					                            		 tx.getText().append(txData[j]);               
					                             }
					
					                             tx.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
					                             tx.setKeyListener(new DigitsKeyListener());
					                             tx.setGravity(Gravity.CENTER_HORIZONTAL);
					                             tableRow.addView(tx);
					                          }        
					                     }         
					                     tableLayout.addView(tableRow,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));//输出表格中一行数据
				                    } //表格跟随装入
				                    
				                    AlertDialog.Builder mAlert = new AlertDialog.Builder(ctx);
				                    mAlert.setTitle("绑定通行证账号");
				                    mAlert.setView(tableLayout);
				                    final DialogInterface.OnClickListener finalPosBtnClickListener = new DialogInterface.OnClickListener() {
				                        public void onClick(DialogInterface dialog, int which) {
				                            dialog.cancel();
				                            
				                            // The OK handler reads exactly the inputs with ids 10
				                            // to 12, so it collects three card positions in order
				                            // into txData.
				                            EditText tx1 = (EditText)tableLayout.findViewById(10);
				                            EditText tx2 = (EditText)tableLayout.findViewById(11);
				                            EditText tx3 = (EditText)tableLayout.findViewById(12);
				                            	                                        
				                            String strTx1 = tx1.getText().toString().trim();
				                            String strTx2 = tx2.getText().toString().trim();
				                            String strTx3 = tx3.getText().toString().trim();
				                            
				                            String[] txData = new String[]{strTx1,strTx2,strTx3};
				                            // If any of the three is blank, a notice appears, and
				                            // its OK reopens the card dialog with the entered
				                            // values so they are kept.
				                            if (TextUtils.isEmpty(strTx1)|| TextUtils.isEmpty(strTx2) ||TextUtils.isEmpty(strTx3)) {
				                            	AlertDialog.Builder mAlert = new AlertDialog.Builder(ctx);
							                 	mAlert.setMessage("请输入所有提示位置的数字");
							                 	mAlert.setPositiveButton("确定",  new DialogInterface.OnClickListener() {	        			
					        	        			public void onClick(DialogInterface dialog, int which) {
					        	        				//重新输入
					        	        				alertEcardMsg(guid, strData, txData,ctx, callBack,autologin);
					        	        			}
					        	        		});
							                 	mAlert.show();
				                            }else{
					                            // 回调确认的密码
					                        	showProgress(true);
				                                // The loading view is shown again before the card
				                                // digits go to OpenAPI, whose answer arrives through
				                                // callBack or another extra-input callback.
				                                OpenAPI.eCardLogin(callBack, guid, txData, ctx,false,autologin);  
				                            }
				                        }
				                    };
				                    mAlert.setPositiveButton("确定", finalPosBtnClickListener);
				                    mAlert.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
				                    	public void onClick(DialogInterface dialog, int which) {
				                    		//取消
				                			new Thread(new Runnable() {
				                    			public void run() {
				                    				OpenAPI.clearPwdLoginData(ctx);
				                    			}
				                    		}).start();
				                    		
				                    		dialog.cancel();
				                    		callBack.callBack(ERR_CODE_BEEN_CANCELED, OpenAPI.getStatusText(ERR_CODE_BEEN_CANCELED), null);
				                    	}
				                    });               
				                    // Back cannot dismiss the dialog, so a result always reaches
				                    // OpenAPI or callBack through one of the two buttons.
				                    mAlert.setCancelable(false);
				                    mAlert.show();
				                     
				                }});
				        }
				    }
				    /**
				     * Builds the dynamic-key dialog on mHandler's thread and only when challenge
				     * or randomNum is non-empty. A non-empty challenge wins: it is shown as text
				     * with a single free-length digit input (id 10). Otherwise each character of
				     * randomNum becomes a label above a one-digit input, with ids 10 upward.
				     * eKeyData is carried along on retries but is not used to fill the inputs.
				     */
				    public void alertEkeyMsg(final String guid,final String challenge,
				            final String randomNum,final String eKeyData, final Context ctx, 
				            final PwdLoginCallBack callBack,final boolean autologin){
				        if(!TextUtils.isEmpty(randomNum) || !TextUtils.isEmpty(challenge)){
				            mHandler.post(new Runnable() {
				                 public void run() {
				                    final TableLayout layOut = new TableLayout(ctx);
				                    layOut.setStretchAllColumns(true);
				                    layOut.setPadding(10,0,10,0);
				    
				                    TextView tv = new TextView(ctx);
				                    tv.setText("动态密宝");
				                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
				                    layOut.addView(tv);
				                    
				                    if(TextUtils.isEmpty(challenge)){
				                        final TableLayout tableLayOut = new TableLayout(ctx);
				                        tableLayOut.setStretchAllColumns(true);
				                        tableLayOut.setShrinkAllColumns(true);
				                        // Already guaranteed by the outer check once challenge is
				                        // empty; returning here leaves the posted runnable without
				                        // showing any dialog.
				                        if(TextUtils.isEmpty(randomNum))
				                            return;
				                        
				                        for (int i= 0; i < 2; i++) {  
				                             TableRow tableRow = new TableRow(ctx);   
				                             tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
				                             char[] randomNumArr = randomNum.toCharArray();
				                             
				                             for (int j = 0; j < randomNumArr.length; j++) {   
				                                  if(i == 0){  
				                                     TextView tv1 = new TextView(ctx);   
				                                     tv1.setText(String.valueOf(randomNumArr[j]));   
				                                     tv1.setGravity(Gravity.CENTER_HORIZONTAL);
				                                     tableRow.addView(tv1);
				                                  }else{   
				                                     final EditText tx = new EditText(ctx);   
				                                     tx.setOnValueChangeListener(new OnValueChangeListener(){
				                                        public void  OnValueChange(){   
				                                           // Inputs hold a single digit, so focus advances to
				                                           // the next id as soon as one digit is typed; the
				                                           // last input has no next view and keeps focus.
				                                           if(tx.getText().length() > 0){
				                                              EditText tx1 =  (EditText)tableLayOut.findViewById(tx.getId() + 1);
				                                              if(tx1 != null){
				                                                  tx1.requestFocus();  
				                                              }
				                                           }
				                                        }
				                                     });
				                                    // Input j gets id j + 10, which the OK handler
				                                    // relies on when it walks randomNum.length() inputs
				                                    // starting at id 10.
				                                    tx.setId(j + 10);   
				                                    tx.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
				                                    tx.setKeyListener(new DigitsKeyListener());
				                                    tx.setGravity(Gravity.CENTER_HORIZONTAL);   
				                                    tableRow.addView(tx);   
				                                  }        
				                             }         
				                             tableLayOut.addView(tableRow,new TableLayout.LayoutParams(  
				                                       TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));//输出表格中一行数据   
				                        }     //表格跟随装入   
				                        layOut.addView(tableLayOut);
				                        TextView txEkeyMsg = new TextView(ctx);
				                        txEkeyMsg.setText("请输入对应的动态密钥完成密宝认证");
				                        layOut.addView(txEkeyMsg);
				                     }else{
				                         TextView txChallenge = new TextView(ctx);
				                         txChallenge.setText("挑战码:"+challenge);
				                         layOut.addView(txChallenge);
				                         
				                         TextView txEkeyMsg = new TextView(ctx);
				                         txEkeyMsg.setText("请输入您的动态密码:");
				                         layOut.addView(txEkeyMsg);
				                         
				                         final EditText tx = new EditText(ctx);  
				                         tx.setKeyListener(new DigitsKeyListener());
				                         tx.setId(10);
				                         layOut.addView(tx);
				                     }
				                      
				                    AlertDialog.Builder mAlert = new AlertDialog.Builder(ctx);   
				                    mAlert.setTitle("绑定通行证账号");   
				                    mAlert.setView(layOut);   
				                    
				                    final DialogInterface.OnClickListener finalPosBtnClickListener = new DialogInterface.OnClickListener() {
				                        public void onClick(DialogInterface dialog, int which) {
				                            dialog.cancel();
				                            boolean isInputOk = false;   
				                            final StringBuffer ekeyData = new StringBuffer();
				                            
				                            // In the random-number layout the digits are joined in
				                            // input order, so inputs 5, 9, 3 and 7 give "5937".
				                            // The loop stops at the first blank input, and the
				                            // input then counts as incomplete even if earlier
				                            // digits were typed.
				                            if(TextUtils.isEmpty(challenge)){   
				                                for (int i = 0; i < randomNum.length(); i++) {   
				                                     EditText tx = (EditText)layOut.findViewById(i + 10);   
				                                     String strTx = tx.getText().toString().trim();   
				                                     if (TextUtils.isEmpty(strTx)) {   
				                                         isInputOk = false;   
				                                         break;  
				                                     }else{ 
				                                         isInputOk = true;
				                                         ekeyData.append(strTx);
				                                     }   
				                                }   
				                            }else{   
				                                // In the challenge layout the single input with id
				                                // 10 must be non-empty; its trimmed text is the
				                                // whole key.
				                                EditText tx = (EditText)layOut.findViewById(10);   
				                                String strTx = tx.getText().toString().trim();   
				                                if (TextUtils.isEmpty(strTx)) {   
				                                    isInputOk = false;   
				                                } else{   
				                                     isInputOk = true;
				                                     ekeyData.append(strTx);
				                                }   
				                            }	                            
				                            // An incomplete entry shows a notice whose OK rebuilds
				                            // the dialog with the same challenge and randomNum, so
				                            // the inputs start empty again.
				                            if(!isInputOk){
							                 	AlertDialog.Builder mAlert = new AlertDialog.Builder(ctx);
							                 	mAlert.setMessage("请输入所有提示位置的数字");
							                 	mAlert.setPositiveButton("确定",  new DialogInterface.OnClickListener() {	        			
							        	        			public void onClick(DialogInterface dialog, int which) {
							        	        				//重新输入
							        	        				alertEkeyMsg(guid, challenge, randomNum, ekeyData.toString(), ctx, callBack,autologin);
							        	        			}
							        	        		});
							                 	mAlert.show();
											}else{	                            
					                            // 回调确认的密码   
												showProgress(true);
				                                // Shows the loading view, then sends the joined key
				                                // to OpenAPI; the reply returns through this
				                                // activity's callbacks.
				                                OpenAPI.eKeyLogin(callBack, guid, ekeyData.toString(), ctx,false,autologin); 
				                            }  
				                        }
				                    };
  
				                    mAlert.setPositiveButton("确定", finalPosBtnClickListener);   
				                    // Cancel follows the same steps as in the other dialogs: clear
				                    // the stored login data off the UI thread, close the dialog
				                    // and report the cancel code to callBack.
				                    mAlert.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
				                    	public void onClick(DialogInterface dialog, int which) {
				                    		//取消
				                			new Thread(new Runnable() {
				                    			public void run() {
				                    				OpenAPI.clearPwdLoginData(ctx);
				                    			}
				                    		}).start();
				                    		
				                    		dialog.cancel();
				                    		callBack.callBack(ERR_CODE_BEEN_CANCELED, OpenAPI.getStatusText(ERR_CODE_BEEN_CANCELED), null);
				                    	}
				                    }); 
				                    mAlert.setCancelable(false);
				                    mAlert.show();
				                }});
				        }
				    }
				    /**
				     * Shows the loading view, then posts a dialog with the verify-code image and a
				     * text input. The image is loaded from verifyCodeUrl by bmpManager, and a
				     * failed load is only logged, so the dialog still appears. defaultCode
				     * prefills the input. An empty entry reopens the dialog with the original
				     * defaultCode, not with the typed text.
				     */
				    public void alertVerifyCodeMsg(final String guid, final String verifyCodeUrl, final String defaultCode, final Context ctx,final PwdLoginCallBack callBack,final boolean autologin){   
				    	showProgress(true);
				    	mHandler.post(new Runnable() {
		                    public void run() {
		                    	final LinearLayout layout = new LinearLayout(ctx);
	    		                layout.setOrientation(LinearLayout.VERTICAL);
	    		                layout.setPadding(10,0,10,0);             
	    		               
	    		                ImageView iv = new ImageView(ctx);
	    		                iv.setId(10);
	    		                // Fixed size of 200 by 100 pixels; TableLayout.LayoutParams is a
	    		                // subclass of LinearLayout.LayoutParams, so the LinearLayout
	    		                // parent accepts it.
	    		                iv.setLayoutParams(new TableLayout.LayoutParams(200, 100 ));
	    		                try
	    		                {
	    		                   bmpManager.loadBitmap(verifyCodeUrl, iv);
	    		                } 
	    		                catch (Exception e)
	    		                {
	    		                	e.printStackTrace();
	    		                }
	    		                layout.addView(iv);
				                EditText et = new EditText(ctx);
				                // The input's id 20 is what the OK handler uses to find it inside
				                // the layout.
				                et.setId(20);
				                if(defaultCode != null){
				                	et.setText(defaultCode);
				                }
				                layout.addView(et);
				                AlertDialog.Builder mAlert = new AlertDialog.Builder(ctx);
				                mAlert.setTitle("请输入验证码");
				                mAlert.setView(layout);
				                
				                final DialogInterface.OnClickListener finalPosBtnClickListener = new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				                        dialog.cancel();
				                        EditText input = (EditText)layout.findViewById(20);
				                        if (TextUtils.isEmpty(input.getText().toString())) {
				                        	AlertDialog.Builder mAlert = new AlertDialog.Builder(ctx);
							                 	mAlert.setMessage("请输入验证码");
							                 	mAlert.setPositiveButton("确定",  new DialogInterface.OnClickListener() {	        			
					        	        			public void onClick(DialogInterface dialog, int which) {
					        	        				//重新输入
					        	        				alertVerifyCodeMsg(guid,verifyCodeUrl, defaultCode,ctx, callBack,autologin);
					        	        			}
					        	        		});
							                 	mAlert.show();
				                        } else {
				                        	showProgress(true);
			                            	// The loading view is shown before the typed code goes
			                            	// to OpenAPI together with the guid of the pending
			                            	// login.
			                            	OpenAPI.pwdVerifyCodeLogin(callBack, guid, input.getText().toString(), ctx,false,autologin); 
				                        }
				                    }
				                };
				                mAlert.setPositiveButton("确定", finalPosBtnClickListener);   
				                mAlert.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
				                	public void onClick(DialogInterface dialog, int which) {
				                		//取消
				            			new Thread(new Runnable() {
				                			public void run() {
				                				OpenAPI.clearPwdLoginData(ctx);
				                			}
				                		}).start();
				                		
				                		dialog.cancel();
				                		callBack.callBack(ERR_CODE_BEEN_CANCELED, OpenAPI.getStatusText(ERR_CODE_BEEN_CANCELED), null);
				                	}
				                }); 
				                mAlert.setCancelable(false);
				                mAlert.show();
		                    }});
				    }
				    
				    /**
				     * true shows the loading view of the switcher; false shows the form again and
				     * resets it. A repeated call keeps the view that it names.
				     */
				    private void showProgress(Boolean isShow)
					{
						// Absolute child indexes make a repeated call harmless, unlike showNext in
						// the click handler, which depends on the current child.
						if (isShow)
						{
							if (mViewSwitcher != null)
								mViewSwitcher.setDisplayedChild(1);
							
							if (btn_close != null)
								btn_close.setVisibility(View.GONE);
						}
						else
						{
							if (mViewSwitcher != null)
								mViewSwitcher.setDisplayedChild(0);
							if (btn_close != null)
								btn_close.setVisibility(View.VISIBLE);
							// Re-evaluates the quick-login condition, so a failed password login
							// that has since made quick login possible switches the form to quick
							// mode, and the cached name is refilled in form mode.
							setAutoLoginView(OpenAPI.canAutoLogin(this) && appContext.isReadDataCache("CURRENTLOGINNAME"));
							// The password is always cleared, so every retry needs it typed again.
							etPwd.setText("");
						}
						
					}
				    //使用数组形式操作
					class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{

						/**
						 * position indexes areaIds directly; it stays in range only while areaIds
						 * is at least as long as areaNames, which feeds the adapter.
						 */
						public void onItemSelected(AdapterView<?> parent, View view, int position,
								long id) {
							selArea = areaIds[position];
						}

						/**
						 * With nothing selected, selArea keeps its last value.
						 */
						public void onNothingSelected(AdapterView<?> parent) {
						}
					}

				
	
}
