package com.syverio.sensity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 
 * 
 */
public class ImageLoader {

	com.nostra13.universalimageloader.core.ImageLoader imageLoader = null;
	ImageLoaderConfiguration config = null;
	Context context;
	OnImageLoadingListener listener = null;
	private ImageCallBack callBack;
	private int stub_id;
	DisplayImageOptions options;
	public static String FOLDER_NAME;
	public ImageLoader(Context context, int id, ImageCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
		this.stub_id = id;
		// FOLDER_NAME is static, so every new instance overwrites it with its own context's cache
		// path.
		FOLDER_NAME = context.getCacheDir()+"/peckerMedicalDiskCache";
		// init reads context and stub_id, so both must be assigned before this call.
		init();
	}

	/*
	 * 在要加载的位置初始化imageloader 和 配置
	 */

	private void init() {

		File imageCachePath = StorageUtils.getOwnCacheDirectory(context,
				FOLDER_NAME);
		System.out.println("<------path------>"
				+ imageCachePath.getAbsolutePath());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			System.out.println("<---------true>" + imageCachePath.exists());

		} else {
			System.out.println("<---------false>");

		}

		// getInstance returns one shared loader, and each instance passes its own configuration to
		// it.
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();

		// Memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes and the disk cache is
		// unbounded. Downloads time out after 5000 ms to connect and 20000 ms to read. Workers run
		// at priority NORM_PRIORITY - 1 = 4.
		config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(720, 1280).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.discCache(new UnlimitedDiscCache(imageCachePath))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(
						new BaseImageDownloader(context, 1000 * 5, 1000 * 20))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.enableLogging().build();
		imageLoader.init(config);
		// stub_id is shown both while loading and for an empty URI.
		options = new DisplayImageOptions.Builder().showStubImage(stub_id)
				.showImageForEmptyUri(stub_id).cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY).build();

	}

	public void displayImage(final String url, final ImageView imageView) {

		// listener is read when each event fires, so a listener set after this call still gets
		// events; while it is null, events are dropped.
		imageLoader.displayImage((url), imageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (listener != null) {
							listener.onLoadingStarted();
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (listener != null) {
							listener.onLoadingFailed(failReason);
						}

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (listener != null) {
							listener.onLoadingComplete(loadedImage);
						}
						imageView.getContext()
								.getResources().getDisplayMetrics();

						// callBack gets the bitmap read back from the memory cache under the key
						// the loader cached it with, which it keeps for the view until this returns.
						String memoryCacheKey = imageLoader.getLoadingUriForView(imageView);
						Bitmap bmp = imageLoader.getMemoryCache().get(
								memoryCacheKey);

						if (callBack != null) {
							callBack.post(bmp);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (listener != null) {
							listener.onLoadingCancelled();
						}
					}

				});
	}

	public void setOnLoadListtener(OnImageLoadingListener listener) {
		this.listener = listener;
	}

	public interface ImageCallBack {

		public void post(Bitmap bmp);

	}

	public interface OnImageLoadingListener {
		public void onLoadingStarted();

		/**
		 * Is called when an image failed to load (for example, because of image
		 * corruption)
		 * 
		 * @param failReason
		 *            {@linkplain FailReason The reason} why image failed to
		 *            load
		 */
		public void onLoadingFailed(FailReason failReason);

		/**
		 * Is called when image is loaded successfully (and displayed in View if
		 * ImageView is defined)
		 * 
		 * @param loadedImage
		 *            Bitmap of loaded image
		 */
		public void onLoadingComplete(Bitmap loadedImage);

		/**
		 * Is called when image loading task was cancelled because View for
		 * image was reused in newer task
		 */
		public void onLoadingCancelled();

	}
}
