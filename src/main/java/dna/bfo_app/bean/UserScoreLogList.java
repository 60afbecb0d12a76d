/*
 * Parses a JSON response from a stream into a ResultData whose return object is a
 * UserScoreLogList, with one UserScoreLog per element of the ReturnObject array. The status fields
 * IsSuccess, Message and ReturnCode are read first; when IsSuccess is false the ReturnObject text
 * is returned instead of a list. Any parsing error becomes an AppException, and the stream is
 * closed on every path, including the early return.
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

public class UserScoreLogList extends Entity {

	/**
	 * Starts empty so parse can add to it through the getter; an empty ReturnObject array leaves
	 * it empty and still succeeds.
	 */
	private List<UserScoreLog> logList = new ArrayList<UserScoreLog>();

	public List<UserScoreLog> getLogList() {
		return logList;
	}

	public static ResultData parse(InputStream inputStream) throws IOException, AppException {
		ResultData data = new ResultData();
		UserScoreLogList retObj = new UserScoreLogList();
		try {

			String str = InputStreamUtils.InputStreamTOString(inputStream);

			JSONObject jsonObj = new JSONObject(str);
			data.setIsSuccess(jsonObj.getBoolean("IsSuccess"));
			data.setMessage(jsonObj.getString("Message"));
			data.setReturnCode(jsonObj.getInt("ReturnCode"));
			if (!data.getIsSuccess()) {
				data.setReturnObject(jsonObj.getString("ReturnObject"));
				return data;
			}

			JSONArray rets = jsonObj.getJSONArray("ReturnObject");
			// Every element is kept in array order; an element that is not a JSON object fails the
			// cast and aborts the whole parse with an AppException.
			for (int i = 0; i < rets.length(); i++) {
				JSONObject ret = (JSONObject) rets.opt(i);
				UserScoreLog entity = new UserScoreLog();
				// Each key is optional: a missing or JSON null value skips the setter and leaves
				// that field at its default.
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
				if (!ret.isNull("Comment")) {
					entity.setComment(ret.getString("Comment"));
				}
				if (!ret.isNull("IP")) {
					entity.setIp(ret.getString("IP"));
				}
				retObj.getLogList().add(entity);
			}

			data.setReturnObject(retObj);
		} catch (Exception e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}

		return data;
	}
}
