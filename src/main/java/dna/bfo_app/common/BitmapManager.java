/*
 * Loads network images into ImageViews in the background, showing a default bitmap until the
 * download finishes. The URL cache, the five-thread pool, the view-to-URL map and the main-thread
 * handler are all static and shared by every instance; only the default bitmap belongs to an
 * instance. Each load records the latest URL for its view. A finished download is applied only if
 * that view still maps to the same URL, so a reused list row never shows a stale image.
 */
package dna.bfo_app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import dna.bfo_app.api.ApiClient;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步线程加载图片工具类：先显示默认图片，下载完成后显示网络图片，并缓存在内存中
 */
public class BitmapManager {

	private static Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * Weak keys let views that are no longer referenced elsewhere drop out of the map.
	 */
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap defaultBmp;

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	/**
	 * 加载图片：内存中有则直接显示，否则先显示默认图片再从网络下载
	 */
	public void loadBitmap(String url, ImageView imageView) {
		// This must run on the main thread, since it sets the image on the view directly.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(defaultBmp);
			queueJob(url, imageView);
		}
	}

	private void queueJob(final String url, final ImageView imageView) {
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = downloadBitmap(url, 0, 0);
				// A failed download leaves the default image in place.
				if (bmp == null)
					return;
				handler.post(new Runnable() {
					public void run() {
						// 控件已用于其它图片时不再设置
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	/**
	 * 下载图片，width、height大于0时缩放到该大小；失败返回null
	 */
	public Bitmap downloadBitmap(String url, int width, int height) {
		Bitmap bitmap = null;
		try (InputStream in = ApiClient.getNetBitmap(url)) {
			bitmap = BitmapFactory.decodeStream(in);
			// Scaling happens only when both sizes are positive, and queueJob passes 0, 0, so
			// background loads keep the original size. The cache key is the URL alone, so a scaled
			// result replaces any earlier bitmap for that URL.
			if (bitmap != null && width > 0 && height > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			if (bitmap != null)
				cache.put(url, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
