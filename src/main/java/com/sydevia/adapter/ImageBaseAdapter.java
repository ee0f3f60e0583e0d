/*
 * Gives BaseAdapter subclasses a bitmap LruCache with helpers to add, look up, remove and clear
 * entries under a lock on the cache, plus a decoder that scales an image file down to a 160x90
 * thumbnail.
 */
package com.sydevia.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.widget.BaseAdapter;

public abstract class ImageBaseAdapter extends BaseAdapter {
	protected LruCache<Object, Bitmap> mMaps;

	public ImageBaseAdapter() {
		super();
		
		// 获取应用程序最大可用内存
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        
        // 设置图片缓存大小为程序最大可用内存的1/3
        int cacheSize = maxMemory / 3;
        // Capacity and sizeOf are both in kilobytes, so the cache holds bitmaps up to a third of
        // the heap limit.
        mMaps = new LruCache<Object, Bitmap>(cacheSize) {
            protected int sizeOf(Object key, Bitmap bitmap) {              
                // 重写此方法来衡量每张图片的大小，默认返回图片数量。
            	return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
	}
	
	protected void addBitmapToMemoryCache(Object key, Bitmap bm) {
		synchronized (mMaps) {
			if (getBitmapFromMemCache(key) == null && bm != null) {
				mMaps.put(key, bm);
			}
		}
	}
	
	protected Bitmap getBitmapFromMemCache(Object key) {
		synchronized (mMaps) {
			return mMaps.get(key) == null ? null : mMaps.get(key);
		}
	}
	
	/**
	 * Recycles before removing, unlike removeBitmapAllFromMemCache, whose evictAll leaves bitmaps
	 * unrecycled.
	 */
	public void removeBitmapFromMemCache(Object key) {
		synchronized (mMaps) {
			Bitmap bm = mMaps.get(key);
	        if (bm != null) {
	            bm.recycle();
	            mMaps.remove(key);           
	        }
		}
	}
	
	protected void removeBitmapAllFromMemCache() {
		synchronized (mMaps) {
			if(mMaps.size() > 0) {
				mMaps.evictAll();
			}
		}
	}
	
	/**
     * 压缩图片
     */
    protected  Bitmap dealBitmap(String path) {
    	// The original is recycled only when scaling produced a new bitmap; a failed decode
    	// returns null.
    	BitmapFactory.Options option = new BitmapFactory.Options();
    	option.inJustDecodeBounds = false;
    	Bitmap bit = BitmapFactory.decodeFile(path, option);
    	Bitmap btimap = null;
    	if(bit == null) {
    		btimap = null;
    	} else {
    		btimap = Bitmap.createScaledBitmap(bit, 160, 90, true);
    		if(!bit.equals(btimap)) {
    			bit.recycle();
    		}
    	}
        return btimap;
    }
}
