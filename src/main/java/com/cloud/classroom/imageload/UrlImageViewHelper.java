/*
 * Loads images into ImageViews through Universal Image Loader. The public setUrlDrawable overloads
 * all end in one private method that first shows the placeholder, then sends http(s) URLs straight
 * to the loader and local paths to loadSDCardFileByFileType, which chooses by file suffix. The
 * load type constant picks the display style: rounded corners, circle, or plain. A static LruCache
 * holds video thumbnails, which LoadVieoBitmapAsynctack fills and loadVideoBitmap reads before
 * starting a new task.
 */
package com.cloud.classroom.imageload;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.LogUtil;
import com.cyrevel.math.utils.ScreenResolutionUtils;
import com.cyrevel.pad.schooladmission.R;

/**
 * 加载大量图片时的辅助类
 * 
 */
public final class UrlImageViewHelper {

	public static final String HttpCommomHeader = "http://";
	
	/**
	 * Load-type codes passed as mImageLoadType; a value other than these three leaves only the
	 * placeholder showing.
	 */
	public static final int ImageRoundRectType=1;
	
	public static final int ImageRoundType=2;
	
	public static final int ImageNormalType=3;
	
	private static DisplayImageOptions normalImageViewOptions = null;
	
	/**
	 * Built on the first call and shared afterwards; it caches in memory only, not on disk, and
	 * decodes to RGB_565, which takes two bytes per pixel instead of four.
	 */
	public static DisplayImageOptions getDisplayImageOptions(){
		if(normalImageViewOptions==null){
			normalImageViewOptions=new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.transparent)
			.showImageOnFail(R.drawable.transparent)
			.cacheInMemory(true)
			.cacheOnDisk(false)
			.considerExifParams(true)
			.resetViewBeforeLoading(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}
		return normalImageViewOptions;
	}
	
	/**
	 * Stays null until loadVideoBitmap creates it on its first run.
	 */
	public static LruCache<String,Bitmap> lruCache;
	
