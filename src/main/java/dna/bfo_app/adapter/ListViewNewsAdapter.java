/*
 * Renders News rows: a title prefixed by the bracketed category name, a friendly publish time,
 * read and share counts or an out-link marker, and an optional image. Rows are recycled through a
 * ListItemView holder kept as the view's tag. Each call therefore sets the optional views to
 * visible or gone, so a recycled row does not keep the previous news's state. The image view
 * carries its News as a tag, which imgClickListener reads to open that news through
 * UIHelper.showNewsRedirect. Four category ids get a colored prefix through Html.fromHtml; all
 * others get plain text.
 */
package dna.bfo_app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.bean.News;
import dna.bfo_app.common.BitmapManager;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.common.UIHelper;

import java.util.List;

/**
 * 新闻ListView适配器
 * 
 */
public class ListViewNewsAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<News> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	private BitmapManager bmpManager;

	static class ListItemView { // 自定义控件集合
		public TextView title;
		public ImageView read;
		public TextView count;
		public TextView date;
		public TextView outLink;
		public ImageView flag;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */

	public ListViewNewsAdapter(Context context, List<News> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.newslist_item_img_n));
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

		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取布局文件的视图
			listItemView.title = (TextView) convertView
					.findViewById(R.id.news_list_title);
			listItemView.read = (ImageView) convertView
					.findViewById(R.id.news_list_icon);
			listItemView.count = (TextView) convertView
					.findViewById(R.id.news_list_count);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.news_list_date);
			listItemView.flag = (ImageView) convertView
					.findViewById(R.id.news_list_image);
			listItemView.outLink = (TextView) convertView
					.findViewById(R.id.news_list_outlink);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		News news = listItems.get(position);
		// An empty image path hides the image. Otherwise the image is loaded, and the click
		// listener and News tag are set so that imgClickListener can find this news.
		if (!StringUtils.isEmpty(news.getHomeImagePath())) {
			bmpManager.loadBitmap(news.getHomeImagePath(), listItemView.flag);
			listItemView.flag.setOnClickListener(imgClickListener);
			listItemView.flag.setTag(news);
			listItemView.flag.setVisibility(View.VISIBLE);
		} else {
			listItemView.flag.setVisibility(View.GONE);
		}
		// Category 748 gets a #d90000 prefix, 745 gets #c000dd, 746 gets #0048aa and 747 gets
		// #199800. In these four cases the title itself also passes through Html.fromHtml, so any
		// tags in it are read as markup.
		if (news.getCategoryId() == 748) {
			listItemView.title.setText(Html.fromHtml("<font color='#d90000'>【"
					+ news.getCategoryName() + "】</font>" + news.getTitle()));
		} else if (news.getCategoryId() == 745) {
			listItemView.title.setText(Html.fromHtml("<font color='#c000dd'>【"
					+ news.getCategoryName() + "】</font>" + news.getTitle()));
		} else if (news.getCategoryId() == 746) {
			listItemView.title.setText(Html.fromHtml("<font color='#0048aa'>【"
					+ news.getCategoryName() + "】</font>" + news.getTitle()));
		} else if (news.getCategoryId() == 747) {
			listItemView.title.setText(Html.fromHtml("<font color='#199800'>【"
					+ news.getCategoryName() + "】</font>" + news.getTitle()));
		} else {
			listItemView.title.setText("【" + news.getCategoryName() + "】"
					+ news.getTitle());
		}
		listItemView.title.setTag(news);// 设置隐藏数据
		listItemView.date.setText(StringUtils.friendly_time(news
				.getPublishDate()));
		// Read and share counts, e.g. 12阅|3分享, show only for news with an empty out-link. The
		// out-link marker below shows under the opposite test, so each row shows exactly one of
		// the two.
		if (StringUtils.isEmpty(news.getOutLink())) {
			listItemView.read.setVisibility(View.VISIBLE);
			listItemView.count.setVisibility(View.VISIBLE);
			listItemView.count.setText(news.getReadCount() + "阅|"
					+ news.getShareCount() + "分享");
		} else {
			listItemView.read.setVisibility(View.GONE);
			listItemView.count.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(news.getOutLink())) {
			listItemView.outLink.setVisibility(View.VISIBLE);
		} else {
			listItemView.outLink.setVisibility(View.GONE);
		}

		// News published today is drawn in rgb(135,166,1) and all other news in black. Font colors
		// from Html.fromHtml still take precedence on the category prefix.
		if (StringUtils.isToday(news.getPublishDate())) {
			listItemView.title.setTextColor(Color.rgb(135, 166, 1));
		} else {
			listItemView.title.setTextColor(Color.BLACK);
		}

		return convertView;
	}

	/**
	 * Every image view shares this one listener, which depends on the News tag that getView sets
	 * on the view.
	 */
	private View.OnClickListener imgClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			News news = (News) v.getTag();
			UIHelper.showNewsRedirect(v.getContext(), news);
		}
	};
}
