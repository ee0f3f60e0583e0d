package com.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Image list helpers: a ListView adapter whose rows show file thumbnails loaded on a background
 * thread, its item type and the two callbacks it uses.
 */
public class XImages
{
    /** Thumbnail size the list loads its images at. */
    private static final int THUMB_WIDTH = 320;
    private static final int THUMB_HEIGHT = 240;

    /**
     * Builds and fills the rows of an XImagesListAdapter.
     */
    public interface IImagesAdapter
    {
        View NewView(Context context);

        /** The row's ImageView that gets the thumbnail. */
        ImageView GetImageView(View v);

        /** Fills a row for the item's user object. */
        void OnShow(View v, Object obj);
    }

    /**
     * Makes a thumbnail for a file that is not a picture (a video) and returns the picture's
     * path, or "" when it cannot.
     */
    public interface IOnFileThumbnail
    {
        String Thumbnail(String path);
    }

    public static class XImagesItemData
    {
        String mPath;
        /** Year, month, day, hour, minute, second of the file as the owner gave them. */
        int[] mTimes;
        public Object mUserObj;
    }

    /**
     * Adapter over a list of files. AddItem/RemoveItem change the item list (GetItemsData) from any
     * thread; the ListView sees the changes after Update(). Thumbnails load on a thread that runs
     * from construction until StopLoadThread, newest request first, and are kept in memory.
     */
    public static class XImagesListAdapter extends BaseAdapter
    {
        private static IOnFileThumbnail sOnFileThumbnail;

