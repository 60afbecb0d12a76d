/*
 * Feedback screen: the confirm button passes the typed text through StringUtils.delHTMLTag and, if
 * the device is online and the result is not empty, sends it as a SYSFEEDBACK request on a
 * background thread. The thread hands its result to a Handler built on the UI thread, which shows
 * the server's message in a dialog or an AppException as a toast; otherwise a toast reports that
 * nothing was sent.
 */
package dna.bfo_app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dna.bfo_app.R;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.common.UIDialog;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppException;

import java.util.HashMap;

/** 
 * 反馈建议界面
 * dna.bfo_app.ui.FeedBack.java 
 * */
public class FeedBack extends HeaderActivity
{
    private EditText etContent;
    private Button btnSure;
    /**
     * Replaced by each feedBack call; the worker thread reads it only when it sends its result, so
     * the reply goes to the latest handler.
     */
    private Handler sHandler;

    @Override
    public void onResume() {
    	super.onResume();
    	// Page-view tracking runs only when the inherited stat is set, and onPause ends it under
    	// the same page name.
    	if(stat!=null)
    	stat.pageviewStart(this, "反馈建议");
    }
    @Override
    public void onPause() {
    	super.onPause();
    	if(stat!=null)
    	stat.pageviewEnd(this, "反馈建议");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        // initHead looks up header views in the layout, so it must follow setContentView; mTitle
        // and mRefresh are null before it.
        initHead();
        mTitle.setText(R.string.head_titles_feedback);
        mRefresh.setVisibility(View.GONE);
        
        etContent = (EditText) findViewById(R.id.feedback_content);
        btnSure = (Button) findViewById(R.id.feedback_sure);
        btnSure.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String cc = StringUtils.delHTMLTag(etContent.getText().toString());
                feedBack(cc);
            }
        });
    }

    private void feedBack(final String cc)
    {
        // Created here on the UI thread, so handleMessage runs there and may touch views while the
        // network call runs elsewhere.
        sHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // A positive what carries a ResultData, whose message is shown whether or not the
                // server reports success, unless the screen has been left meanwhile.
                if (msg.what > 0 && !isFinishing())
                {
                    final ResultData rd = (ResultData) msg.obj;
                    UIDialog.Builder customBuilder = new UIDialog.Builder(FeedBack.this);
                    customBuilder.setTitle("提示信息").setMessage(rd.getMessage()).setPositiveButton("确定", 
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Clearing the field on OK means a second tap on confirm with no
                                // new text hits the empty check and sends nothing.
                                etContent.setText("");
                                dialog.dismiss();
                            }
                        });
                    customBuilder.create().show();

                }
                else if (msg.what == -1)
                {
                    ((AppException) msg.obj).makeToast(FeedBack.this);
                }
            }
        };
        // An offline device, or text that is empty after tag stripping, skips the request and
        // falls to the toast below.
        if (appContext.isNetworkConnected() && !StringUtils.isEmpty(cc))
        {
            new Thread()
            {
                public void run()
                {
                    Message msg = new Message();
                    try
                    {
                    	// Double-brace initialisation: an anonymous HashMap subclass whose
                    	// initializer puts the single content entry.
                    	HashMap<String, Object> parameters = new HashMap<String, Object>(){
                			{
                			    put("content", cc);
                			}
                        };
                        ResultData data=appContext.getResultData("SYSFEEDBACK",true,parameters);
                        msg.what = 1;
                        msg.obj = data;
                    }
                    catch (AppException e)
                    {
                        e.printStackTrace();
                        // what -1 pairs with the AppException in obj; the handler casts obj by
                        // this value, so the two must stay in step.
                        msg.what = -1;
                        msg.obj = e;
                    }
                    sHandler.sendMessage(msg);
                }
            }.start();
        }
        else
        {
            UIHelper.ToastMessage(this, "网络异常或者无反馈内容");
        }
    }
}
