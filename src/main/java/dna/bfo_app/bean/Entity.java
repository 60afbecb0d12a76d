/*
 * Serializable base for the bean classes, giving each an integer id so instances can be written to
 * the object cache.
 */
package dna.bfo_app.bean;

import java.io.Serializable;

/**
 * 实体基类：可序列化，以便缓存服务器数据
 */
public abstract class Entity implements Serializable {

	protected int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