        private Context mContext;
        private ListView mListView;
        private IImagesAdapter mImagesAdapter;
        private final List<XImagesItemData> mItems = new ArrayList<XImagesItemData>();
        private List<XImagesItemData> mShowItems = new ArrayList<XImagesItemData>();
        /** The item each row view shows now. */
        private final Map<View, XImagesItemData> mRows = new WeakHashMap<View, XImagesItemData>();
        private final LinkedList<String> mQueue = new LinkedList<String>();
        private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                return value.getByteCount();
            }
        };
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        /** The loader thread running now; null while stopped. */
        private volatile Thread mLoadThread;
        private int mDefBitmap;

        public XImagesListAdapter(Context context, ListView lv, IImagesAdapter adapter)
        {
            mContext = context;
            mListView = lv;
            mImagesAdapter = adapter;
            StartLoadThread();
        }

        public static void SetOnFileTypeThumbnail(IOnFileThumbnail ls)
        {
            sOnFileThumbnail = ls;
        }

        /**
         * Thumbnail of the picture at path, width x height. It is also saved as a jpg in thumbDir
         * (when not null) and read from there next time while it is newer than the picture.
         * Returns null when the picture is missing or cannot be decoded.
         */
        public static Bitmap getImageThumbnail(String thumbDir, String path, int width, int height)
        {
            File src = new File(path);
            if (!src.isFile())
            {
                return null;
            }
            File thumb = null;
            if (thumbDir != null)
            {
                String name = src.getName();
                int dot = name.lastIndexOf('.');
                thumb = new File(thumbDir, (dot > 0 ? name.substring(0, dot) : name) + "_" + width + "x" + height + ".jpg");
                if (thumb.isFile() && thumb.lastModified() >= src.lastModified())
                {
                    Bitmap cached = BitmapFactory.decodeFile(thumb.getPath());
                    if (cached != null)
                    {
                        return cached;
                    }
                }
            }
            Bitmap bitmap = decode(path, width, height);
            if (bitmap == null)
            {
                return null;
            }
            Bitmap result = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            if (thumb != null)
            {
                thumb.getParentFile().mkdirs();
                try
                {
                    FileOutputStream out = new FileOutputStream(thumb);
                    result.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                }
                catch (Exception e)
                {
                    thumb.delete();
                }
            }
            return result;
        }

        /** Decodes a picture scaled down by a power of two to about width x height. */
        private static Bitmap decode(String path, int width, int height)
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height)
            {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, opts);
        }

        private static boolean isPicture(String path)
        {
            String p = path.toLowerCase();
            return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".bmp");
        }

        public void AddItem(String path, int[] times, Object obj)
        {
            XImagesItemData item = new XImagesItemData();
            item.mPath = path;
            item.mTimes = times;
            item.mUserObj = obj;
            synchronized (mItems)
            {
                mItems.add(item);
            }
        }

        /**
         * Takes the first item with this path out of the item list.
         */
        public void RemoveItem(String path)
        {
            synchronized (mItems)
            {
                for (int i = 0; i < mItems.size(); i++)
                {
                    if (mItems.get(i).mPath.equals(path))
                    {
                        mItems.remove(i);
                        break;
                    }
                }
            }
            mCache.remove(path);
        }

        /** The live item list. */
        public List<XImagesItemData> GetItemsData()
        {
            return mItems;
        }

        /** Shows the current item list; call on the UI thread. */
        public void Update()
        {
            synchronized (mItems)
            {
                mShowItems = new ArrayList<XImagesItemData>(mItems);
            }
            notifyDataSetChanged();
        }

        public void Clear()
        {
            synchronized (mItems)
            {
                mItems.clear();
            }
            synchronized (mQueue)
            {
                mQueue.clear();
            }
            mShowItems = new ArrayList<XImagesItemData>();
            mCache.evictAll();
            notifyDataSetChanged();
        }

        /** Image shown in a row until its thumbnail is loaded. */
        public void SetDefBitmap(int resId)
        {
            mDefBitmap = resId;
        }

        /** The row views the ListView shows now. */
        public View[] GetShowItems()
        {
            List<View> views = new ArrayList<View>();
            for (int i = 0; i < mListView.getChildCount(); i++)
            {
                View v = mListView.getChildAt(i);
                if (mRows.containsKey(v))
                {
                    views.add(v);
                }
            }
            return views.toArray(new View[views.size()]);
        }

        /**
         * The file at path has changed (e.g. its download finished): its thumbnail is loaded again.
         */
        public void ImageUpdate(String path)
        {
            mCache.remove(path);
            request(path);
        }

        public synchronized void StartLoadThread()
        {
            if (mLoadThread != null)
            {
                return;
            }
            mLoadThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    loadLoop();
                }
            }, "XImagesLoader");
            mLoadThread.setDaemon(true);
            mLoadThread.start();
        }

        public synchronized void StopLoadThread()
        {
            if (mLoadThread != null)
            {
                mLoadThread.interrupt();
                mLoadThread = null;
            }
        }

        private void request(String path)
        {
            synchronized (mQueue)
            {
                mQueue.remove(path);
                mQueue.addFirst(path);
                mQueue.notifyAll();
            }
        }

        private void loadLoop()
        {
            while (mLoadThread == Thread.currentThread())
            {
                final String path;
                synchronized (mQueue)
                {
                    while (mQueue.isEmpty())
                    {
                        try
                        {
                            mQueue.wait();
                        }
                        catch (InterruptedException e)
                        {
                            return;
                        }
                    }
                    path = mQueue.removeFirst();
                }
                String picture = path;
                if (!isPicture(path))
                {
                    IOnFileThumbnail ls = sOnFileThumbnail;
                    picture = ls != null ? ls.Thumbnail(path) : null;
                }
                final Bitmap bitmap = picture == null || picture.length() == 0 ? null
                        : decode(picture, THUMB_WIDTH, THUMB_HEIGHT);
                if (bitmap != null)
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mCache.put(path, bitmap);
                            for (View v : GetShowItems())
                            {
                                if (path.equals(mRows.get(v).mPath))
                                {
                                    mImagesAdapter.GetImageView(v).setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getCount()
        {
            return mShowItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mShowItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView != null ? convertView : mImagesAdapter.NewView(mContext);
            XImagesItemData item = mShowItems.get(position);
            mRows.put(v, item);
            ImageView iv = mImagesAdapter.GetImageView(v);
            Bitmap bitmap = mCache.get(item.mPath);
            if (bitmap != null)
            {
                iv.setImageBitmap(bitmap);
            }
            else
            {
                if (mDefBitmap != 0)
                {
                    iv.setImageResource(mDefBitmap);
                }
                else
                {
                    iv.setImageDrawable(null);
                }
                request(item.mPath);
            }
            mImagesAdapter.OnShow(v, item.mUserObj);
            return v;
        }
    }
}
