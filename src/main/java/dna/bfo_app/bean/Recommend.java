/*
 * Represents one recommended link, a title and a URL, with its id kept in the Entity base, and
 * parses a JSON reply whose ReturnObject is an array of such links. parse fills a ResultData from
 * the envelope keys. On success it maps each array element into a Recommend and stores the
 * resulting List<Recommend> as the ReturnObject. The stream is closed on every path, and parse
 * errors come back as AppException.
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

public class Recommend extends Entity {
	public String title;
	public String url;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * 解析JSON
	 * @param inputStream
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static ResultData parse(InputStream inputStream) throws IOException,
			AppException
	{
		
		ResultData resultData = new ResultData();
		List<Recommend> list = new ArrayList<Recommend>();
		try
		{
			String str = InputStreamUtils.InputStreamTOString(inputStream);
			JSONObject jsonObj = new JSONObject(str);
			resultData.setIsSuccess(jsonObj.getBoolean("IsSuccess"));
			resultData.setMessage(jsonObj.getString("Message"));
			resultData.setReturnCode(jsonObj.getInt("ReturnCode"));

			// Unlike the News parsers, a failed reply leaves ReturnObject unset here, so
			// getReturnObject() returns null.
			if (!resultData.getIsSuccess())
			{
				
				return resultData;
			}
			JSONArray rets = jsonObj.getJSONArray("ReturnObject");

			// 反序列化
			for (int i = 0; i < rets.length(); i++)
			{
				JSONObject ret = (JSONObject) rets.opt(i);
				Recommend rec = new Recommend();
				// The NewsId key, not Id, becomes the Entity id, and OutLink becomes url; a key
				// that is absent or null skips its setter.
				if (!ret.isNull("NewsId"))
					rec.setId(ret.getInt("NewsId"));
				if (!ret.isNull("Title"))
					rec.setTitle(ret.getString("Title"));
				if (!ret.isNull("OutLink"))
					rec.setUrl(ret.getString("OutLink"));
				list.add(rec);
			}
			// The list keeps the array order and is empty, not null, when the array has no
			// elements.
			resultData.setReturnObject(list);
			return resultData;
		} catch (Exception e)
		{
			throw AppException.xml(e);
		} finally
		{
			inputStream.close();
		}
	}
	
}
