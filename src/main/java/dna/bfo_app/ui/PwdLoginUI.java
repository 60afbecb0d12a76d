/*
 * Drives a password login through a chain of modal dialogs: an account and password form, then, as
 * OpenAPI reports back, dialogs for a security card, a dynamic token or an image verification
 * code. oriPwdLogin wraps the caller's callback so that success or cancellation goes straight
 * through. Every other outcome reopens the matching dialog or a re-entry prompt, and the wrapper
 * is passed along so the loop goes on until one of those two ends. All dialogs and the shared
 * progress dialog are built on the main thread through one Handler. Static fields hold the
 * progress dialog, a fixed account set by pwdLogin, the last typed account and two per-dialog
 * Enter flags.
 */
package dna.bfo_app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.snda.woa.android.OpenAPI;
import com.snda.woa.android.callback.PwdLoginCallBack;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 密码登录的UI处理类<br/>
 * 此接口在本地进行各类登录的流程管理，提供通行证账号、通行证密码的输入UI，以及Ekey、eCard和验证码输入的UI。
 */
public class PwdLoginUI {
	/**
	 * 手动取消授权
	 */
	public final static int ERR_CODE_BEEN_CANCELED = -10801017;

	/**
	 * The wrapper in oriPwdLogin compares results against these codes to choose between a re-entry
	 * prompt and a direct follow-up dialog. The NEED_A8EKEY and ERROR_A8EKEY codes also select
	 * challenge mode for the token dialog.
	 */
	private static final int ERR_CODE_ERROR_EKEY = -10801910;
	private static final int ERR_CODE_ERROR_A8EKEY = -10801920;
	private static final int ERR_CODE_ERROR_ECARD = -10801930;
	private static final int ERR_CODE_ERROR_VERIFYCODE = -10801940;
	private static final int ERR_CODE_NEED_A8EKEY = -10801020;


	/**
	 * Single progress dialog shared by every step. showProgress replaces it and hideProgress
	 * dismisses it, and both do so only on the main thread.
	 */
	private static ProgressDialog pBar = null;
	/**
	 * Flags for the Enter handling of the account and password fields. alertLoginMsg resets them
	 * each time it builds its form.
	 */
	static boolean ptOk = false;
	static boolean pwdOk = false;
	/**
	 * Fixed account set by pwdLogin. When it is non-empty, the account field shows it and cannot
	 * be edited. The three-argument pwdLogin clears it to null.
	 */
	static String userName = null;
	/**
	 * Last account text read from the form. It is kept across dialogs, so a reopened form prefills
	 * it in place of the account OpenAPI returns.
	 */
	static String tmpUserName = null;

	/**
	 * Bound to the main looper, so every dialog, image update and progress change runs on the UI
	 * thread, whatever thread calls in.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 密码登录<br/>
	 * 该接口指定通行证账号，进行手动输入密码登录，校验过程中所需提供的Ekey和eCard会在本地进行填写，无需开发者进行额外的交互UI。
	 * @param callBack
	 *            密码登录结果回调接口
	 * @param ctx
	 *            当前的Activity对象
	 * @param userName
	 *            尝试登录的用户账号
	 * @param attributes
	 *            额外参数配置
	 */
	public static void pwdLogin(PwdLoginCallBack callBack, Context ctx,
			String userName, String attributes) {
		// Must be set before the form is built, because the form reads this static field at build
		// time.
		setUserName(userName);
		oriPwdLogin(callBack, ctx, attributes);
	}

	/**
	 * 密码登录<br/>
	 * 该接口要求填写通行证账号，进行手动输入密码登录，校验过程中所需提供的Ekey，eCard，验证码会在本地进行填写，无需开发者进行额外的交互UI。
	 * @param callBack
	 *            密码登录结果回调接口
	 * @param ctx
	 *            当前的Activity对象
	 * @param attributes
	 *            额外参数配置
	 */
	public static void pwdLogin(PwdLoginCallBack callBack, Context ctx,
			String attributes) {
		setUserName(null);
		oriPwdLogin(callBack, ctx, attributes);
	}


