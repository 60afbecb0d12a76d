/*
 * Binds AppItemInfo shop items to grid cells inflated from a layout resource, showing each item's
 * name, its price with a currency label, and an image. Cells are recycled: a ListItemView holder
 * is stored as the view's tag on first inflation, so later calls only rebind text and image.
 * Images are loaded through one BitmapManager, which is built from a default drawable. Rows with
 * no image address get that same drawable set directly.
 */
package dna.bfo_app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.bean.AppItemInfo;
import dna.bfo_app.common.BitmapManager;
import dna.bfo_app.common.StringUtils;

import java.util.List;

/**
 * 商城GridView适配器
 * 
 */
public class GridViewShopCenterAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private List<AppItemInfo> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	private BitmapManager bmpManager;

	/**
	 * Caches the three child views of a cell so that a recycled cell skips findViewById.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView itemName;
		public TextView itemPrice;
		public ImageView itemImage;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */

	public GridViewShopCenterAdapter(Context context, List<AppItemInfo> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		// The decoded default image is handed to BitmapManager's constructor; getView also sets
		// the same drawable itself for items without an image address.
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.newslist_item_img_n));
	}

	/**
	 * The count follows the list passed to the constructor, which is kept by reference.
	 */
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

		// A null convertView means there is no cell to recycle. A new cell is inflated and its
		// child views are cached in a holder tag; otherwise the holder is read back from the tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取布局文件的视图
			listItemView.itemName = (TextView) convertView
					.findViewById(R.id.shopcenter_itemname);
			listItemView.itemPrice = (TextView) convertView
					.findViewById(R.id.shopcenter_itemprice);
			listItemView.itemImage = (ImageView) convertView
					.findViewById(R.id.shopcenter_itemimage);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		AppItemInfo item = listItems.get(position);
		listItemView.itemName.setText(item.getItemName());
		// The price text is the unit price followed directly by the label that
		// getCurrencyTypeByKey returns for the item's currency type key, with no separator between
		// them.
		listItemView.itemPrice.setText(item.getUnitPrice()
				+ AppItemInfo.getCurrencyTypeByKey(item.getCurrencyType()));

		// The item is attached to the image view, so code that holds only the view can get its
		// item back.
		listItemView.itemImage.setTag(item);

		// No load is started for an empty image address; a recycled row then shows the default
		// image instead of the one it showed before.
		if (!StringUtils.isEmpty(item.getImageUrl1())) {
			bmpManager.loadBitmap(item.getImageUrl1(), listItemView.itemImage);
		} else {
			listItemView.itemImage.setImageResource(R.drawable.newslist_item_img_n);
		}

		return convertView;
	}

}
