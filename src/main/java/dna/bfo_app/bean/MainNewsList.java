/*
 * Groups two NewsList values, one for news items and one for banners, into a single Entity with
 * plain getters and setters.
 */
package dna.bfo_app.bean;

public class MainNewsList extends Entity {

	/**
	 * 最新新闻数据
	 */
	private NewsList newsList;
	
	/**
	 * 最新滚动图片
	 */
	private NewsList banners;

	public NewsList getNewsList() {
		return newsList;
	}

	public void setNewsList(NewsList newsList) {
		this.newsList = newsList;
	}

	public NewsList getBanners() {
		return banners;
	}

	public void setBanners(NewsList banners) {
		this.banners = banners;
	}

}
