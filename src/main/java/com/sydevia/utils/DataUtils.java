/*
 * Builds local file names for recordings and images fetched from a DVR, from either a file-list
 * record or a search request. The three getters pull stream type, order number and file type from
 * the record's file name through FileDataUtils. The name builders combine these with start and end
 * times and an optional device-id prefix.
 */
package com.sydevia.utils;

import com.basic.G;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.utils.XUtils;

public class DataUtils {
    
    /**
     * Each of these three getters returns 0 for a null record.
     */
    public static int getStreamType(H264_DVR_FILE_DATA mFile){
        if(mFile != null)
            return FileDataUtils.getStreamType(G.ToString(mFile.st_2_fileName));
        
        return 0;
    }
    
    public static int getOrderNum(H264_DVR_FILE_DATA mFile, int fileType){
        if(mFile != null)
            return FileDataUtils.getOrderNum(G.ToString(mFile.st_2_fileName), fileType);
        
        return 0;
    }
    
    public static int getFileType(H264_DVR_FILE_DATA mFile){
        if(mFile != null)
            return FileDataUtils.getIntFileType(G.ToString(mFile.st_2_fileName));
        
        return 0;
    }

    public static String getDownloadFileNameByData(String devId,
                                                   H264_DVR_FILE_DATA mFile, int fileType, boolean isThumbnail) {
        // Delegates with fileType 0, so the result is always the video-style ".mp4" name; devId
        // and the fileType argument are not used.
        return getDownloadFileNameByData(mFile, 0, isThumbnail);
    }
    
    /**
     * The pattern is "<begin>_<end>_<n>[_thumb].<ext>". Here n is the stream type for video (.mp4)
     * and fvideo (.fvideo), and the order number for images (.jpg); for example, stream type 1 as
     * a video thumbnail ends in "_1_thumb.mp4". Other fileType values give just "<begin>_<end>",
     * and a null record gives an empty string.
     */
    public static String getDownloadFileNameByData(H264_DVR_FILE_DATA mFile, int fileType, boolean isThumbnail){
        StringBuffer buffer = new StringBuffer();
        if(mFile != null){    
            buffer.append(mFile.st_3_beginTime.getTime(0));
            buffer.append("_");
            buffer.append(mFile.st_4_endTime.getTime(0));
            // 0: video, 1: image, 2: fvideo
            if(fileType == 0) {
                buffer.append("_");
                buffer.append(DataUtils.getStreamType(mFile));
                if(isThumbnail) 
                    buffer.append("_thumb");
                buffer.append(".mp4");
            } else if(fileType == 1) {
                buffer.append("_");  
                buffer.append(DataUtils.getOrderNum(mFile, 1));
                if(isThumbnail) 
                    buffer.append("_thumb");
                buffer.append(".jpg");
            } else if(fileType == 2){
                buffer.append("_");  
                buffer.append(DataUtils.getStreamType(mFile));
                if(isThumbnail) 
                	buffer.append("_thumb");
                buffer.append(".fvideo");
            }
        }
        
        return buffer.toString();
    }
    
    public static String getDownloadFileNameByData(H264_DVR_FILE_DATA mFile, String local_devId, boolean isThumbarl){
        // Adds the "<local_devId>_" prefix only when the id is non-empty; the name part always
        // uses fileType 0.
        if(XUtils.notEmpty(local_devId))
            return local_devId + "_" +  getDownloadFileNameByData(mFile, 0, isThumbarl);
        else 
            return getDownloadFileNameByData(mFile, 0, isThumbarl);
    }
    
    public static String getDownloadFileNameByInfo(H264_DVR_FINDINFO mFile){
        StringBuffer buffer = new StringBuffer();
        if(mFile != null){    
            // Appends the start year, then month through second, then "-" and the end hour, minute
            // and second, then ".mp4"; the end date is left out. Each part after the year goes
            // through XUtils.addZero, and a null request gives an empty string.
            buffer.append(mFile.st_2_startTime.st_0_dwYear)
                  .append(XUtils.addZero(mFile.st_2_startTime.st_1_dwMonth))
                  .append(XUtils.addZero(mFile.st_2_startTime.st_2_dwDay))
                  .append(XUtils.addZero(mFile.st_2_startTime.st_3_dwHour))
                  .append(XUtils.addZero(mFile.st_2_startTime.st_4_dwMinute))
                  .append(XUtils.addZero(mFile.st_2_startTime.st_5_dwSecond))
                  .append("-")
                  .append(XUtils.addZero(mFile.st_3_endTime.st_3_dwHour))
                  .append(XUtils.addZero(mFile.st_3_endTime.st_4_dwMinute))
                  .append(XUtils.addZero(mFile.st_3_endTime.st_5_dwSecond))
                  .append(".mp4");
        }
        
        return buffer.toString();
    }
    
    public static String getDownloadFileNameByInfo(H264_DVR_FINDINFO mFile, String local_devId){
        // Follows the same device-id prefix rule as the data-based overload.
        if(XUtils.notEmpty(local_devId))
            return local_devId + "_" + getDownloadFileNameByInfo(mFile);
        else 
        	return getDownloadFileNameByInfo(mFile);
    }
}
