// Stand-in for the vendor's player window library: what one video window plays and how (the object a window holds).
package com.ui.media;

public class PlayerAttribute {
    /** SDK user handle the stream's replies go to. */
    public int _userId;
    public String devId;
    public int devType;
    public int nChnnel;
    /** SDK play handle; 0 = no stream open. */
    public int lPlayHandle;
    /** 1 = paused. */
    public int nPause;
    /** 0 = main stream, 1 = sub stream. */
    public int nStreamType;
    public boolean bSound;
    public boolean bRecord;
    public boolean bFishSW180;
    public boolean bFishSW360;
    public String recordFileName;
    /** Width / height of the video; the usual 16:9 until the stream reports its size. */
    public float videoScale = 16f / 9f;

    /** What a player tells about the stream it shows. */
    public interface IPlayerAttribute {
        int getPlayHandle();

        String getDevId();

        int getDevType();

        int getChannelId();

        int getStreamType();
    }
}
