/*
 * Models one news article together with the reader's favorite flag and a list of related
 * recommendations, and builds it from a JSON server reply. The static parse reads the whole stream
 * to text and copies the IsSuccess, Message and ReturnCode envelope keys into a new ResultData. On
 * success it builds a News from the ReturnObject object, setting only keys that are present and
 * non-null. On failure it stores the ReturnObject string instead and builds no News. The stream is
 * closed on every path, and any error inside parsing surfaces as AppException.
 */
package dna.bfo_app.bean;

import dna.bfo_app.common.InputStreamUtils;
import dna.bfo_app.main.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * Every field that parse leaves unset keeps its Java default: 0 for the int ids and counters, and
 * null for the strings and the Recs list.
 */
public class News extends Entity {
	private int newsId;
	private int categoryId;
	private String categoryName;
	private String title;
	private String summary;
	private String outLink;
	private String shareLink;
	private String homeImagePath;
	private String publishDate;
	private int readCount;
	private int shareCount;
	private int favoriteCount;
	private int supportCount;
	private int opposeCount;
	
	/**
	 * Int flag taken from the IsFavorite key; parse copies whatever number the reply holds and
	 * does not check its range.
	 */
	private int isFavorite;
	private String Content;
	/**
	 * Filled only through setRecs or setRelatives; parse never sets it, so it is null right after
	 * parsing.
	 */
	private List<Recommend> Recs;
	
	
	public int getNewsId() {
		return newsId;
	}
	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getOutLink() {
		return outLink;
	}
	public void setOutLink(String outLink) {
		this.outLink = outLink;
	}
	public String getShareLink() {
		return shareLink;
	}
	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}
	public String getHomeImagePath() {
		return homeImagePath;
	}
	public void setHomeImagePath(String homeImagePath) {
		this.homeImagePath = homeImagePath;
	}
	public List<Recommend> getRecs() {
		return Recs;
	}
	public void setRecs(List<Recommend> recs) {
		Recs = recs;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryCode) {
		this.categoryName = categoryCode;
	}
	
	
	/** 阅读数量 */
	public int getReadCount()
	{
		return readCount;
	}
	public void setReadCount(int readCount)
	{
		this.readCount = readCount;
	}
	public int getShareCount()
	{
		return shareCount;
	}
	public void setShareCount(int shareCount)
	{
		this.shareCount = shareCount;
	}
	public int getFavoriteCount()
	{
		return favoriteCount;
	}
	public void setFavoriteCount(int favoriteCount)
	{
		this.favoriteCount = favoriteCount;
	}
	public int getSupportCount()
	{
		return supportCount;
	}
	public void setSupportCount(int supportCount)
	{
		this.supportCount = supportCount;
	}
	public int getOpposeCount()
	{
		return opposeCount;
	}
	public void setOpposeCount(int opposeCount)
	{
		this.opposeCount = opposeCount;
	}
	public String getContent()
	{
		return Content;
	}
	public void setContent(String content)
	{
		Content = content;
	}
	public int getIsFavorite()
	{
		return isFavorite;
	}
	public void setIsFavorite(int isFavorite)
	{
		this.isFavorite = isFavorite;
	}
	/**
	 * Reads the same Recs field as getRecs, and setRelatives writes the same field as setRecs, so
	 * either pair reads or replaces one shared list.
	 */
	public List<Recommend> getRecommends() {
		return Recs;
	}
	public void setRelatives(List<Recommend> recommends) {
		this.Recs = recommends;
	}
	
	/**
	 * 解析JSON
	 * @param inputStream
	 * @return
	 * @throws IOException
	 * @throws AppException
	 */
	public static ResultData parse(InputStream inputStream) throws IOException, AppException
	{
		//服务器返回的ResultData
		ResultData resultData = new ResultData();
		try 
		{
			// Reads the entire stream before any parsing; an IOException raised here is caught
			// below and rethrown as AppException.
			String str =  InputStreamUtils.InputStreamTOString(inputStream);
			JSONObject jsonObj = new JSONObject(str);
			// These three envelope keys are required: getBoolean, getString and getInt throw
			// JSONException when a key is absent or holds the wrong type, and that ends the parse
			// with AppException.
			resultData.setIsSuccess(jsonObj.getBoolean("IsSuccess"));
			resultData.setMessage(jsonObj.getString("Message"));
			resultData.setReturnCode(jsonObj.getInt("ReturnCode"));
			//失败不采用下面解析
			if(!resultData.getIsSuccess())
			{
				// On failure the payload is taken as a string, so getReturnObject() then holds a
				// String, not a News; if the ReturnObject key is absent this also throws.
				resultData.setReturnObject(jsonObj.getString("ReturnObject"));
				return resultData;
			}
			JSONObject ret =  jsonObj.getJSONObject("ReturnObject");
			//反序列化
	        News news	= new News();
	        // isNull is true both for a JSON null and for a missing key, so either case skips the
	        // setter; for example, a reply without ReadCount leaves readCount at 0.
	        if(!ret.isNull("Id"))
	        	news.setId(ret.getInt("Id"));
	        if(!ret.isNull("NewsId"))
	        	news.setNewsId(ret.getInt("NewsId"));
	        if(!ret.isNull("Title"))
	        	news.setTitle(ret.getString("Title"));
	        if(!ret.isNull("CategoryId"))
	        	news.setCategoryId(ret.getInt("CategoryId"));
	        if(!ret.isNull("CategoryName"))
	        	news.setCategoryName(ret.getString("CategoryName"));
	        if(!ret.isNull("Summary"))
	        	news.setSummary(ret.getString("Summary"));
	        if(!ret.isNull("PublishDate"))
	        	news.setPublishDate(ret.getString("PublishDate"));
	        if(!ret.isNull("OutLink"))
	        	news.setOutLink(ret.getString("OutLink"));
	        if(!ret.isNull("ShareLink"))
	        	news.setShareLink(ret.getString("ShareLink"));
	        if(!ret.isNull("HomeImagePath"))
	        	news.setHomeImagePath(ret.getString("HomeImagePath"));
	        if(!ret.isNull("Content"))
	        	news.setContent(ret.getString("Content"));
	        if(!ret.isNull("ReadCount"))
	        	news.setReadCount(ret.getInt("ReadCount"));
	        if(!ret.isNull("FavoriteCount"))
	        	news.setFavoriteCount(ret.getInt("FavoriteCount"));
	        if(!ret.isNull("ShareCount"))
	        	news.setShareCount(ret.getInt("ShareCount"));
	        if(!ret.isNull("SupportCount"))
	        	news.setSupportCount(ret.getInt("SupportCount"));
	        if(!ret.isNull("OpposeCount"))
	        	news.setOpposeCount(ret.getInt("OpposeCount"));
	        if(!ret.isNull("IsFavorite"))
	        	news.setIsFavorite(ret.getInt("IsFavorite"));
	        resultData.setReturnObject(news);
	        return resultData;
		} catch (Exception e) {
			// Catches every Exception, so JSONException, an IOException from reading and any
			// runtime error all leave as AppException; only the close in finally can still throw
			// IOException directly.
			throw AppException.xml(e);
		} finally {
			// Runs after the early failure return, after the success return and after any
			// exception, so the caller must not read the stream again; if close itself fails, its
			// IOException propagates.
			inputStream.close();
		}
	}
}
