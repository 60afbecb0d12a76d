/*
 * Member profile bean holding the character name, area name, three balances and last login time,
 * plus a parser that turns a server JSON response into a ResultData. parse reads the whole stream
 * as UTF-8 and copies the IsSuccess, Message and ReturnCode envelope fields. Only on success does
 * it build a UserInfo from the ReturnObject object and attach it as the return object.
 */
package dna.bfo_app.bean;

import dna.bfo_app.common.InputStreamUtils;
import dna.bfo_app.main.AppException;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 会员信息实体类
 */
public class UserInfo extends Entity {

	private String characterName; //角色名
	private String areaName; //大区名称
	private int currentHaomao; //当前豪毛
	private int currentDq; //当前点券
	private int currentScore; //当前积分
	private String lastLoginTime; //最后登录时间

	public String getCharacterName() {
		return characterName;
	}

	public void setCharacterName(String characterName) {
		this.characterName = characterName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getCurrentHaomao() {
		return currentHaomao;
	}

	public void setCurrentHaomao(int currentHaomao) {
		this.currentHaomao = currentHaomao;
	}

	public int getCurrentDq() {
		return currentDq;
	}

	public void setCurrentDq(int currentDq) {
		this.currentDq = currentDq;
	}

	public int getCurrentScore() {
		return currentScore;
	}

	public void setCurrentScore(int currentScore) {
		this.currentScore = currentScore;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public static ResultData parse(InputStream inputStream) throws IOException, AppException {
		ResultData data = new ResultData();
		try {
			String str = InputStreamUtils.InputStreamTOString(inputStream);
			JSONObject jsonObj = new JSONObject(str);
			data.setIsSuccess(jsonObj.getBoolean("IsSuccess"));
			data.setMessage(jsonObj.getString("Message"));
			data.setReturnCode(jsonObj.getInt("ReturnCode"));
			// On failure, ReturnObject is read as a string rather than an object, and the data is
			// returned without a UserInfo.
			if (!data.getIsSuccess()) {
				data.setReturnObject(jsonObj.getString("ReturnObject"));
				return data;
			}
			JSONObject ret = jsonObj.getJSONObject("ReturnObject");
			UserInfo entity = new UserInfo();
			// isNull is true both for a missing key and for a JSON null, so absent fields keep
			// their defaults of null or 0.
			if (!ret.isNull("Id")) {
				entity.setId(ret.getInt("Id"));
			}
			if (!ret.isNull("CharacterName")) {
				entity.setCharacterName(ret.getString("CharacterName"));
			}
			if (!ret.isNull("AreaName")) {
				entity.setAreaName(ret.getString("AreaName"));
			}
			if (!ret.isNull("CurrentHaomao")) {
				entity.setCurrentHaomao(ret.getInt("CurrentHaomao"));
			}
			if (!ret.isNull("CurrentDq")) {
				entity.setCurrentDq(ret.getInt("CurrentDq"));
			}
			if (!ret.isNull("CurrentScore")) {
				entity.setCurrentScore(ret.getInt("CurrentScore"));
			}
			if (!ret.isNull("LastLoginTime")) {
				entity.setLastLoginTime(ret.getString("LastLoginTime"));
			}
			data.setReturnObject(entity);
		} catch (Exception e) {
			// Any failure inside the try is reported as an XML-type AppException, including a read
			// error or a missing envelope key.
			throw AppException.xml(e);
		} finally {
			// The stream is closed here on every path, and an IOException from close is what the
			// declared throws clause lets out.
			inputStream.close();
		}
		return data;
	}
}
