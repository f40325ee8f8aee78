/*
 * Builds a video thumbnail off the UI thread and shows it when done; the result is cached and
 * applied only while the ImageView's tag still equals filePath, so a recycled view now bound to
 * another file keeps its own image.
 */
package com.cloud.classroom.imageload;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.IOException;

public class LoadVieoBitmapAsynctack extends AsyncTask<String,Void,Bitmap> {
	private ImageView imgView;
	private String filePath;
	private ImageSize mImageSize;
	
	public LoadVieoBitmapAsynctack(ImageView imgView,String filePath,ImageSize mImageSize){
		this.imgView=imgView;
		this.filePath=filePath;
		this.mImageSize=mImageSize;
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap=null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(filePath);
        // The time is in microseconds: 1000 asks for the sync frame nearest one millisecond into
        // the video.
        bitmap = retriever.getFrameAtTime(1000,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try {
        	retriever.release();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        // extractThumbnail scales and center-crops the frame to exactly the requested width and
        // height.
        if(mImageSize!=null&&bitmap!=null){
        	bitmap=ThumbnailUtils.extractThumbnail(bitmap, mImageSize.getWidth(), mImageSize.getHeight());
        }
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		if(imgView.getTag().equals(filePath)&&result!=null){
			UrlImageViewHelper.addVideoThumbToCache(filePath, result);
			imgView.setImageBitmap(result);
		}
	}

}
