package dna.bfo_app.bean;

/**
 * 物品记录实体类
 */
public class AppItemLog extends Entity {

	private String account; //通行证账号
	private int areaId; //大区ID
	private int serverId; //服务器ID
	private int characterId; //角色ID
	private String characterName; //角色名
	private int type; //类型
	private String itemSn; //道具条码
	private String itemName; //道具名称
	private int quantity; //数量
	private String createTime; //创建时间
	private int unitScore; //单价
	private int totalScore; //总价
	private String ip; //IP
	private int validityDays; //有效天数
	private int itemType; //道具类型
	private String orderId; //订单号
	private String result; //结果
	private String message; //信息
	private String logDes; //日志描述
	private int state; //状态
	private String modifyTime; //修改时间

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setCharacterId(int characterId) {
		this.characterId = characterId;
	}

	public void setCharacterName(String characterName) {
		this.characterName = characterName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setItemSn(String itemSn) {
		this.itemSn = itemSn;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUnitScore(int unitScore) {
		this.unitScore = unitScore;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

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
