/*
 * String helpers for dates, numbers and HTML text. The date helpers parse the server's yyyy-MM-dd
 * HH:mm:ss format through toDate and then reformat it, yielding empty text or a placeholder when
 * parsing fails. A new date formatter is created on each call, so no formatter instance is shared
 * between threads.
 */
package dna.bfo_app.common;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	private final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 将服务器的时间字符串（yyyy-MM-dd HH:mm:ss）转为日期，格式不对时返回null
	 */
	public static Date toDate(String sdate) {
		try {
			// A null argument makes parse throw NullPointerException, which is caught here, so
			// null input also yields null.
			return new SimpleDateFormat(DATE_FORMAT).parse(sdate);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	private static String format(String sdate, String pattern) {
		Date date = toDate(sdate);
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 以 yyyy-MM-dd HH:mm 显示时间
	 */
	public static String toDateYMDHM(String sdate) {
		return format(sdate, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 以 yyyy年MM月dd日 HH:mm 显示时间
	 */
	public static String toDateYMDHM3(String sdate) {
		return format(sdate, "yyyy年MM月dd日 HH:mm");
	}

	/**
	 * 以友好的方式显示时间，如：刚刚、5分钟前、3小时前、昨天、前天、4天前
	 */
	public static String friendly_time(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return "未知";
		}
		long now = System.currentTimeMillis();
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Times at or after today's midnight are shown in minutes or hours. For example, at 10:30
		// a time of 08:05 gives 145 minutes, shown as 2小时前. A future time gives negative minutes
		// and is shown as 刚刚.
		if (!time.before(today.getTime())) {
			long minutes = (now - time.getTime()) / 60000;
			if (minutes < 1)
				return "刚刚";
			if (minutes < 60)
				return minutes + "分钟前";
			return minutes / 60 + "小时前";
		}
		// Days are counted back from today's midnight, plus one. Yesterday at 23:00 is 1 hour
		// before midnight, so 0 + 1 = 1 and it shows 昨天. Two days ago at 09:00 is 39 hours before
		// midnight, so 1 + 1 = 2 and it shows 前天. Anything older than 10 days shows the plain
		// date.
		int days = (int) ((today.getTimeInMillis() - time.getTime()) / 86400000L) + 1;
		if (days == 1)
			return "昨天";
		if (days == 2)
			return "前天";
		if (days <= 10)
			return days + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/**
	 * 判断给定时间是否为今天
	 */
	public static boolean isToday(String sdate) {
		Date time = toDate(sdate);
		if (time == null)
			return false;
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		return day.format(new Date()).equals(day.format(time));
	}

	/**
	 * 判断字符串是否为空：null、空串或只有空白字符都为空
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 字符串转整数，转换失败返回默认值
	 */
	public static int toInt(String str, int defValue) {
		// Null, blank and non-numeric text all throw here and return defValue.
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 对象转整数，转换失败返回0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	/**
	 * 服务器的价格转为整数字符串，如 "30.00" 转为 "30"；不是数字时原样返回
	 */
	public static String toIntString(String str) {
		try {
			// intValue truncates, so "29.99" gives "29". A null input fails on trim and is
			// returned unchanged as null.
			return String.valueOf(new BigDecimal(str.trim()).intValue());
		} catch (Exception e) {
			return str;
		}
	}

	/**
	 * 删除HTML标签（含script、style的内容）
	 */
	public static String delHTMLTag(String htmlStr) {
		if (htmlStr == null)
			return "";
		// Script and style blocks are removed first, together with their content, matching
		// case-insensitively and across lines. Every remaining tag is removed after that, and
		// entities such as &nbsp; are left as they are.
		return htmlStr.replaceAll("(?is)<script[^>]*?>.*?</script>", "")
				.replaceAll("(?is)<style[^>]*?>.*?</style>", "")
				.replaceAll("<[^>]+>", "").trim();
	}

	/**
	 * 截取字符串的前len个字符
	 */
	public static String subString(String str, int len) {
		// A negative len throws for any non-null string, because substring is then reached with a
		// negative end.
		if (str == null || str.length() <= len)
			return str;
		return str.substring(0, len);
	}
}
