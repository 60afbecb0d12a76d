/*
 * Item purchase log record. It adds validity days, item type, order id, result, message,
 * description, state and modification time to the score-log fields it inherits, and only setters
 * are defined for these added fields. getValueBykey turns a purchase-type code into a display
 * label.
 */
package dna.bfo_app.bean;

/**
 * 物品记录实体类：在积分日志的字段外，还有物品的有效期、订单和处理结果
 */
public class AppItemLog extends UserScoreLog {

	private int validityDays; //有效天数
	private int itemType; //道具类型
	private String orderId; //订单号
	private String result; //结果
	private String message; //信息
	private String logDes; //日志描述
	private int state; //状态
	private String modifyTime; //修改时间

	public void setValidityDays(int validityDays) {
		this.validityDays = validityDays;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setLogDes(String logDes) {
		this.logDes = logDes;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	/**
	 * 根据键获取物品记录类型的内容
	 */
	public static String getValueBykey(int key) {
		// Unknown codes fall through to default and return the empty string, never null.
		String value = "";

		switch (key) {
		case (ResultDataType.BUYTYPE_SHOPCENTER):
			value = "商城购买";
			break;
		case (ResultDataType.BUYTYPE_PANICBUYING):
			value = "秒杀抢购";
			break;
		case (ResultDataType.BUYTYPE_CONVERSION):
			value = "积分兑换";
			break;
		case (ResultDataType.BUYTYPE_DRAW):
			value = "豪毛抽奖";
			break;
		default:
			break;
		}

		return value;
	}

}
