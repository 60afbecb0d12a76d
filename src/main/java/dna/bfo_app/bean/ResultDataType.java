/*
 * Gathers shared constants in one place: string keys whose values equal their own names, and small
 * int codes for operations, list types, purchase types and server return codes.
 */
package dna.bfo_app.bean;

public class ResultDataType {

	public final static String CHECKLOGIN = "CHECKLOGIN";
	public final static String USERLOGIN = "USERLOGIN";
	public final static String ADDUSERDETAIL = "ADDUSERDETAIL";
	public final static String MAINNEWS_LIST = "MAINNEWS_LIST";
	public final static String NEWS_LIST = "NEWS_LIST";
	public final static String NEWS_DETAIL = "NEWS_DETAIL";
	public final static String NEWSDETAIL_OPERATE = "NEWSDETAIL_OPERATE";
	/**
	 * Numbered 1 to 5 in the same order as the read, favorite, share, support and oppose counters
	 * of News.
	 */
	public final static int    NEWSDETAIL_READ  = 1;
	public final static int    NEWSDETAIL_FAVORITE = 2;
	public final static int    NEWSDETAIL_SHARE = 3;
	public final static int    NEWSDETAIL_SUPPORT = 4;
	public final static int    NEWSDETAIL_OPPOSE = 5;
	public final static String ISAUTOLOGIN = "ISAUTOLOGIN";
	public final static String CURRENTLOGINNAME = "CURRENTLOGINNAME";
	public final static String USERFAVORITENEWS = "USERFAVORITENEWS";
	public final static String USERINFO = "USERINFO";
	public final static String APPSTART = "APPSTART";
	public final static String APPSTARTIMG = "APPSTARTIMG";
	public final static String SYSFEEDBACK = "SYSFEEDBACK";
	public final static String SHOPCENTER = "SHOPCENTER";
	/**
	 * The two SCORELISTTYPE groups reuse the values 0, 1 and 2, so SCORELISTTYPE_ALL equals
	 * SCORELISTTYPE_INANDOUT, and a code only makes sense within the group it was taken from.
	 */
	public final static int SCORELISTTYPE_ALL = 0;
	public final static int SCORELISTTYPE_FIRST = 1;
	public final static int SCORELISTTYPE_NEWS  = 2;
	public final static int SCORELISTTYPE_SHARE  = 3;
	public final static int SCORELISTTYPE_BUY  = 4;
	public final static int SCORELISTTYPE_CONVERSION = 5;
	public final static int SCORELISTTYPE_INANDOUT = 0;
	public final static int SCORELISTTYPE_IN = 1;
	public final static int SCORELISTTYPE_OUT = 2;
	public final static String APPITEMLOG_LIST = "APPITEMLOG_LIST";
	public final static String USERSCORELOG_OPERATE = "USERSCORELOG_OPERATE";
	/**
	 * USERSCORELOG codes run 1 to 5 and BUYTYPE codes run 1 to 4, independent of each other; equal
	 * numbers from different groups are not interchangeable.
	 */
	public final static int USERSCORELOG_BIND = 1;
	public final static int USERSCORELOG_REFRESH = 2;
	public final static int USERSCORELOG_SHARE  = 3;
	public final static int USERSCORELOG_SHOPPING = 4;
	public final static int USERSCORELOG_CONVERSION = 5;
	public final static String USERSCORELOG_LIST = "USERSCORELOG_LIST";
	public final static String SHOPITEMINFO = "SHOPITEMINFO";
	public final static String SHOPDRAWCOST = "SHOPDRAWCOST";
	public final static String SHOPDRAW = "SHOPDRAW";
	public final static String SHOPBUY = "SHOPBUY";
	public final static int BUYTYPE_SHOPCENTER = 1;
	public final static int BUYTYPE_PANICBUYING = 2;
	public final static int BUYTYPE_CONVERSION = 3;
	public final static int BUYTYPE_DRAW = 4;
	public final static int USERHAOMAOLOG_SHOPPING = 1;
	public final static String SYSEXCEPTION = "SYSEXCEPTION";
	
	/**
	 * Negative int codes of the same type as ResultData.returnCode, which each parse copies from
	 * the ReturnCode key.
	 */
	public final static int RETURNCODE_UNLOGIN = -10401;
	public final static int RETURNCODE_SERVERERROR = -10500;
	public final static int RETURNCODE_ADDSCOREERROR = -10200;
	
	
}
