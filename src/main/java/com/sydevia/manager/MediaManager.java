/*
 * Drives the edit mode of a picture and video list held by an XImagesListAdapter: showing and
 * checking selection boxes, deleting checked files and sharing checked paths. Selection lives in
 * two places, the ButtonCheck views of the rows currently shown and the mChecked flag on each
 * item's ItemData user object. Only the flags decide what SetDelete and SetShare act on.
 */
package com.sydevia.manager;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XImages.XImagesItemData;
import com.ui.controls.XImages.XImagesListAdapter;
import com.xm.csee.R;
import com.sydevia.entity.ItemData;
import com.sydevia.utils.ShareToPlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**修改图片和视频管理*/
public class MediaManager  {

    private boolean mIsDelete=false;
    //设置编辑状态
    public void SetEdit(XImagesListAdapter mLAT, boolean bEdit) {
        //处理可显示项
        View[] items = mLAT.GetShowItems();
        // Only the row views currently shown are touched, and each box is unchecked; the items'
        // mChecked flags are left as they are.
        for (int i = 0; i < items.length; i++) {
            ButtonCheck bc = (ButtonCheck) items[i].findViewById(R.id.bcSelected);
            bc.setVisibility(bEdit ? View.VISIBLE : View.INVISIBLE);
            bc.setBtnValue(0);
        }
    }



    //删除方法
    public boolean SetDelete(XImagesListAdapter mLAT) {
        //删除数据
        List<XImagesItemData> datas = mLAT.GetItemsData();
        // After a checked item is removed, i-- makes the next pass look at the same index again,
        // so that as the list shrinks the following item is not skipped.
        for (int i = 0; i < datas.size(); i++) {
            XImagesItemData item = datas.get(i);
            ItemData data = (ItemData) item.mUserObj;
            if (data.mChecked) {
                //删除数据
                int [] times=new int[6];
                getTitle(data.mPath,times);
                mLAT.RemoveItem(data.mPath);
                deleteMedia(data.mPath);
                i--;
                mIsDelete = true; //有删除时返回true
            }
        }
        // Returns true if an item was deleted in this or any earlier call since the last
        // setIsDelete(false).
        return mIsDelete;
    }

    public void setIsDelete(boolean isdelete){
        mIsDelete=isdelete;
    }



    //    删除文件方法
    public boolean deleteMedia(String path) {
        // A null path yields false; a path with no file behind it counts as deleted and yields
        // true; otherwise the result is that of File.delete.
        boolean result = false;
        if (path != null) {
            File file = new File(path);
            if (file != null && file.exists()) {
                result = file.delete();
            } else {
                result = true;
            }
        }
        return result;

    }

    public void SetSelectedAll(XImagesListAdapter mLAT, boolean bSelectedAll) {
        View[] items = mLAT.GetShowItems();
        for (int i = 0; i < items.length; i++) {
            ButtonCheck bc = (ButtonCheck) items[i].findViewById(R.id.bcSelected);
            if (bSelectedAll) {
                bc.setBtnValue(1);
            } else {
                bc.setBtnValue(0);
            }
        }
        // Flags are set on every item, not just the shown rows, so select-all also covers rows not
        // on screen.
        List<XImagesItemData> datas = mLAT.GetItemsData();
        for (int i = 0; i < datas.size(); i++) {
            XImagesItemData item = datas.get(i);
            ItemData data = (ItemData) item.mUserObj;
            data.mChecked = bSelectedAll;
        }
    }

    public void SetCancelAll(XImagesListAdapter mLAT) {
        //取消处理可显示项的数据
        View[] items = mLAT.GetShowItems();
        for (int i = 0; i < items.length; i++) {
            ButtonCheck bc = (ButtonCheck) items[i].findViewById(R.id.bcSelected);
            bc.setVisibility(View.INVISIBLE);
            bc.setBtnValue(0);
        }

        List<XImagesItemData> datas = mLAT.GetItemsData();
        for (int i = 0; i < datas.size(); i++) {
            XImagesItemData item = datas.get(i);
            ItemData data = (ItemData) item.mUserObj;
            data.mChecked = false;
        }

    }


    //    分享方法
    public void SetShare(XImagesListAdapter mLAT, int index, Context context) {

        List<String> sharePath = new ArrayList<String>();
        List<XImagesItemData> datas = mLAT.GetItemsData();
        for (int i = 0; i < datas.size(); i++) {
            XImagesItemData item = datas.get(i);
            ItemData data = (ItemData) item.mUserObj;
            //如果点击item是选择状态将其路径加入sharepath列表中
            if (data.mChecked) {
                sharePath.add(data.mPath);
            }
        }


        //将要分享的图片或者视频路径传入分享方法
        if (sharePath.size() >= 1) {
            // Index 0 shares every checked path as pictures; index 1 allows one video and shows
            // the share_video_tip toast when more are checked; any other index does nothing.
            if (index == 0) {
                ShareToPlatform.getInstance(context).sharePicture(sharePath);
            } else if (index == 1) {
                if (sharePath.size() > 1) {
                    Toast.makeText(context, FunSDK.TS("share_video_tip"), Toast.LENGTH_SHORT).show();
                } else {
                    ShareToPlatform.getInstance(context).shareVideo(sharePath.get(0));
                }
            }

        } else {
            Toast.makeText(context, FunSDK.TS("share_tip"), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Fills times with the file's last-modified moment in local time as year, month, day, hour,
     * minute and second. The Date getters count years from 1900 and months from 0, hence the
     * offsets. The title has no zero padding, so month 3, day 7 ends in /3/7.
     */
    public String getTitle(String filePath, int []times) {
        File f = new File(filePath);
        long lTime = f.lastModified();
        Date date = new Date(lTime);
        times[0]=date.getYear() + 1900;
        times[1]=date.getMonth() + 1;
        times[2]=date.getDate();
        times[3]=date.getHours();
        times[4]=date.getMinutes();
        times[5]=date.getSeconds();
        return times[0] + "/" + times[1] + "/" + times[2];
    }
}
