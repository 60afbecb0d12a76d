/*
 * Turns a JSON update-check response from a stream into a ResultData carrying an Update with
 * version number, name, download address and change log. parse copies the status fields first and
 * builds an Update only when IsSuccess is true, otherwise passing the ReturnObject text through;
 * errors become an AppException and the stream is closed on every path.
 */
package dna.bfo_app.bean;

import dna.bfo_app.common.InputStreamUtils;
import dna.bfo_app.main.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONObject;

/** 
* @类名: Update 
* @描述: 版本更新实体类
*/ 
public class Update implements Serializable {

	public static final String UTF8 = "UTF-8";
	public static final String NODE_ROOT = "bfo";

	/**
	 * Stays 0 when VersionCode is missing or JSON null; the string fields likewise stay null.
	 */
	private int versionCode;//版本更新号
	private String versionName;//版本更新名
	private String downloadUrl;//版本更新下载地址
	private String updateLog;//版本更新log

	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getUpdateLog() {
		return updateLog;
	}
	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	/** 
	* @描述: json解析 
	* @参数：@param inputStream
	* @参数：@return 
	* @返回值：ResultData 
	*/ 
	public static ResultData parse(InputStream inputStream) throws IOException,
			AppException {
		ResultData data = new ResultData();
		try {

			String str = InputStreamUtils.InputStreamTOString(inputStream);

			JSONObject jsonObj = new JSONObject(str);
			// These getters throw on a missing key, so the three status fields are required,
			// unlike the entity fields below.
			data.setIsSuccess(jsonObj.getBoolean("IsSuccess"));
			data.setMessage(jsonObj.getString("Message"));
			data.setReturnCode(jsonObj.getInt("ReturnCode"));
			if (!data.getIsSuccess()) {
				data.setReturnObject(jsonObj.getString("ReturnObject"));
				return data;
			}

			// Only the first element is read; an empty array makes opt return null, so the isNull
			// call below fails and is wrapped like other errors.
			JSONObject ret = (JSONObject) jsonObj.getJSONArray("ReturnObject")
					.opt(0);
			Update entity = new Update();
			if (!ret.isNull("VersionCode")) {
				entity.setVersionCode(ret.getInt("VersionCode"));
			}
			if (!ret.isNull("VersionName")) {
				entity.setVersionName(ret.getString("VersionName"));
			}
			if (!ret.isNull("DownloadUrl")) {
				entity.setDownloadUrl(ret.getString("DownloadUrl"));
			}
			if (!ret.isNull("UpdateLog")) {
				entity.setUpdateLog(ret.getString("UpdateLog"));
			}

			data.setReturnObject(entity);
		} catch (Exception e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}

		return data;
	}
}
