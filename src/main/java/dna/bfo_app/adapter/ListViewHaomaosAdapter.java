/*
 * Lists AppItemLog records, one row each, showing a type label, the creation time and the total
 * score. Rows are recycled through a ListItemView holder stored as the view's tag, and every call
 * rebinds all three texts. The list passed to the constructor is kept by reference, so getCount
 * always reflects its current size.
 */
package dna.bfo_app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.bean.AppItemLog;

import java.util.List;

/**
 * 物品记录ListView适配器
 * 
 */
public class ListViewHaomaosAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private List<AppItemLog> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	static class ListItemView { // 自定义控件集合
		public TextView type;
		public TextView date;
		public TextView score;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */

	public ListViewHaomaosAdapter(Context context, List<AppItemLog> data,
			int resource) {
		this.context = context;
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

		// 自定义视图
		ListItemView listItemView = null;

		// Only a newly inflated row looks up its child views; a recycled row already carries them
		// in its tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取布局文件的视图
			listItemView.type = (TextView) convertView
					.findViewById(R.id.score_list_type);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.score_list_date);
			listItemView.score = (TextView) convertView
					.findViewById(R.id.score_list_score);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字
		AppItemLog obj = listItems.get(position);
		// The type is stored as a key; AppItemLog.getValueBykey turns it into display text.
		listItemView.type.setText(AppItemLog.getValueBykey(obj.getType()));
		listItemView.date.setText(obj.getCreateTime());
		// Appending an empty string turns the score into a string, so setText shows it as text.
		listItemView.score.setText(obj.getTotalScore()+"");
		return convertView;
	}

}
