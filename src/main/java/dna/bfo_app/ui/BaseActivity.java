/*
 * Base for the app's screens. Each screen joins the shared AppManager stack when it is created and
 * leaves it when it is destroyed. Each also gets a statistics object that subclasses use to time
 * page views.
 */
package dna.bfo_app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.frontia.api.FrontiaStatistics;

import dna.bfo_app.main.AppManager;

/**
 * 应用程序Activity的基类：加入、移出Activity堆栈，提供页面统计
 */
public class BaseActivity extends Activity {

	protected FrontiaStatistics stat; //页面访问统计

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		stat = new FrontiaStatistics();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束Activity&从堆栈中移除
		AppManager.getAppManager().finishActivity(this);
	}
}
