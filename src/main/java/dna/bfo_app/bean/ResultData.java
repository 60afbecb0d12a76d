/*
 * Carries the common reply envelope from the server: a success flag, a message, a numeric return
 * code and a payload whose type depends on which parser filled it. Its own parse reads the stream,
 * copies the three envelope keys and always takes ReturnObject as a string, whether or not the
 * call succeeded, closing the stream on every path.
 */
package dna.bfo_app.bean;

import dna.bfo_app.common.InputStreamUtils;
import dna.bfo_app.main.AppException;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ResultData extends Entity {
	/**
	 * Boxed Boolean that stays null until set; the parsers set it before testing it, because
	 * unboxing null in a check such as !getIsSuccess() would throw NullPointerException.
	 */
	private Boolean isSuccess;
	private String message;
	private int returnCode;
	/**
	 * Holds a String, a News, a NewsList, a List<Recommend> or null, depending on which parse
	 * filled it, so a caller must know the source before casting.
	 */
	private Object ReturnObject;
	
	public Boolean getIsSuccess() {
		return isSuccess;
	}
	public void setIsSuccess(Boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
	public Object getReturnObject() {
		return ReturnObject;
	}
	public void setReturnObject(Object returnObject) {
		this.ReturnObject = returnObject;
	}
	
	public static ResultData parse(InputStream inputStream) throws IOException, AppException
	{
		
		ResultData resultData = new ResultData();
		try 
		{
			String str =  InputStreamUtils.InputStreamTOString(inputStream);
			JSONObject jsonObj = new JSONObject(str);
			resultData.setIsSuccess(jsonObj.getBoolean("IsSuccess"));
			resultData.setMessage(jsonObj.getString("Message"));
			resultData.setReturnCode(jsonObj.getInt("ReturnCode"));
			
			// A missing ReturnObject key, or one whose value getString cannot return, throws here
			// and ends the parse with AppException even when IsSuccess is true.
			resultData.setReturnObject(jsonObj.getString("ReturnObject"));
	        return resultData;
		} catch (Exception e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
	}
}