	/**
	 * Builds a new options object on each call; the displayer rounds corners with a 12-pixel
	 * radius, and IN_SAMPLE_INT shrinks the image by a whole-number factor while decoding.
	 */
	private static DisplayImageOptions getRoundRectImageViewOptions(int defaultResource) {
		DisplayImageOptions roundRectImageViewOptions =new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResource)
		.showImageOnFail(defaultResource)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(12))
		.build();
		return roundRectImageViewOptions;
	}
	/**
	 * Same settings as the rounded-rectangle options, but the displayer clips the image to a
	 * circle.
	 */
	private static DisplayImageOptions getCircleImageViewOptions(int defaultResource) {
		DisplayImageOptions roundRectImageViewOptions =new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResource)
		.showImageOnFail(defaultResource)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new CircleBitmapDisplayer())
		.build();
		return roundRectImageViewOptions;
	}
	/**
	 * Same settings with the loader's default displayer, so the image is shown as decoded.
	 */
	private static DisplayImageOptions getNormalImageViewOptions(int defaultResource) {
			DisplayImageOptions roundRectImageViewOptions =new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResource)
		.showImageOnFail(defaultResource)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return roundRectImageViewOptions;
	}
	
	/**
	 * Always uses the transparent placeholder and passes no ImageSize onward.
	 */
	public static void setUrlDrawable(final ImageView imageView, String value,int mImageLoadType) {
		ImageSize imageSize = null;
		if (imageView != null) {
			imageView.getContext();
			int h = (int) (ScreenResolutionUtils.getDisplayMetricsWidth() / 8.0f);
			int w = (int) (ScreenResolutionUtils.getDisplayMetricsHeight() / 8.0f);
			imageSize = new ImageSize(h, w);
		}
		int defaultResource=R.drawable.transparent;
		setUrlDrawable(imageView, value, defaultResource, null,mImageLoadType);
	}

	/**
	 * Derives an ImageSize from an eighth of the display's width and height, e.g. a 1280 by 800
	 * display gives 160 by 100.
	 */
	public static void setUrlDrawable(final ImageView imageView, String value,int defaultResource,int mImageLoadType) {
		ImageSize imageSize = null;
		if (imageView != null) {
			imageView.getContext();
			int h = (int) (ScreenResolutionUtils.getDisplayMetricsWidth() / 8.0f);
			int w = (int) (ScreenResolutionUtils.getDisplayMetricsHeight() / 8.0f);
			imageSize = new ImageSize(h, w);
		}
		setUrlDrawable(imageView, value, defaultResource, imageSize,mImageLoadType);
	}

	public static void setUrlDrawable(final ImageView imageView, String value,int defaultResource, ImageSize imageSize,int mImageLoadType) {
		setUrlDrawable(imageView, value, defaultResource, imageSize, null,mImageLoadType);
	}
	/**
	 * The placeholder is set before any load so a recycled view does not keep showing its previous
	 * image while the new one loads; an empty value stops there. Caller-supplied options are
	 * honored only for the normal type, while the round types always build their own.
	 */
	private static void setUrlDrawable(final ImageView imageView,String value,int defaultResource, 
		ImageSize imageSize,DisplayImageOptions options,int mImageLoadType) {

		if (TextUtils.isEmpty(value)) {
			imageView.setImageResource(defaultResource);
		} else {
			imageView.setImageResource(defaultResource);
			boolean isWebUrl = isWebUrl(value);
			if (!isWebUrl) {
				loadSDCardFileByFileType(value, imageView, defaultResource,
						imageSize,options,mImageLoadType);
			} else {
				if(mImageLoadType==ImageNormalType){
					if(options==null){
						ImageLoader.getInstance().displayImage(value, imageView,getNormalImageViewOptions(defaultResource));
					}else{
						ImageLoader.getInstance().displayImage(value, imageView,options);
					}
				}else if(mImageLoadType==ImageRoundRectType){
					ImageLoader.getInstance().displayImage(value, imageView,getRoundRectImageViewOptions(defaultResource));
				}else if(mImageLoadType==ImageRoundType)
					ImageLoader.getInstance().displayImage(value, imageView,getCircleImageViewOptions(defaultResource));
			}
		}
	}

	public static boolean isWebUrl(String filePath) {
		if (CommonUtils.nullToString(filePath).startsWith(HttpCommomHeader) || CommonUtils.nullToString(filePath).startsWith("https://"))
			return true;
		else
			return false;
	}

	/**
	 * 加载SDCard中文件
	 */
	private static void loadSDCardFileByFileType(String filePath,
			ImageView fileImage, int defaultIcon, ImageSize imageSize,DisplayImageOptions options,
			int mImageLoadType) {
		// Only names ending in ".p" are loaded as images; ".i" gets the caller's icon, ".v" the
		// fixed video icon, and any other suffix keeps the placeholder the caller already set.
		filePath = CommonUtils.nullToString(filePath);
		if (filePath.endsWith(".p")) {
			String uri;
			if(filePath.startsWith("assets")){
				String mFilePath = filePath.replace("assets://", "");
				uri=ImageDownloader.Scheme.ASSETS.wrap(mFilePath);
			}else{
				uri=ImageDownloader.Scheme.FILE.wrap(filePath);
			}
			LogUtil.v("图片----"+uri);
			if(mImageLoadType==ImageNormalType){
				if(options==null){
					ImageLoader.getInstance().displayImage(uri, fileImage,getNormalImageViewOptions(defaultIcon));
				}else{
					ImageLoader.getInstance().displayImage(uri, fileImage,options);
				}
			}else if(mImageLoadType==ImageRoundRectType){
				ImageLoader.getInstance().displayImage(uri, fileImage,getRoundRectImageViewOptions(defaultIcon));
			}else if(mImageLoadType==ImageRoundType)
				ImageLoader.getInstance().displayImage(uri, fileImage,getCircleImageViewOptions(defaultIcon));
		} else if (filePath.endsWith(".i")) {
			LogUtil.v("音频----"+filePath);
			fileImage.setImageResource(defaultIcon);
		} else if (filePath.endsWith(".v")) {
			LogUtil.v("视频----"+filePath);
			fileImage.setImageResource(R.drawable.default_video_icon);
		}
	}

	private static void loadVideoBitmap(ImageView fileImage, String filePath,
			ImageSize imageSize) {
		if(lruCache==null){
			// The limit is in bytes because sizeOf returns each bitmap's byte count, e.g. a 256 MB
			// heap gives a 16 MB cache.
			int maxMemory=(int)Runtime.getRuntime().maxMemory();
			int cacheSize=maxMemory/16;
			lruCache=new LruCache<String,Bitmap>(cacheSize){
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
		// The tag lets LoadVieoBitmapAsynctack check, when it finishes, that this view still shows
		// the same file.
		fileImage.setTag(filePath);
		Bitmap bmp=getVideoThumbToCache(filePath);
		if(bmp!=null){
			fileImage.setImageBitmap(bmp);;
		}else{
			// With no size given, the thumbnail targets a quarter of the display's width and
			// height.
			if (fileImage != null && imageSize==null) {
				fileImage.getContext();
				int h = (int) (ScreenResolutionUtils.getDisplayMetricsWidth() / 4.0f);
				int w = (int) (ScreenResolutionUtils.getDisplayMetricsHeight() / 4.0f);
				imageSize = new ImageSize(h, w);
			}
			new LoadVieoBitmapAsynctack(fileImage,filePath,imageSize).execute();
		}
		
	}

	/**
	 * Keeps the first bitmap stored under a key; a later one for the same path is dropped.
	 */
	public static void addVideoThumbToCache(String key,Bitmap bitmap){
		if(getVideoThumbToCache(key)==null)
			lruCache.put(key, bitmap);
	}
	public static Bitmap getVideoThumbToCache(String key){
		return lruCache.get(key);
	}
}
