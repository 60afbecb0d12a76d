/*
 * Parses a JSON reply whose ReturnObject is an array of item records into a list of AppItemInfo
 * objects. parse copies the top-level IsSuccess, Message and ReturnCode into a ResultData. On
 * success it builds one AppItemInfo per array element, using the same field mapping as
 * AppItemInfo.parse, and adds each to a new AppItemInfoList that becomes the return object. On
 * failure the return object is the reply's ReturnObject string.
 */
package dna.bfo_app.bean;

import dna.bfo_app.common.InputStreamUtils;
import dna.bfo_app.common.StringUtils;
import dna.bfo_app.main.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppItemInfoList extends Entity {	

	/**
	 * Initialised here and never reassigned, so getItemList cannot return null. parse fills it
	 * through the getter, and callers receive this same mutable list.
	 */
	private List<AppItemInfo> itemList = new ArrayList<AppItemInfo>();	

	public List<AppItemInfo> getItemList() {
		return itemList;
	}

	/**
	 * Callers must check getIsSuccess before casting getReturnObject, since it holds an
	 * AppItemInfoList only on success. The stream is closed in finally whatever happens.
	 */
	public static ResultData parse(InputStream inputStream) throws IOException, AppException 
	{	
		ResultData data = new ResultData();
		try {
			String str = InputStreamUtils.InputStreamTOString(inputStream);
			JSONObject jsonObj = new JSONObject(str);
			
			data.setIsSuccess(jsonObj.getBoolean("IsSuccess"));
			data.setMessage(jsonObj.getString("Message"));
			data.setReturnCode(jsonObj.getInt("ReturnCode"));
			
			if(data.getIsSuccess())
			{
				AppItemInfoList retObj = new AppItemInfoList();
				// An empty array still counts as success and yields an empty list. A missing or
				// non-array ReturnObject throws and is wrapped as AppException.
				JSONArray rets = jsonObj.getJSONArray("ReturnObject");
				
				for(int i=0;i<rets.length();i++)
				{
					// opt returns the raw element. An element that is not a JSON object, such as a
					// JSON null, fails the cast with ClassCastException; the catch turns that into
					// AppException and discards items already parsed.
					JSONObject ret = (JSONObject)rets.opt(i);
					AppItemInfo entity = new AppItemInfo();
					
					// Absent or null keys are skipped, leaving 0 or null in the entity. This block
					// mirrors AppItemInfo.parse field for field, including the toIntString call on
					// UnitPrice and the ModifyTime key.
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
					
					if (!ret.isNull("ModifyTime")) {
						entity.setModifiyTime(ret.getString("ModifyTime"));
					}
					
					if (!ret.isNull("IsBatch")) {
						entity.setIsBatch(ret.getInt("IsBatch")); 
					}
		
					if (!ret.isNull("IsShow")) {
						entity.setIsShow(ret.getInt("IsShow")); 			
					}
					
					// Items are appended in array order, so list index i matches array index i.
					retObj.getItemList().add(entity);
				}
				
				data.setReturnObject(retObj);
			}
			else
			{
				data.setReturnObject(jsonObj.getString("ReturnObject"));
			}
		}  
		catch (Exception e) {
			// Any failure, including a bad element partway through the array, drops the partial
			// list and surfaces only as AppException.xml.
			throw AppException.xml(e);
		} 
		finally {
			inputStream.close();
		}		
		
		return data;
	}

}
