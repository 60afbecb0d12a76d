/*
 * Base screen with a shared header. onCreate caches the application as AppContext for subclasses
 * and shows a toast when there is no network. initHead, which a subclass calls after setting a
 * layout that holds the head_ views, binds the back, title, refresh and progress views and makes
 * back finish the activity.
 */
package dna.bfo_app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppContext;

public class HeaderActivity extends BaseActivity
{
	protected ImageView mBack;
	protected TextView mTitle;
	protected ImageView mRefresh;
	protected AppContext appContext;
	protected ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the running application object is an
        // AppContext.
        appContext = (AppContext) getApplication();
        if(!appContext.isNetworkConnected()){
	        UIHelper.ToastMessage(HeaderActivity.this, R.string.network_not_connected);
        }
    }

    protected void initHead()
    {
        mBack = (ImageView) findViewById(R.id.head_back);
        mTitle = (TextView) findViewById(R.id.head_title);
        mRefresh = (ImageView) findViewById(R.id.head_refresh);
        mProgress = (ProgressBar) findViewById(R.id.head_progress);
        mBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
    }

}
