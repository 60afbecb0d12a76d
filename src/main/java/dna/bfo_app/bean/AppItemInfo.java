/*
 * Holds one item record and builds it from a JSON service reply. parse reads the whole stream into
 * a string and copies the reply's IsSuccess, Message and ReturnCode into a ResultData. On success
 * it copies each non-null field of ReturnObject into a new AppItemInfo through its setters; on
 * failure it stores the ReturnObject string instead. getCurrencyTypeByKey is a standalone lookup
 * from a currency code to a fixed label. AppItemInfoList repeats the same field mapping for array
 * replies, so a field added here must also be added there.
 */
package dna.bfo_app.bean;

import dna.bfo_app.common.InputStreamUtils;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.main.AppException;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Every field keeps its Java default, 0 or null, until a setter runs. So after parse, any field
 * the reply omits or sends as JSON null is still 0 or null.
 */
public class AppItemInfo extends Entity {	

	private int type; //所属分类ID
	private String itemSn; //条码
	private String itemName; //名称
	private int itemType; //功能道具类型
	private int itemPercent; //道具品质
	private int itemNum; //装备编号
	private int validDays; //有效时间
	private String imageUrl1; //图标1
	private String imageUrl2; //图标2
	private String imageUrl3; //图标3
	private int dayMax; //每日次数
	private int quantity; //数量
	/**
	 * Kept as a String, and parse stores the output of StringUtils.toIntString rather than the raw
	 * JSON text.
	 */
	private String unitPrice; //单价
	private int currencyType; //货币类型
	private String beginTime; //上架时间
	private String endTime;  //下架时间
	private String description; //道具描述
	private String creator;
	private String createTime;
	private String modifier;
	private String modifiyTime;
	private int isBatch; //批量开通
	private int isShow; //是否显示
	

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}	

	public String getItemSn() {
		return itemSn;
	}

	public void setItemSn(String itemSn) {
		this.itemSn = itemSn;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getItemPercent() {
		return itemPercent;
	}

	public void setItemPercent(int itemPercent) {
		this.itemPercent = itemPercent;
	}

	public int getItemNum() {
		return itemNum;
	}

	public void setItemNum(int itemNum) {
		this.itemNum = itemNum;
	}

	public int getValidDays() {
		return validDays;
	}

	public void setValidDays(int validDays) {
		this.validDays = validDays;
	}

	public String getImageUrl1() {
		return imageUrl1;
	}

	public void setImageUrl1(String imageUrl1) {
		this.imageUrl1 = imageUrl1;
	}

	public String getImageUrl2() {
		return imageUrl2;
	}

	public void setImageUrl2(String imageUrl2) {
		this.imageUrl2 = imageUrl2;
	}

	public String getImageUrl3() {
		return imageUrl3;
	}

	public void setImageUrl3(String imageUrl3) {
		this.imageUrl3 = imageUrl3;
	}

	public int getDayMax() {
		return dayMax;
	}

	public void setDayMax(int dayMax) {
		this.dayMax = dayMax;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public int getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(int currencyType) {
		this.currencyType = currencyType;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}
	
	public String getModifiyTime() {
		return modifiyTime;
	}

	public void setModifiyTime(String modifiyTime) {
		this.modifiyTime = modifiyTime;
	}

	public int getIsBatch() {
		return isBatch;
	}

	public void setIsBatch(int isBatch) {
		this.isBatch = isBatch;
	} 

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}
	
	/**
	 * 根据键获取货币类型对象的内容(前台)
	 */
	public static String getCurrencyTypeByKey(int key){
		// Starts empty, so any key other than 1, 2 or 3 returns an empty string rather than null.
		// For example, key 2 returns the second label and key 0 or 4 returns "".
		String value = "";

		switch(key){
		case(1):
			value = "点券";
			break;
		case(2):
			value = "豪毛";
			break;
		case(3):
			value = "积分";
			break;
		default:
			break;
		}
		
		return value;
	}

	/**
	 * Consumes the stream and closes it in finally. Callers must check getIsSuccess before casting
	 * getReturnObject, because it holds an AppItemInfo only on success and a String otherwise.
	 */
	public static ResultData parse(InputStream inputStream) throws IOException, AppException 
	{
		ResultData data = new ResultData();
		try {
			// The whole body is read into memory before parsing. Malformed JSON makes the
			// JSONObject constructor throw, and the catch below turns that into an AppException.
			String str = InputStreamUtils.InputStreamTOString(inputStream);
			JSONObject jsonObj = new JSONObject(str);
			
			// These three keys are mandatory: getBoolean, getString and getInt throw if a key is
			// absent. A reply missing any of them fails the whole parse instead of yielding
			// defaults.
			data.setIsSuccess(jsonObj.getBoolean("IsSuccess"));
			data.setMessage(jsonObj.getString("Message"));
			data.setReturnCode(jsonObj.getInt("ReturnCode"));
			
			if(data.getIsSuccess())
			{
				// On success ReturnObject must be a JSON object; a missing or non-object value
				// throws and is wrapped like any other parse error.
				JSONObject ret = jsonObj.getJSONObject("ReturnObject");
				AppItemInfo entity = new AppItemInfo();
	
				// isNull is true both for an absent key and for an explicit JSON null, so each
				// optional field is skipped in either case. Id goes through the setter inherited
				// from Entity.
				if (!ret.isNull("Id")) {
					entity.setId(ret.getInt("Id"));
				}
	
				if (!ret.isNull("Type")) {
					entity.setType(ret.getInt("Type"));
				}
	
				if (!ret.isNull("ItemSn")) {
					entity.setItemSn(ret.getString("ItemSn"));
				}
	
				if (!ret.isNull("ItemName")) {
					entity.setItemName(ret.getString("ItemName"));
				}
	
				if (!ret.isNull("ItemType")) {
					entity.setItemType(ret.getInt("ItemType"));
				}
	
				if (!ret.isNull("ItemPercent")) {
					entity.setItemPercent(ret.getInt("ItemPercent"));
				}
	
				if (!ret.isNull("ItemNum")) {
					entity.setItemNum(ret.getInt("ItemNum"));
				}
	
				if (!ret.isNull("ValidDays")) {
					entity.setValidDays(ret.getInt("ValidDays"));
				}
	
				if (!ret.isNull("ImageUrl1")) {
					entity.setImageUrl1(ret.getString("ImageUrl1"));
				}
	
				if (!ret.isNull("ImageUrl2")) {
					entity.setImageUrl2(ret.getString("ImageUrl2"));
				}
	
				if (!ret.isNull("ImageUrl3")) {
					entity.setImageUrl3(ret.getString("ImageUrl3"));
				}
	
				if (!ret.isNull("DayMax")) {
					entity.setDayMax(ret.getInt("DayMax"));
				}
	
				if (!ret.isNull("Quantity")) {
					entity.setQuantity(ret.getInt("Quantity"));
				}
	
				if (!ret.isNull("UnitPrice")) {
					// The price is read as text and passed through StringUtils.toIntString before
					// storing. AppItemInfoList does the same, so the two must change together.
					String up = ret.getString("UnitPrice");
					entity.setUnitPrice(StringUtils.toIntString(up));
				}
	
				if (!ret.isNull("CurrencyType")) {
					entity.setCurrencyType(ret.getInt("CurrencyType"));
				}
	
				if (!ret.isNull("BeginTime")) {
					entity.setBeginTime(ret.getString("BeginTime"));
				}
	
				if (!ret.isNull("EndTime")) {
					entity.setEndTime(ret.getString("EndTime"));
				}
				
				if (!ret.isNull("Description")) {
					entity.setDescription(ret.getString("Description"));
				}
	
				if (!ret.isNull("Creator")) {
					entity.setCreator(ret.getString("Creator"));
				}
				
				if (!ret.isNull("CreateTime")) {
					entity.setCreateTime(ret.getString("CreateTime"));
				}
	
				if (!ret.isNull("Modifier")) {
					entity.setModifier(ret.getString("Modifier"));
				}
				
				// The JSON key is ModifyTime, while the field and setter are spelled modifiyTime;
				// a search for one spelling will not find the other.
				if (!ret.isNull("ModifyTime")) {
					entity.setModifiyTime(ret.getString("ModifyTime"));
				}
				
				if (!ret.isNull("IsBatch")) {
					entity.setIsBatch(ret.getInt("IsBatch")); 			
				}
				
				if (!ret.isNull("IsShow")) {
					entity.setIsShow(ret.getInt("IsShow"));
				}	
				
				data.setReturnObject(entity);
			}
			else
			{
				// On failure ReturnObject is read as a string and stored as is. Since getString
				// throws on an absent key, a failed reply must still carry ReturnObject or parsing
				// itself fails.
				data.setReturnObject(jsonObj.getString("ReturnObject"));
			}
		} 
		catch (Exception e) {
			// Every exception from reading or parsing is rethrown as AppException.xml, including
			// JSON errors, missing keys and IOException from the read.
			throw AppException.xml(e);
		} 
		finally {
			// Runs on success and failure alike. If close itself throws, that IOException replaces
			// any AppException already thrown above.
			inputStream.close();
		}		
		
		return data;
	}	

}
