/*
 * Shows points-exchange items one row each, with stock text, price, an optional quantity stepper
 * and a buy button. getView inflates a fresh row on every call rather than reusing convertView,
 * and attaches new listeners to it. Buying asks for confirmation in a UIDialog when AppContext
 * reports a login, and otherwise shows the login dialog. On confirm, buyItem sends a SHOPBUY
 * request on a background thread, and a Handler turns the reply into a toast or a login prompt.
 * Any exception during binding is printed, and whatever convertView holds at that point is
 * returned.
 */
package dna.bfo_app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import dna.bfo_app.R;
import dna.bfo_app.bean.AppItemInfo;
import dna.bfo_app.bean.ResultData;
import dna.bfo_app.bean.ResultDataType;
import dna.bfo_app.common.BitmapManager;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.common.UIDialog;
import dna.bfo_app.common.UIHelper;
import dna.bfo_app.main.AppContext;
import dna.bfo_app.main.AppException;

import java.util.HashMap;
import java.util.List;

/**
 * 积分兑换ListView适配器
 * 
 */
public class ListViewConversionAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private List<AppItemInfo> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	private BitmapManager bmpManager;

	/**
	 * Holds one row's child views. It is not stored as a tag here, because rows are rebuilt on
	 * every getView call.
	 */
	static class ListItemView { // 自定义控件集合
		private ImageView image;
		private TextView kc;
		private TextView name;
		private TextView total;
		private ImageButton btnBuy;
		private ImageView btnAdd;
		private ImageView btnMin;
		private EditText count;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */

	public ListViewConversionAdapter(Context context, List<AppItemInfo> data,
			int resource) {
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
		final ListItemView listItemView;

		try {

			// Inflating on every call means no listener, watcher or count text from a previous row
			// carries over into this one.
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取布局文件的视图
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.conversion_item_img);
			listItemView.kc = (TextView) convertView
					.findViewById(R.id.conversion_item_kc);
			listItemView.name = (TextView) convertView
					.findViewById(R.id.conversion_item_title);
			listItemView.total = (TextView) convertView
					.findViewById(R.id.conversion_item_total);
			listItemView.btnMin = (ImageView) convertView
					.findViewById(R.id.conversion_item_mincount);
			listItemView.btnAdd = (ImageView) convertView
					.findViewById(R.id.conversion_item_addcount);
			listItemView.count = (EditText) convertView
					.findViewById(R.id.conversion_item_count);
			listItemView.btnBuy = (ImageButton) convertView
					.findViewById(R.id.conversion_item_buy);

			// 设置文字和图片
			final AppItemInfo obj = listItems.get(position);
			bmpManager.loadBitmap(obj.getImageUrl1(), listItemView.image);

			// This first text is always replaced by the branch below. A stock of 0 shows 暂无库存. A
			// stock below 500 other than -1 shows the number, e.g. 37 gives 库存:37. Both -1 and 500
			// or more show 库存充足.
			listItemView.kc.setText("剩余" + obj.getQuantity());
			if (obj.getQuantity() == 0)
				listItemView.kc.setText("暂无库存");
			else
				listItemView.kc
						.setText((obj.getQuantity() < 500 && obj.getQuantity() != -1) ? ("库存:" + obj
								.getQuantity()) : "库存充足");

			listItemView.name.setText(obj.getItemName());
			listItemView.total.setText(obj.getUnitPrice().toString());
			// Only items with isBatch equal to 1 get the minus and plus buttons and an editable
			// count; other items hide them and always buy one unit.
			if (obj.getIsBatch() == 1) {
				listItemView.btnMin.setVisibility(View.VISIBLE);
				listItemView.btnAdd.setVisibility(View.VISIBLE);
				listItemView.count.setVisibility(View.VISIBLE);
				listItemView.count.setEnabled(true);
				listItemView.count.setFocusableInTouchMode(true);

				// Each edit moves the cursor to the end and recomputes the total as unit price
				// times typed count, both parsed by StringUtils.toInt; for a price of 20 and a
				// count of 3 the total reads 60. setText calls from the buttons below also fire
				// this watcher.
				listItemView.count.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						Spannable spanText = (Spannable) s;
						Selection.setSelection(spanText, s.length());

						if (s != null) {
							listItemView.total.setText(""
									+ (StringUtils.toInt(obj.getUnitPrice()) * StringUtils
											.toInt(s)));
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}

				});
				// When the parsed count is above 1, minus lowers it by one and recomputes the
				// total, e.g. 3 becomes 2 and the total becomes 2 × price. Otherwise the count is
				// reset to 1 and the total to one unit price.
				listItemView.btnMin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listItemView.count.getText() != null
								&& StringUtils
										.toInt(listItemView.count.getText()
												.toString().trim(), 1) > 1) {
							listItemView.count
									.setText((StringUtils.toInt(
											listItemView.count.getText()
													.toString().trim(), 1) - 1)
											+ "");
							listItemView.total.setText(""
									+ (StringUtils.toInt(obj.getUnitPrice()) * StringUtils
											.toInt(listItemView.count.getText()
													.toString())));
						} else {
							listItemView.count.setText("1");
							listItemView.total.setText(""
									+ StringUtils.toInt(obj.getUnitPrice()));
						}
					}

				});

				// Plus raises the parsed count by one and recomputes the total, e.g. 2 becomes 3
				// and the total becomes 3 × price. The same total is also computed by the watcher
				// when setText fires it.
				listItemView.btnAdd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listItemView.count.getText() != null) {
							listItemView.count.setText((StringUtils.toInt(
									listItemView.count.getText().toString()
											.trim(), 1) + 1)
									+ "");
							listItemView.total.setText(""
									+ (StringUtils.toInt(obj.getUnitPrice()) * StringUtils
											.toInt(listItemView.count.getText()
													.toString())));
						} else {
							listItemView.count.setText("1");
							listItemView.total.setText(""
									+ StringUtils.toInt(obj.getUnitPrice()));
						}
					}
				});

			} else {
				listItemView.btnMin.setVisibility(View.GONE);
				listItemView.btnAdd.setVisibility(View.GONE);
				listItemView.count.setVisibility(View.GONE);
				listItemView.count.setFocusable(false);
				listItemView.count.setEnabled(false);
			}

			// The login check casts the application context to AppContext, so the app must run
			// with that Application class.
			listItemView.btnBuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (((AppContext) v.getContext().getApplicationContext())
							.isLogin()) {
						UIDialog.Builder customBuilder = new UIDialog.Builder(v
								.getContext());
						UIDialog.Builder builder = customBuilder
								.setTitle("");
						// Amount is the typed count for batch items and 1 otherwise. The message
						// quotes amount × unit price as the points cost, e.g. 3 items at 20 points
						// give 60.
						int unitPrice = StringUtils.toInt(obj.getUnitPrice());
						int amount = StringUtils.toInt(obj.getIsBatch() == 1 ? listItemView.count
								.getText().toString() : "1");
						builder.setMessage(
								"确定花" + (amount * unitPrice)
										+ "积分兑换"
										+ (obj.getIsBatch() == 1 ? listItemView.count
												.getText().toString() : "1")
										+ "个"
										+ listItemView.name.getText()
												.toString() + "吗？")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											// The negative button only closes the dialog; nothing
											// is sent.
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The server gets the amount that the message
												// names: 1 for non-batch items.
												buyItem(obj.getId(), amount, v
														.getContext(),
														(AppContext) v
																.getContext()
																.getApplicationContext());
												dialog.dismiss();
											}
										});

						customBuilder.create().show();
					} else {
						// A user who is not logged in gets the login dialog and no confirmation.
						UIHelper.showLoginDialog(v.getContext());
					}
				}
			});

			return convertView;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Starts a purchase of count units of item id. currentContext receives the result messages,
	 * and ac performs the request.
	 */
	private void buyItem(final int id, final int count,
			final Context currentContext, final AppContext ac) {

		// Each purchase has its own handler, so its reply goes to its own context.
		final Handler buyHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A message with what 1 carries the ResultData. Success toasts a confirmation, the
				// unlogged return code opens the login dialog, and any other failure toasts the
				// server's message. A message with what -1 carries the AppException, which shows
				// its own toast.
				if (msg.what == 1 && msg.obj != null) {
					ResultData buyret = (ResultData) msg.obj;
					if (buyret.getIsSuccess()) {
						UIHelper.ToastMessage(currentContext, "兑换成功，道具请登录游戏领取");
					} else if(buyret.getReturnCode() == ResultDataType.RETURNCODE_UNLOGIN){
						UIHelper.showLoginDialog(currentContext);
					}else
						UIHelper.ToastMessage(currentContext, buyret.getMessage());
				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(currentContext);
				}
			}
		};

		// The request runs off the UI thread. The handler was created with the no-argument Handler
		// constructor, so it is bound to the looper of the thread that called buyItem, and its UI
		// updates run there.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The request parameters are the item id, the quantity and a fixed type of 3.
					HashMap<String, Object> parameters = new HashMap<String, Object>() {
						{
							put("id", id);
							put("quantity", count);
							put("type", 3);
						}
					};
					ResultData retData = ac.getResultData("SHOPBUY", true,
							parameters);
					msg.what = 1;
					msg.obj = retData;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The message is sent after either the success or the AppException branch, so the
				// handler hears from each purchase that reaches this point.
				buyHandler.sendMessage(msg);
			}
		}.start();
	}
}