	/**
	 * Wraps callBack so the caller hears only about success (code 0) or cancellation, and every
	 * other outcome is handled here by showing the next dialog. The wrapper, not callBack, is what
	 * the dialogs and their OpenAPI calls receive, so their results return to it.
	 */
	public static void oriPwdLogin(final PwdLoginCallBack callBack, final Context ctx,
			final String attributes) {
		PwdLoginCallBack tmpCallBack = new PwdLoginCallBack() {
			// Inside the nested OnClickListener classes, 'this' is the listener. This field keeps
			// a reference to the wrapper for the dialogs reopened from there.
			PwdLoginCallBack self = this;

			@Override
			public void callBack(int code, String message, String sessionId) {
				// Any result ends the pending verification, so the progress shown before the
				// OpenAPI call is dismissed first.
				hideProgress();
				if (code == ERR_CODE_BEEN_CANCELED || code == 0) {
					callBack.callBack(code, message, sessionId);
				} else {
					// A failed login is not passed on. The re-entry prompt either reopens the form
					// with this wrapper or, on cancel, reports cancellation to the caller's
					// callBack directly.
					alertReinput(callBack, ctx, new OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							alertLoginMsg(self, ctx, true, true, attributes);
						}
					}, message, attributes);
				}

			}

			@Override
			public void eCardCallBack(int code, String message, String guid,
					String[] eCard) {
				// Toast creation is guarded, so a failure, such as a call on a thread without a
				// Looper, only drops the message.
				if (!TextUtils.isEmpty(message)) {
					try {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}

				// A wrong card entry goes through the re-entry prompt first, and any other code
				// opens the card dialog at once. Neither path prefills the earlier digits, because
				// txData is null.
				if (code == ERR_CODE_ERROR_ECARD) {
					alertReinput(callBack, ctx, new OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							alertEcardMsg(guid, eCard, null, ctx, self, true);
						}
					}, message, attributes);
				} else {
					alertEcardMsg(guid, eCard, null, ctx, this, true);
				}
			}

			@Override
			public void eKeyCallBack(int code, String message, String guid,
					final String ekey) {
				if (!TextUtils.isEmpty(message)) {
					try {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}
				// The two error codes go through the re-entry prompt, and other codes open the
				// token dialog directly.
				if (code == ERR_CODE_ERROR_EKEY || code == ERR_CODE_ERROR_A8EKEY) {
					alertReinput(callBack, ctx, new OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The A8 codes pass ekey as the challenge, which gives a single
							// password field. Any other code passes it as randomNum, which gives
							// one digit per listed position. In this branch the code is one of the
							// two error codes, so ERROR_EKEY selects the per-position form.
							if (code == ERR_CODE_NEED_A8EKEY || code == ERR_CODE_ERROR_A8EKEY)
								alertEkeyMsg(guid, ekey, null, null, ctx, self, true);
							else
								alertEkeyMsg(guid, null, ekey, null, ctx, self, true);
						}
					}, message, attributes);
				} else {
					// NEED_A8EKEY or ERROR_A8EKEY selects challenge mode here, and any other code
					// selects the per-position form.
					if (code == ERR_CODE_NEED_A8EKEY || code == ERR_CODE_ERROR_A8EKEY)
						alertEkeyMsg(guid, ekey, null, null, ctx, this, true);
					else
						alertEkeyMsg(guid, null, ekey, null, ctx, this, true);
				}
			}

			@Override
			public void verifyCodeCallBack(int code, String message,
					String guid, final String url) {
				if (!TextUtils.isEmpty(message)) {
					try {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				}

				// Only a wrong code goes through the re-entry prompt. Each path opens a new
				// dialog, which downloads the image at url again.
				if (code == ERR_CODE_ERROR_VERIFYCODE) {
					alertReinput(callBack, ctx, new OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							alertVerifyCodeMsg(guid, url, null, ctx, self, true);
						}
					}, message, attributes);
				} else {
					alertVerifyCodeMsg(guid, url, null, ctx, this, true);
				}
			}

		};
		alertLoginMsg(tmpCallBack, ctx, true, true, attributes);
	}

	/**
	 * Shows the failure message as a toast and in a dialog, then lets the user retry through
	 * onClickListener or give up. callBack here is the caller's own, not the wrapper, so the
	 * cancel path dismisses the progress itself.
	 */
	static void alertReinput(final PwdLoginCallBack callBack, final Context ctx,
			OnClickListener onClickListener,String message,
			final String extParamIn) {
		if (!TextUtils.isEmpty(message)) {
			try {
				Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}

		AlertDialog.Builder mAlert = new AlertDialog.Builder(ctx);
		mAlert.setTitle("绑定通行证账号");
		mAlert.setMessage("绑定错误！\n" + message);

		mAlert.setPositiveButton("重新输入", onClickListener);
		mAlert.setNegativeButton("取消", new OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Stored login data is cleared on a background thread, while the dialog closes and
				// the cancel result is reported without waiting for it.
				new Thread(new Runnable() {
					public void run() {
						OpenAPI.clearPwdLoginData(ctx);
					}
				}).start();
				dialog.cancel();
				hideProgress();
				callBack.callBack(ERR_CODE_BEEN_CANCELED,
						OpenAPI.getStatusText(ERR_CODE_BEEN_CANCELED), null);
			}
		});
		mAlert.show();
	}

	/**
	 * 密码输入UI <br/>
	 * 该接口提供给用户输入通行证账号和密码，进行手动输入密码登录，校验过程中所需提供的Ekey和eCard会在本地进行填写，无需开发者进行额外的交互UI。
	 * @param callBack
	 *            登录回调方法
	 * @param ctx
	 *            当前的Activity对象
	 * @param nextAutoPwdLogin
	 *            传给OpenAPI.pwdLogin的自动密码登录标志
	 * @param needUI
	 *            仅在提示后重新弹框时原样传回
	 * @param extParamIn
	 *            额外参数配置
	 */
	public static void alertLoginMsg(final PwdLoginCallBack callBack,
			final Context ctx, final boolean nextAutoPwdLogin,
			final boolean needUI, final String extParamIn) {
		// The form is built and shown on the main thread, so the caller returns before it appears.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Each dialog takes one Enter in each field.
				ptOk = false;
				pwdOk = false;
				final TableLayout tableLayout = new TableLayout(ctx);
				tableLayout.setStretchAllColumns(true);
				tableLayout.setPadding(10, 0, 10, 0);

				TextView tv = new TextView(ctx);
				tv.setText("请输入通行证账号和密码");

				tableLayout.addView(tv);

				// Labels sit at even indices and field defaults at odd ones. The index becomes the
				// field's view id, so the account field is id 1 and the password field is id 3.
				String[] strData = new String[] { "通行证账号", "", "密码", "" };
				// Prefill order for the account: the account OpenAPI returns is replaced by the
				// last typed account, and the fixed userName, when set, overrides both in the
				// field.
				strData[1] = OpenAPI.getUserName(ctx);

				if (!TextUtils.isEmpty(tmpUserName)) {
					strData[1] = tmpUserName;
				}

				for (int i = 0; i < strData.length; i++) {
					TableRow tableRow = new TableRow(ctx);
					tableRow.setGravity(Gravity.CENTER_HORIZONTAL);

					if ((i == 0) || (i == 2)) {
						TextView tx = new TextView(ctx);
						tx.setText(strData[i]);

						tableRow.addView(tx);
					} else {
						if (i == 1) {
							final EditText tx = new EditText(ctx);

							// A fixed account is shown read-only, so the user can supply only its
							// password.
							if (!TextUtils.isEmpty(userName)) {
								tx.setText(userName);
								tx.setEnabled(false);
							} else {
								tx.setText(strData[i]);
							}

							tx.setOnKeyListener(new View.OnKeyListener() {

								@Override
								public boolean onKey(View arg0, int arg1,
										KeyEvent arg2) {
									// The listener does not check the key action, so the down and
									// up events of one Enter press both arrive here. Enter is
									// consumed even when the account is empty, which leaves focus
									// where it is.
									if (KeyEvent.KEYCODE_ENTER == arg1) {

										// The account text is saved and stays in the field.
										// When the dialog is rebuilt, the saved text is prefilled
										// as the account.
										tmpUserName = tx.getText().toString().trim();
										// The flag is reset for each dialog. After the first Enter
										// with a non-empty account, later Enter presses in this
										// dialog are consumed without moving focus.
										if (!TextUtils.isEmpty(tmpUserName)
												&& !ptOk) {
											tx.setText(tmpUserName);
											ptOk = true;
											tableLayout.findViewById(3)
													.requestFocus();
										}
										return true;
									}

									return false;
								}
							});
							tx.setId(i);
							tableRow.addView(tx);

						} else {
							final EditText tx = new EditText(ctx);
							tx.setText(strData[i]);
							tx.setOnKeyListener(new View.OnKeyListener() {

								@Override
								public boolean onKey(View v, int keyCode,
										KeyEvent event) {

									// An empty password only consumes the key. A non-empty one
									// clears the field, reads the account from id 1 and starts the
									// same login as the OK button.
									if (KeyEvent.KEYCODE_ENTER == keyCode) {
										String pwd = tx.getText().toString()
												.trim();
										// As with ptOk, pwdOk is reset for each dialog. Once set,
										// Enter in the password field no longer starts a login.
										if (!TextUtils.isEmpty(pwd) && !pwdOk) {
											tx.setText("");
											pwdOk = true;

											EditText tx1 = (EditText) tableLayout
													.findViewById(1);
											// The account is read again here because it may have
											// been typed without pressing Enter in its field.
											tmpUserName = tx1.getText()
													.toString().trim();

											// The login closes the dialog, as its OK button does.
											((DialogInterface) tableLayout.getTag()).cancel();
											// The progress stays up until hideProgress or the next
											// showProgress dismisses it.
											showProgress(ctx, "盛大通行证验证中");
											OpenAPI.pwdLogin(callBack,
													tmpUserName, pwd,
													nextAutoPwdLogin, false,
													ctx, extParamIn);
											return true;
										}

										return true;
									}

									return false;
								}

							});
							tx.setId(i);
							// The text is masked by the PasswordTransformationMethod set next, not
							// by this input type.
							tx.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
							tx.setTransformationMethod(new PasswordTransformationMethod());
							tableRow.addView(tx);
						}
					}

					tableLayout.addView(tableRow, new LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				}

				AlertDialog.Builder mAlert = new AlertDialog.Builder(ctx);
				mAlert.setTitle("绑定通行证账号");
				mAlert.setView(tableLayout);
				// OK reads both fields by id and trims them. It starts the login only when both
				// are non-empty. Otherwise a prompt's OK rebuilds the whole form, which keeps the
				// typed account through tmpUserName but not the password.
				final OnClickListener finalPosBtnClickListener = new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						EditText tx = (EditText) tableLayout.findViewById(1);

						EditText tx2 = (EditText) tableLayout.findViewById(3);

						tmpUserName = tx.getText().toString().trim();
						String pwd = tx2.getText().toString().trim();
						if (!TextUtils.isEmpty(tmpUserName)
								&& !TextUtils.isEmpty(pwd)) {
							showProgress(ctx, "盛大通行证验证中");
							OpenAPI.pwdLogin(callBack, tmpUserName, pwd,
									nextAutoPwdLogin, false, ctx, extParamIn);
						} else {
							AlertDialog.Builder mAlert = new AlertDialog.Builder(
									ctx);
							mAlert.setMessage("请输入您要绑定的通行证账号和密码");
							mAlert.setPositiveButton("确定",
									new OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {
											alertLoginMsg(callBack, ctx,
													nextAutoPwdLogin, needUI,
													extParamIn);
										}
									});
							mAlert.show();
						}
					}
				};

				mAlert.setPositiveButton("确定", finalPosBtnClickListener);
				// Cancelling the form reports cancellation without clearing stored login data,
				// unlike the card, token and verification-code dialogs.
				mAlert.setNegativeButton("取消", new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						callBack.callBack(ERR_CODE_BEEN_CANCELED,
								OpenAPI.getStatusText(ERR_CODE_BEEN_CANCELED),
								null);
					}
				});

				// The dialog cannot be dismissed by back or outside touch. Only the two buttons
				// and Enter in the password field close it, so one of the callback or login paths
				// always runs. The Enter handler finds the dialog in the layout's tag.
				mAlert.setCancelable(false);
				tableLayout.setTag(mAlert.show());

			}
		});
	}

	/**
	 * 安全卡输入<br/>
	 * 该接口提供给开发者请求用户在手机上输入安全卡上的指定位置对应的字符串，用作登录认证。
	 * @param guid
	 *            安全卡全局唯一编码
	 * @param strData
	 *            安全卡的指定位置
	 * @param txData
	 *            上次输入的数字，用于预填
	 * @param ctx
	 *            当前Activity的上下文
	 * @param callBack
	 *            登录状态回调函数
	 * @param autologin
	 *            是否全自动登录
	 */
	public static void alertEcardMsg(final String guid, final String[] strData,
			final String[] txData, final Context ctx,
			final PwdLoginCallBack callBack, final boolean autologin) {
		// With a null position list, nothing is shown and no callback fires.
		if (strData != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					final TableLayout tableLayout = new TableLayout(ctx);
					tableLayout.setStretchAllColumns(true);
					tableLayout.setPadding(10, 0, 10, 0);

					TextView tv = new TextView(ctx);
					tv.setText("请输入安全卡以下位置数字");
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					tableLayout.addView(tv);

					// Row 0 holds the position labels and row 1 holds one input per position, with
					// view ids 10 + j, so the OK handler can read the inputs by id.
					for (int i = 0; i < 2; i++) {
						TableRow tableRow = new TableRow(ctx);
						tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
						for (int j = 0; j < strData.length; j++) {
							if (i == 0) {
								final TextView tx = new TextView(ctx);
								tx.setText(strData[j]);
								tx.setGravity(Gravity.CENTER_HORIZONTAL);
								tableRow.addView(tx);
							} else {
								final EditText tx = new EditText(ctx);
								// Once a cell holds two digits, focus moves to the cell with the
								// next id. The last cell has no such neighbour, so findViewById
								// returns null and focus stays.
								tx.setOnValueChangeListener(new OnValueChangeListener() {
									@Override
									public void OnValueChange() {
										if (tx.getText().length() > 1) {
											EditText tx1 = (EditText) tableLayout
													.findViewById(tx.getId() + 1);
											if (tx1 != null)
												tx1.requestFocus();
										}
									}
								});
								tx.setId(j + 10);
								// On a retry, the earlier entries are put back position by
								// position, as far as txData reaches.
								if (txData != null && txData.length > j) {
									if (!TextUtils.isEmpty(txData[j])) {
										tx.getText().append(txData[j]);
									}
								}

								// Each cell accepts digits only, and at most two of them.
								tx.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										2) });
								tx.setKeyListener(new DigitsKeyListener());
								tx.setGravity(Gravity.CENTER_HORIZONTAL);
								tableRow.addView(tx);
							}

						}
						tableLayout
								.addView(tableRow, new LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT));
					}
					AlertDialog.Builder mAlert = new AlertDialog.Builder(ctx);
					mAlert.setTitle("绑定通行证账号");
					mAlert.setView(tableLayout);

					// OK reads exactly the cells with ids 10, 11 and 12. With all three filled, it
					// sends them in that order to eCardLogin. Otherwise a prompt reopens the
					// dialog with what was typed as the prefill.
					final OnClickListener finalPosBtnClickListener = new OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
							EditText tx = (EditText) tableLayout
									.findViewById(10);
							EditText tx2 = (EditText) tableLayout
									.findViewById(11);
							EditText tx3 = (EditText) tableLayout
									.findViewById(12);
							String strTx = tx.getText().toString().trim();
							String strTx2 = tx2.getText().toString().trim();
							String strTx3 = tx3.getText().toString().trim();
							final String[] txData = { strTx, strTx2, strTx3 };
							if (TextUtils.isEmpty(strTx)
									|| TextUtils.isEmpty(strTx2)
									|| TextUtils.isEmpty(strTx3)) {
								AlertDialog.Builder mAlert = new AlertDialog.Builder(
										ctx);
								mAlert.setMessage("请输入所有提示位置的数字");
								mAlert.setPositiveButton("确定",
										new OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												alertEcardMsg(guid, strData,
														txData, ctx, callBack,
														autologin);
											}
										});
								mAlert.show();
							} else {
								showProgress(ctx, "盛大通行证验证中");
								OpenAPI.eCardLogin(callBack, guid, txData, ctx,
										false, autologin);
							}
						}
					};

					mAlert.setPositiveButton("确定", finalPosBtnClickListener);

					// Cancel clears stored login data in the background and reports cancellation
					// to callBack. When callBack is the oriPwdLogin wrapper, the wrapper dismisses
					// the progress and forwards the cancellation to the caller.
					mAlert.setNegativeButton("取消", new OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							new Thread(new Runnable() {
								public void run() {
									OpenAPI.clearPwdLoginData(ctx);
								}
							}).start();
							dialog.cancel();
							callBack.callBack(ERR_CODE_BEEN_CANCELED,
									OpenAPI.getStatusText(ERR_CODE_BEEN_CANCELED),
									null);
						}
					});

					mAlert.setCancelable(false);
					mAlert.show();

				}
			});
		}
	}

	/**
	 * 动态密宝输入<br/>
	 * 该接口提供给开发者请求用户在手机上输入对应位置的动态密钥，或在动态密宝设备上根据挑战码输入动态密码，进行动态密宝认证。
	 * @param guid
	 *            安全设备全局唯一编码
	 * @param challenge
	 *            动态密宝认证的挑战码 
	 * @param randomNum
	 *            请求提交的动态密码的指定位置
	 * @param eKeyData
	 *            上次输入的密码（不用于预填）
	 * @param ctx
	 *            当前Activity的上下文
	 * @param callBack
	 *            登录状态回调函数
	 * @param autologin
	 *            是否全自动登录
	 */
	public static void alertEkeyMsg(final String guid, final String challenge,
			final String randomNum, final String eKeyData, final Context ctx,
			final PwdLoginCallBack callBack, final boolean autologin) {
		// At least one of challenge or randomNum is needed; with neither, no dialog appears and no
		// callback fires. A non-empty challenge takes precedence over randomNum.
		if (TextUtils.isEmpty(randomNum) && TextUtils.isEmpty(challenge))
			return;

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final TableLayout layOut = new TableLayout(ctx);
				layOut.setStretchAllColumns(true);
				layOut.setPadding(10, 0, 10, 0);

				TextView tv = new TextView(ctx);
				tv.setText("动态密宝");
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				layOut.addView(tv);

				if (!TextUtils.isEmpty(challenge)) {

					TextView txChallenge = new TextView(ctx);
					txChallenge.setText("挑战码:" + challenge);
					layOut.addView(txChallenge);

					TextView txEkeyMsg = new TextView(ctx);
					txEkeyMsg.setText("请输入您的动态密码:");
					layOut.addView(txEkeyMsg);

					// Challenge mode has one digit-only field with id 10, which the OK handler
					// reads directly.
					EditText tx = new EditText(ctx);
					tx.setKeyListener(new DigitsKeyListener());
					tx.setId(10);
					layOut.addView(tx);

				} else {
					// Inner table holding one label and one input for each character of randomNum.
					final TableLayout tableLayOut = new TableLayout(ctx);
					tableLayOut.setStretchAllColumns(true);
					tableLayOut.setShrinkAllColumns(true);

					if (TextUtils.isEmpty(randomNum))
						return;

					for (int i = 0; i < 2; i++) {

						TableRow tableRow = new TableRow(ctx);
						tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
						char[] randomNumArr = randomNum.toCharArray();
						for (int j = 0; j < randomNumArr.length; j++) {
							if (i == 0) {
								final TextView tx = new TextView(ctx);

								tx.setText(String.valueOf(randomNumArr[j]));
								tx.setGravity(Gravity.CENTER_HORIZONTAL);
								tableRow.addView(tx);
							} else {
								// Each input takes one digit and passes focus to the next id as
								// soon as it is non-empty, so the user can type the answer
								// straight through.
								final EditText tx = new EditText(ctx);

								tx.setOnValueChangeListener(new OnValueChangeListener() {
									@Override
									public void OnValueChange() {
										if (tx.getText().length() > 0) {
											EditText tx1 = (EditText) tableLayOut
													.findViewById(tx.getId() + 1);
											if (tx1 != null)
												tx1.requestFocus();
										}
									}
								});
								// Ids are 10 + position. The OK handler finds them through layOut,
								// which contains this inner table.
								tx.setId(j + 10);

								tx.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
										1) });
								tx.setKeyListener(new DigitsKeyListener());
								tx.setGravity(Gravity.CENTER_HORIZONTAL);
								tableRow.addView(tx);
							}

						}
						tableLayOut
								.addView(tableRow, new LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT));
					}

					layOut.addView(tableLayOut);
					TextView txEkeyMsg = new TextView(ctx);
					txEkeyMsg.setText("请输入对应的动态密钥完成密宝认证");
					layOut.addView(txEkeyMsg);
				}
				AlertDialog.Builder mAlert = new AlertDialog.Builder(ctx);
				mAlert.setTitle("绑定通行证账号");
				mAlert.setView(layOut);

				// OK joins the trimmed entries in position order. For example, randomNum "372"
				// with cells holding 5, 0 and 9 gives "509". The first empty cell stops the loop
				// and marks the input incomplete, which shows a prompt that reopens the dialog.
				final OnClickListener finalPosBtnClickListener = new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();

						boolean isInputOk = false;
						StringBuffer ekeyData = new StringBuffer();
						if (TextUtils.isEmpty(challenge)) {
							for (int i = 0; i < randomNum.length(); i++) {
								EditText tx = (EditText) layOut
										.findViewById(i + 10);

								String strTx = tx.getText().toString().trim();
								if (TextUtils.isEmpty(strTx)) {
									isInputOk = false;
									break;
								} else {
									isInputOk = true;
									ekeyData.append(strTx);
								}
							}
						} else {

							EditText tx = (EditText) layOut
									.findViewById(10);

							String strTx = tx.getText().toString().trim();
							if (TextUtils.isEmpty(strTx)) {
								isInputOk = false;
							} else {
								isInputOk = true;
								ekeyData.append(strTx);
							}

						}
						if (isInputOk) {
							showProgress(ctx, "盛大通行证验证中");
							OpenAPI.eKeyLogin(callBack, guid,
									ekeyData.toString(), ctx, false, autologin);
						} else {

							AlertDialog.Builder mAlert = new AlertDialog.Builder(
									ctx);
							mAlert.setMessage("请输入所有提示位置的数字");
							mAlert.setPositiveButton("确定",
									new OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											alertEkeyMsg(guid, challenge,
													randomNum, ekeyData
															.toString(), ctx,
													callBack, autologin);
										}
									});
							mAlert.show();
						}
					}
				};

				mAlert.setPositiveButton("确定", finalPosBtnClickListener);

				mAlert.setNegativeButton("取消", new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new Thread(new Runnable() {
							public void run() {
								OpenAPI.clearPwdLoginData(ctx);
							}
						}).start();
						dialog.cancel();
						callBack.callBack(ERR_CODE_BEEN_CANCELED,
								OpenAPI.getStatusText(ERR_CODE_BEEN_CANCELED),
								null);
					}
				});

				mAlert.setCancelable(false);
				mAlert.show();

			}
		});
	}

	/**
	 * 验证码输入<br/>
	 * 该接口提供给开发者接收用户输入的图片验证码，校验登录。
	 * @param guid
	 *            安全设备全局唯一编码
	 * @param verifyCodeUrl
	 *            验证码的图片URL
	 * @param object
	 *            验证码上次重试的输入
	 * @param ctx
	 *            当前Activity的上下文
	 * @param callBack
	 *            登录状态回调函数
	 * @param autologin
	 *            是否全自动登录
	 */
	public static void alertVerifyCodeMsg(final String guid,
			final String verifyCodeUrl, final String object,
			final Context ctx, final PwdLoginCallBack callBack,
			final boolean autologin) {
		// Builds on the main thread a dialog with the image from verifyCodeUrl above a text field
		// (id 20) prefilled with object. Each reopen downloads the image again.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final LinearLayout layout = new LinearLayout(ctx);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(10, 0, 10, 0);

				final ImageView iv = new ImageView(ctx);
				iv.setId(10);

				// The image is fetched off the main thread and set when it arrives. Any failure while
				// loading or decoding is only printed. The dialog still shows, with an empty image.
				new Thread() {
					public void run() {
						try {
							URL url = new URL(verifyCodeUrl);
							URLConnection conn = url.openConnection();
							conn.connect();
							InputStream is = conn.getInputStream();
							// decodeStream returns null for data it cannot decode, which leaves
							// the image view empty.
							final Bitmap bm = BitmapFactory.decodeStream(is);
							is.close();
							// Only setting the bitmap is posted back, since views may be changed
							// only on the main thread.
							mHandler.post(new Runnable() {
								public void run() {
									iv.setImageBitmap(bm);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();

				layout.addView(iv);

				TextView tv = new TextView(ctx);
				tv.setText("请输入验证码");
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				layout.addView(tv);

				EditText et = new EditText(ctx);
				et.setId(20);
				if (null != object) {
					et.setText(object);
				}
				layout.addView(et);

				AlertDialog.Builder mAlert = new AlertDialog.Builder(ctx);
				mAlert.setTitle("绑定通行证账号");
				mAlert.setView(layout);

				// The input is sent untrimmed. An empty field shows a prompt that reopens the
				// dialog with the original object as the prefill.
				final OnClickListener finalPosBtnClickListener = new OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.cancel();

						EditText input = (EditText) layout.findViewById(20);
						if (TextUtils.isEmpty(input.getText().toString())) {
							AlertDialog.Builder mAlert = new AlertDialog.Builder(
									ctx);
							mAlert.setMessage("请输入验证码");
							mAlert.setPositiveButton("确定",
									new OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											alertVerifyCodeMsg(guid,
													verifyCodeUrl, object, ctx, callBack, autologin);
										}
									});
							mAlert.show();
						} else {
							showProgress(ctx, "盛大通行证验证中");
							OpenAPI.pwdVerifyCodeLogin(callBack, guid, input.getText().toString(), ctx, false, autologin);
						}

					}
				};

				mAlert.setPositiveButton("确定", finalPosBtnClickListener);

				mAlert.setNegativeButton("取消", new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new Thread(new Runnable() {
							public void run() {
								OpenAPI.clearPwdLoginData(ctx);
							}
						}).start();
						dialog.cancel();
						callBack.callBack(ERR_CODE_BEEN_CANCELED,
								OpenAPI.getStatusText(ERR_CODE_BEEN_CANCELED),
								null);
					}
				});

				mAlert.setCancelable(false);
				mAlert.show();
			}
		});
	}

	/**
	 * 设置通行证账号
	 * @param userName
	 * 通行证账号
	 */
	public static void setUserName(String userName) {
		// Stays in effect for every later form until replaced, and each pwdLogin call replaces it.
		PwdLoginUI.userName = userName;
	}

	/**
	 * 显示提示框
	 * @param ctx 
	 * 			当前Activity的上下文
	 * @param msg 
	 * 			待显示的提示语
	 */
	public static void showProgress(final Context ctx, final String msg) {
		// Replaces any earlier progress dialog with a new one. Exceptions while dismissing or
		// showing are ignored.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (pBar != null)
						pBar.dismiss();
				} catch (Exception e) {
				}

				try {
					pBar = ProgressDialog.show(ctx, null, msg);
					// Back can dismiss the progress. No cancel listener is set, so doing so
					// triggers nothing else here.
					pBar.setCancelable(true);
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * 隐藏提示框
	 */
	public static void hideProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Dismisses whatever pBar holds without setting it to null. If no dialog was
					// ever shown, the exception raised here is caught and ignored.
					pBar.dismiss();
				} catch (Exception e) {
				}

			}
		});
	}
}
