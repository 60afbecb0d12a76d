/*
 * Holds a list of News items and builds it from a JSON server reply whose ReturnObject is an
 * array. parse reads the stream to text and fills a ResultData from the IsSuccess, Message and
 * ReturnCode keys. On failure it stores the ReturnObject string and returns. On success each array
 * element becomes a News that holds only the list-level fields, added in array order to a NewsList
 * that becomes the ReturnObject. The stream is closed on every path, and parse errors surface as
 * AppException.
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

public class NewsList extends Entity
{
	/**
	 * Created empty along with the object, so an empty ReturnObject array yields a NewsList whose
	 * list has size 0, never null.
	 */
	private List<News> newslist = new ArrayList<News>();
	
	/**
	 * Returns the live list, not a copy; parse fills it by adding items through this getter.
	 */
	public List<News> getNewslist() {
		return newslist;
	}

	public static ResultData parse(InputStream inputStream) throws IOException,
			AppException
	{

		ResultData resultData = new ResultData();
		NewsList newslist = new NewsList();
		try
		{
			String str = InputStreamUtils.InputStreamTOString(inputStream);
			JSONObject jsonObj = new JSONObject(str);
			resultData.setIsSuccess(jsonObj.getBoolean("IsSuccess"));
			resultData.setMessage(jsonObj.getString("Message"));
			resultData.setReturnCode(jsonObj.getInt("ReturnCode"));

			if (!resultData.getIsSuccess())
			{
				resultData.setReturnObject(jsonObj.getString("ReturnObject"));
				return resultData;
			}

			JSONArray rets = jsonObj.getJSONArray("ReturnObject");
			// 反序列化
			for (int i = 0; i < rets.length(); i++)
			{
				// opt returns the raw element; an element that is not a JSON object fails the cast
				// with ClassCastException, which the catch turns into AppException.
				JSONObject ret = (JSONObject) rets.opt(i);
				News news = new News();
				if (!ret.isNull("Id"))
					news.setId(ret.getInt("Id"));
				if (!ret.isNull("NewsId"))
					news.setNewsId(ret.getInt("NewsId"));
				if (!ret.isNull("Title"))
					news.setTitle(ret.getString("Title"));
				if (!ret.isNull("CategoryId"))
					news.setCategoryId(ret.getInt("CategoryId"));
				if (!ret.isNull("CategoryName"))
					news.setCategoryName(ret.getString("CategoryName"));
				if (!ret.isNull("PublishDate"))
					news.setPublishDate(ret.getString("PublishDate"));
				// CreateTime is checked after PublishDate and overwrites it: an element with
				// PublishDate A and CreateTime B ends with publishDate B.
				if (!ret.isNull("CreateTime"))
					news.setPublishDate(ret.getString("CreateTime"));
				if (!ret.isNull("OutLink"))
					news.setOutLink(ret.getString("OutLink"));
				if (!ret.isNull("ShareLink"))
					news.setShareLink(ret.getString("ShareLink"));
				if (!ret.isNull("HomeImagePath"))
					news.setHomeImagePath(ret.getString("HomeImagePath"));
				// Summary, Content, IsFavorite and the favorite, support and oppose counts are not
				// read here, so list items keep 0 or null for them.
				if (!ret.isNull("ReadCount"))
					news.setReadCount(ret.getInt("ReadCount"));
				if (!ret.isNull("ShareCount"))
					news.setShareCount(ret.getInt("ShareCount"));
				newslist.getNewslist().add(news);
			}
			resultData.setReturnObject(newslist);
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
