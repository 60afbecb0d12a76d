/*
 * Parses a JSON reply whose ReturnObject is an array of item log records into AppItemLog objects
 * collected in an AppItemLogList. parse copies the reply's IsSuccess, Message and ReturnCode into
 * a ResultData. On success it maps each array element field by field and appends it in array
 * order; on failure it stores the ReturnObject string instead. Absent or null fields keep the
 * entity's defaults.
 */
package dna.bfo_app.bean;

import dna.bfo_app.common.InputStreamUtils;
import dna.bfo_app.main.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppItemLogList extends Entity {

	/**
	 * Never reassigned and with no setter, so the list is never null. parse appends through
	 * getLogList.
	 */
	private List<AppItemLog> logList = new ArrayList<AppItemLog>();

	public List<AppItemLog> getLogList() {
		return logList;
	}

	public static ResultData parse(InputStream inputStream) throws IOException, AppException {
		ResultData data = new ResultData();		
		// Created before the try but attached to the ResultData only on success; on failure it is
		// discarded unused.
		AppItemLogList retObj = new AppItemLogList();
		
		try {
			String str = InputStreamUtils.InputStreamTOString(inputStream);
			JSONObject jsonObj = new JSONObject(str);
			
			data.setIsSuccess(jsonObj.getBoolean("IsSuccess"));
			data.setMessage(jsonObj.getString("Message"));
			data.setReturnCode(jsonObj.getInt("ReturnCode"));
			
			if(data.getIsSuccess())
			{
				// An empty array yields success with an empty log list. A missing or non-array
				// value throws and is wrapped.
				JSONArray rets = jsonObj.getJSONArray("ReturnObject");
				
				for(int i=0;i<rets.length();i++)
				{
					// A non-object element, including JSON null, fails this cast and aborts the
					// whole parse through the catch below.
					JSONObject ret = (JSONObject)rets.opt(i);
					AppItemLog entity = new AppItemLog();
					
					if (!ret.isNull("Id")) {
						entity.setId(ret.getInt("Id"));
					}
					
					if (!ret.isNull("Account")) {
						entity.setAccount(ret.getString("Account"));
					}
					
					if (!ret.isNull("AreaId")) {
						entity.setAreaId(ret.getInt("AreaId"));
					}
					
					if (!ret.isNull("ServerId")) {
						entity.setServerId(ret.getInt("ServerId"));
					}
					
					if (!ret.isNull("CharacterId")) {
						entity.setCharacterId(ret.getInt("CharacterId"));
					}
					
					if (!ret.isNull("CharacterName")) {
						entity.setCharacterName(ret.getString("CharacterName"));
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
					
					if (!ret.isNull("Quantity")) {
						entity.setQuantity(ret.getInt("Quantity"));
					}
					
					if (!ret.isNull("CreateTime")) {
						entity.setCreateTime(ret.getString("CreateTime"));
					}
					
					if (!ret.isNull("UnitScore")) {
						entity.setUnitScore(ret.getInt("UnitScore"));
					}
					
					if (!ret.isNull("TotalScore")) {
						entity.setTotalScore(ret.getInt("TotalScore"));
					}
					
					// The JSON key is upper-case IP while the setter is setIp.
					if (!ret.isNull("IP")) {
						entity.setIp(ret.getString("IP"));
					}
					
					// The key here is ValidityDays, not the ValidDays used for item records.
					if (!ret.isNull("ValidityDays")) {
						entity.setValidityDays(ret.getInt("ValidityDays"));
					}
					
					if (!ret.isNull("ItemType")) {
						entity.setItemType(ret.getInt("ItemType"));
					}
					
					if (!ret.isNull("OrderId")) {
						entity.setOrderId(ret.getString("OrderId"));
					}
					
					if (!ret.isNull("Result")) {
						entity.setResult(ret.getString("Result"));
					}
					
					// This per-record Message is separate from the top-level Message already
					// stored in the ResultData.
					if (!ret.isNull("Message")) {
						entity.setMessage(ret.getString("Message"));
					}
					
					if (!ret.isNull("LogDes")) {
						entity.setLogDes(ret.getString("LogDes"));
					}
					
					if (!ret.isNull("State")) {
						entity.setState(ret.getInt("State"));
					}
					
					if (!ret.isNull("ModifyTime")) {
						entity.setModifyTime(ret.getString("ModifyTime"));
					}					
					
					retObj.getLogList().add(entity);
				}		
				
				data.setReturnObject(retObj);	
			}
			else
			{
				data.setReturnObject(jsonObj.getString("ReturnObject"));
			}
		}  
		catch (Exception e) {
			// All parse errors become AppException.xml. The finally block still closes the stream,
			// and an IOException from close replaces the AppException.
			throw AppException.xml(e);
		} 
		finally {
			inputStream.close();
		}		
		
		return data;
	}

}
