/*
 * Score log bean holding the account, area, server and character identifiers, the item code and
 * name, quantity, unit and total scores, a comment, an IP and a creation time. Only type,
 * createTime, totalScore and comment can be read back through getters; the other fields have
 * setters only. It inherits its id from Entity and is extended by AppItemLog.
 */
package dna.bfo_app.bean;

/**
 * 积分日志实体类
 */
public class UserScoreLog extends Entity {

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
	/**
	 * The unit score is stored on its own; totalScore is set separately and is not computed from
	 * quantity here.
	 */
	private int unitScore; //单价
	private int totalScore; //总价
	private String comment; //说明
	private String ip; //IP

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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

}
