/*
 * Binds a list of News items to the rows of a favourites list, each row showing the title and a
 * relative publish time. getView reuses recycled row views through a holder stored in the view
 * tag, so findViewById runs only when a row is first inflated. The adapter keeps the caller's list
 * itself rather than a copy, so the count and the rows follow that list's current contents.
 */
package dna.bfo_app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.bean.News;
import dna.bfo_app.common.StringUtils;

import java.util.List;

/**
 * 新闻收藏ListView适配器
 * 
 */
public class ListViewMyFavoriteAdapter extends BaseAdapter {

	private List<News> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	/**
	 * Holder for one row's two text views, kept as the row view's tag.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView date;
	}

	public ListViewMyFavoriteAdapter(Context context, List<News> data, int resource) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	// 获得每行显示的视图
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// The row is inflated without a parent, so the root layout parameters of the item
			// layout are not applied here.
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.favorite_list_title);
			listItemView.date = (TextView) convertView.findViewById(R.id.favorite_list_date);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		News news = listItems.get(position);
		listItemView.title.setText(news.getTitle());
		// The News object is kept on the title view's tag so that a click handler can recover the
		// row's item from the view.
		listItemView.title.setTag(news);// 设置隐藏数据
		listItemView.date.setText(StringUtils.friendly_time(news.getPublishDate()));
		return convertView;
	}
}
