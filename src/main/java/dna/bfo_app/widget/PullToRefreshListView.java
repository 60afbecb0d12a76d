/*
 * A ListView with a pull-down head added at position 0 and hidden by a negative top padding equal
 * to the head's measured height. Touches move it through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH
 * and REFRESHING. A drag that starts at the top reveals the head by half the finger's travel, and
 * releasing once the whole head shows calls the OnRefreshListener. The owner must forward onScroll
 * so the widget knows the first visible row, and must call onRefreshComplete when its load ends.
 */
package dna.bfo_app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dna.bfo_app.R;

/**
 * 下拉刷新控件：位置0为头部视图，下拉超过头部高度后松开即刷新
 */
public class PullToRefreshListView extends ListView {

	// 下拉刷新的状态
	private final static int DONE = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int RELEASE_TO_REFRESH = 2;
	private final static int REFRESHING = 3;
	// 实际的padding的距离与界面上偏移距离的比例
	private final static int RATIO = 2;

	private View headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	private int headContentHeight;
	/**
	 * Set only by onScroll, so it stays 0 if the owner never forwards scroll events, and then
	 * every touch may start a pull.
	 */
	private int firstItemIndex;
	private int startY;
	private boolean isRecorded;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// Measured once, with unspecified specs, to get the head's natural height before any
		// layout. That height is both the hidden offset and the pull distance needed to refresh.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a non-selectable header, so the head always sits at position 0.
		addHeaderView(headView, null, false);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 只需要onScroll给出的首个可见位置
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 列表在顶部：头部可见，或收起的头部下第一行顶在最上面
			if (firstItemIndex == 0 || (firstItemIndex == 1 && getChildAt(0).getTop() >= 0)) {
				// Only a touch that starts at the top may pull; other touches are ignored until
				// the next down.
				isRecorded = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag during a refresh does nothing, so one refresh cannot start a second.
			if (isRecorded && state != REFRESHING) {
				// Example: with a 100 px head, a 150 px drag gives offset 75, padding -25 and the
				// pull label. At 200 px the offset reaches 100, and a release would refresh.
				int offset = ((int) event.getY() - startY) / RATIO;
				// Moves at or above the start point change nothing, so the head keeps the padding
				// it last showed.
				if (offset > 0) {
					state = offset >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					tipsTextview.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label);
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release short of full height just hides the head again; in REFRESHING or DONE, a
			// release leaves the head as it is.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				// Zero padding keeps the whole head in view while the owner loads.
				headView.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
				if (refreshListener != null)
					refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				onRefreshComplete();
			}
			isRecorded = false;
			break;
		}
		// Every event still reaches ListView, so normal scrolling continues during a pull.
		return super.onTouchEvent(event);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，显示最近更新时间
	 */
	public void onRefreshComplete(String update) {
		lastUpdatedTextView.setText(update);
		onRefreshComplete();
	}

	/**
	 * Returns the widget to DONE. Until the owner calls this, directly or with the time text,
	 * later pulls stay blocked.
	 */
	public void onRefreshComplete() {
		state = DONE;
		progressBar.setVisibility(View.GONE);
		tipsTextview.setText(R.string.pull_to_refresh_pull_label);
		headView.setPadding(0, -headContentHeight, 0, 0);
	}
}
