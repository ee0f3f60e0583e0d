// Part of the FunSDK stand-in (the vendor's native device SDK): the players. They report start, buffering,
// play position and end the way the SDK does, keep pause/sound/speed/seek state, and write real files for
// snapshots, recordings and thumbnails. They draw nothing into the views they are given.
package com.lib.sim;

import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.EFUN_ERROR;
import com.lib.decoder.DecoderManaer;
import com.lib.sdk.struct.ATTR_WITH_HEITH;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaHost {
    /** play handles start here, so they never equal a listener handle */
    private static final int FIRST_HANDLE = 100000;

    /** One player (play handle). */
    public static class Player {
        public final int handle;
        final int hUser;
        /** device id, or the file for a local file */
        public final String source;
        /** "real", "record", "local", "picture", "cloud", "square", "talk" */
        public final String kind;
        public int stream;
        /** false when the start failed */
        public boolean playing;
        public boolean paused;
        public int volume;
        /** -2..2: slower (negative) or faster (positive) playback */
        public int speed;
        /** play position and content range, seconds since epoch (0 for live video) */
        public long position, start, end;
        public int width, height;
        public Object view;
        public boolean hardDecode = DecoderManaer.IsEnableHDec();
        /** microphone bytes sent on a talk link */
        public long talkBytes;
        /** file being recorded, null when not recording */
        public String recordFile;
        long recordFrom;
        final Map<Integer, Integer> attrs = new HashMap<>();
        Runnable ticker;

        Player(int handle, int hUser, String source, String kind) {
            this.handle = handle;
            this.hUser = hUser;
            this.source = source;
            this.kind = kind;
        }
    }

    private static final Map<Integer, Player> sPlayers = new LinkedHashMap<>();
    /** attributes set on listener handles (SetIntAttr(hUser, ...)) and global ones (SetFunIntAttr) */
    private static final Map<String, Integer> sAttrs = new HashMap<>();
    private static int sNextHandle = FIRST_HANDLE;

    // ---- test-facing ----

    /** The player of a play handle, null when it was stopped or never existed. */
    public static synchronized Player player(int handle) {
        return sPlayers.get(handle);
    }

    public static synchronized java.util.Collection<Player> players() {
        return new java.util.ArrayList<>(sPlayers.values());
    }

    static synchronized void reset() {
        for (Player p : sPlayers.values()) {
            if (p.ticker != null) {
                Sim.cancel(p.ticker);
            }
        }
        sPlayers.clear();
        sAttrs.clear();
        sNextHandle = FIRST_HANDLE;
    }

    // ---- time ----

    /** FunSDK time of a struct time: seconds since epoch. */
    static long seconds(SDK_SYSTEM_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.st_0_year, t.st_1_month - 1, t.st_2_day, t.st_4_hour, t.st_5_minute, t.st_6_second);
        return c.getTimeInMillis() / 1000;
    }

    static String timeText(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(seconds * 1000);
    }

    // ---- starting ----

    private static synchronized Player newPlayer(int hUser, String source, String kind, Object view) {
        Player p = new Player(sNextHandle++, hUser, source, kind);
        p.view = view;
        sPlayers.put(p.handle, p);
        return p;
    }

    private static void failed(Player p, int code, int seq) {
        p.playing = false;
        Sim.replyDelayed(0, p.hUser, 5501, code, 0, p.source, null, seq, p.handle, 0);
    }

    /**
     * 5501 (arg3: 0 = reached on the LAN, 1 = through P2P), the fish-eye frame (it comes with the first
     * pictures), 5516 and 5517 (buffering done), 5508.
     */
    private static void started(Player p, Device d, int seq) {
        p.playing = true;
        p.width = p.stream == 0 ? 1920 : 640;
        p.height = p.stream == 0 ? 1080 : 360;
        int link = d != null && !d.lan ? 1 : 0;
        Sim.replyDelayed(0, p.hUser, 5501, 0, (int) p.start, p.source, null, seq, p.handle, p.kind.equals("local") ? (int) p.end : link);
        SDK_FishEyeFrame frame = d == null ? null : MediaFiles.fishEyeFrame(d);
        if (frame != null) {
            byte[] s = G.ObjToBytes(frame);
            byte[] data = new byte[8 + s.length];
            System.arraycopy(s, 0, data, 8, s.length);
            Sim.replyDelayed(0, p.hUser, 5526, 0, MediaFiles.frameType(frame), p.source, data, seq, p.handle, 0);
        }
        Sim.replyDelayed(0, p.hUser, 5516, 0, 0, p.source, null, seq, p.handle, 0);
        Sim.replyDelayed(0, p.hUser, 5517, 0, 0, p.source, null, seq, p.handle, 0);
        info(p);
        if (p.end > p.start) {
            schedule(p);
        }
    }

    /** 5508: ex.str = "yyyy-MM-dd HH:mm:ss" of what is shown now; live video adds ";rate=<bytes per second>". */
    private static void info(Player p) {
        long t = p.position;
        String rate = "";
        if (p.kind.equals("real") || p.kind.equals("square")) {
            Device d = DeviceHost.device(p.source);
            t = (System.currentTimeMillis() + (d == null ? 0 : d.clockOffsetMs)) / 1000;
            rate = ";rate=" + (p.stream == 0 ? 262144 : 49152);
        }
        Sim.replyDelayed(0, p.hUser, 5508, 0, 0, timeText(t) + rate, null, 0, p.handle, 0);
    }

    /** Recorded video advances while it plays: a 5508 per step, 5509 at the end. */
    private static void schedule(final Player p) {
        if (p.ticker != null) {
            Sim.cancel(p.ticker);
        }
        p.ticker = new Runnable() {
            @Override
            public void run() {
                synchronized (MediaHost.class) {
                    if (sPlayers.get(p.handle) != p || p.paused || !p.playing) {
                        return;
                    }
                    p.position += p.speed > 0 ? 2L * p.speed : 1;
                    if (p.position >= p.end) {
                        p.position = p.end;
                        p.playing = false;
                        info(p);
                        Sim.replyDelayed(0, p.hUser, 5509, 0, 0, p.source, null, 0, p.handle, 0);
                        return;
                    }
                    info(p);
                    Sim.postDelayed(this, p.speed < 0 ? 2000L * -p.speed : 1000L);
                }
            }
        };
        Sim.postDelayed(p.ticker, p.speed < 0 ? 2000L * -p.speed : 1000L);
    }

    public static int realPlay(int h, String devId, int stream, Object view, int seq) {
        Player p = newPlayer(h, devId, "real", view);
        p.stream = stream;
        try {
            started(p, DeviceHost.login(devId), seq);
        } catch (SimError e) {
            failed(p, e.code, seq);
        }
        return p.handle;
    }

    /** A recording of the card, by file (H264_DVR_FILE_DATA) or from the first recording of a time range (H264_DVR_FINDINFO). */
    public static int recordPlay(int h, String devId, byte[] file, byte[] findInfo, Object view, int seq) {
        Player p = newPlayer(h, devId, "record", view);
        try {
            Device d = DeviceHost.login(devId);
            if (!d.sdCard) {
                throw new SimError(EFUN_ERROR.DEV_NO_SD_CARD);
            }
            if (file != null) {
                H264_DVR_FILE_DATA f = new H264_DVR_FILE_DATA();
                G.BytesToObj(f, file);
                p.start = seconds(f.st_3_beginTime);
                p.end = seconds(f.st_4_endTime);
                p.stream = f.getFileName().endsWith("[1].h264") ? 1 : 0;
            } else {
                H264_DVR_FINDINFO q = new H264_DVR_FINDINFO();
                G.BytesToObj(q, findInfo);
                if (q.st_1_nFileType == H264_DVR_FINDINFO.FILE_TYPE_PICTURE) {
                    q.st_1_nFileType = H264_DVR_FINDINFO.FILE_TYPE_ALL_VIDEO;
                }
                List<H264_DVR_FILE_DATA> list = DeviceHost.files(d, q);
                if (list.isEmpty()) {
                    throw new SimError(EFUN_ERROR.DEV_NO_FILE);
                }
                p.start = seconds(list.get(0).st_3_beginTime);
                p.end = seconds(list.get(list.size() - 1).st_4_endTime);
                p.stream = q.st_6_StreamType;
            }
            p.position = p.start;
            started(p, d, seq);
        } catch (SimError e) {
            failed(p, e.code, seq);
        }
        return p.handle;
    }

    /** A file on the phone: a video the SDK wrote (5501 arg2 = start, arg3 = end) or a picture. */
    public static int localPlay(int h, String file, Object view, int seq) {
        JSONObject head = MediaFiles.videoHeader(file);
        boolean picture = head == null && file != null && new File(file).isFile() && file.endsWith(".jpg");
        Player p = newPlayer(h, file, picture ? "picture" : "local", view);
        if (head == null && !picture) {
            failed(p, EFUN_ERROR.FILE_NOT_EXIST, seq);
            return p.handle;
        }
        if (head != null) {
            p.start = head.getLongValue("start");
            p.end = head.getLongValue("end");
            p.position = p.start;
            p.stream = head.getIntValue("width") > 640 ? 0 : 1;
        }
        Device d = head == null ? null : DeviceHost.device(head.getString("dev"));
        p.playing = true;
        if (picture) {
            SDK_FishEyeFrame frame = MediaFiles.readFishEye(file);
            Sim.replyDelayed(0, h, 5501, 0, 0, file, null, seq, p.handle, 0);
            if (frame != null) {
                byte[] s = G.ObjToBytes(frame);
                byte[] data = new byte[8 + s.length];
                System.arraycopy(s, 0, data, 8, s.length);
                Sim.replyDelayed(0, h, 5526, 0, MediaFiles.frameType(frame), file, data, seq, p.handle, 0);
            }
            return p.handle;
        }
        started(p, d, seq);
        return p.handle;
    }

    /** A video of the video square (square.json: id -> its information), or null when the square has no such id. */
    public static JSONObject squareVideo(String videoId) {
        return Sim.json("/com/lib/sim/square.json").getJSONObject(videoId);
    }

    /** A video of the square plays as a device's live stream does; an unknown id fails with VIDEO_NOT_FOUND. */
    public static int square(int h, String videoId, Object view, int seq) {
        Player p = newPlayer(h, videoId, "square", view);
        if (squareVideo(videoId) == null) {
            failed(p, EFUN_ERROR.VIDEO_NOT_FOUND, seq);
        } else {
            started(p, null, seq);
        }
        return p.handle;
    }

    /** Cloud storage is a service nobody has here: the start fails. */
    public static int unavailable(int h, String source, String kind, Object view, int code, int seq) {
        Player p = newPlayer(h, source, kind, view);
        failed(p, code, seq);
        return p.handle;
    }

    /** Intercom: a "talk" player of the device; 5502 says whether the link is up. */
    public static int talk(int h, String devId, int seq) {
        Player p = newPlayer(h, devId, "talk", null);
        try {
            DeviceHost.login(devId);
            p.playing = true;
            Sim.replyDelayed(0, h, 5502, 0, 0, devId, null, seq, p.handle, 0);
        } catch (SimError e) {
            p.playing = false;
            Sim.replyDelayed(0, h, 5502, e.code, 0, devId, null, seq, p.handle, 0);
        }
        return p.handle;
    }

    /** Counts the microphone bytes that reached the device (Player.talkBytes). */
    public static synchronized int talkData(int handle, int len) {
        Player p = sPlayers.get(handle);
        if (p == null || !p.playing || !p.kind.equals("talk")) {
            return EFUN_ERROR.DEV_NOT_SUPPORTED;
        }
        p.talkBytes += Math.max(0, len);
        return 0;
    }

    // ---- control ----

    public static synchronized int stop(int handle) {
        Player p = sPlayers.remove(handle);
        if (p == null) {
            return EFUN_ERROR.DEV_NOT_SUPPORTED;
        }
        if (p.ticker != null) {
            Sim.cancel(p.ticker);
        }
        if (p.recordFile != null) {
            finishRecord(p);
        }
        p.playing = false;
        return 0;
    }

    public static synchronized int pause(int handle, int pause, int seq) {
        Player p = sPlayers.get(handle);
        if (p == null) {
            return EFUN_ERROR.DEV_NOT_SUPPORTED;
        }
        boolean was = p.paused;
        p.paused = pause == 1;
        if (was && !p.paused && p.playing && p.end > p.start) {
            schedule(p);
        }
        Sim.replyDelayed(0, p.hUser, 5503, 0, p.paused ? 1 : 0, p.source, null, seq, p.handle, 0);
        return 0;
    }

    public static synchronized int setSound(int handle, int volume) {
        Player p = sPlayers.get(handle);
        if (p == null) {
            return EFUN_ERROR.DEV_NOT_SUPPORTED;
        }
        p.volume = volume;
        return 0;
    }

    public static synchronized int setSpeed(int handle, int speed) {
        Player p = sPlayers.get(handle);
        if (p == null) {
            return EFUN_ERROR.DEV_NOT_SUPPORTED;
        }
        p.speed = Math.max(-2, Math.min(2, speed));
        if (p.playing && !p.paused && p.end > p.start) {
            schedule(p);
        }
        return 0;
    }

    /** absTime > 0: that FunSDK time; else addTime seconds after the start. 5511, then 5508. */
    public static synchronized int seek(int handle, int addTime, int absTime, int seq) {
        Player p = sPlayers.get(handle);
        if (p == null) {
            return EFUN_ERROR.DEV_NOT_SUPPORTED;
        }
        if (p.end <= p.start) {
            Sim.replyDelayed(0, p.hUser, 5511, EFUN_ERROR.DEV_NOT_SUPPORTED, 0, p.source, null, seq, p.handle, 0);
            return 0;
        }
        long t = absTime > 0 ? absTime : p.start + addTime;
        p.position = Math.max(p.start, Math.min(p.end, t));
        p.playing = true;
        Sim.replyDelayed(0, p.hUser, 5511, 0, 0, p.source, null, seq, p.handle, 0);
        info(p);
        if (!p.paused) {
            schedule(p);
        }
        return 0;
    }

    public static synchronized int setPlayView(int handle, Object view, int seq) {
        Player p = sPlayers.get(handle);
        if (p == null) {
            return EFUN_ERROR.DEV_NOT_SUPPORTED;
        }
        p.view = view;
        Sim.replyDelayed(0, p.hUser, 5525, 0, 0, p.source, null, seq, p.handle, 0);
        return 0;
    }

    // ---- files ----

    private static Device deviceOf(Player p) {
        return p.kind.equals("real") || p.kind.equals("record") ? DeviceHost.device(p.source) : null;
    }

    private static String label(Player p) {
        Device d = deviceOf(p);
        return (d == null ? new File(p.source).getName() : d.name) + " " + timeText(p.kind.equals("real") ? System.currentTimeMillis() / 1000 : p.position);
    }

    /** 5507: a JPEG (or a raw .fyuv frame) of what the player shows. */
    public static synchronized int snap(int handle, String file, int seq) {
        Player p = sPlayers.get(handle);
        if (p == null || !p.playing) {
            return EFUN_ERROR.DEV_NOT_SUPPORTED;
        }
        try {
            if (file.endsWith(".fyuv")) {
                MediaFiles.writeRaw(file, 320, 180);
            } else {
                MediaFiles.writeJpeg(file, deviceOf(p), p.width, p.height, label(p));
            }
            Sim.replyDelayed(0, p.hUser, 5507, 0, 0, file, null, seq, p.handle, 0);
        } catch (IOException e) {
            Sim.replyDelayed(0, p.hUser, 5507, EFUN_ERROR.FILE_NOT_EXIST, 0, file, null, seq, p.handle, 0);
        }
        return 0;
    }

    /** 5505: the video file exists from now on; MediaStopRecord (or stopping the player) completes it. */
    public static synchronized int startRecord(int handle, String file, int seq) {
        Player p = sPlayers.get(handle);
        if (p == null || !p.playing) {
            return EFUN_ERROR.DEV_NOT_SUPPORTED;
        }
        p.recordFile = file;
        p.recordFrom = recordClock(p);
        try {
            MediaFiles.writeVideo(file, deviceId(p), p.recordFrom, p.recordFrom + 1, p.width, p.height);
            Sim.replyDelayed(0, p.hUser, 5505, 0, 0, file, null, seq, p.handle, 0);
        } catch (IOException e) {
            p.recordFile = null;
            Sim.replyDelayed(0, p.hUser, 5505, EFUN_ERROR.FILE_NOT_EXIST, 0, file, null, seq, p.handle, 0);
        }
        return 0;
    }

    /** 5506: ex.str = the finished file */
    public static synchronized int stopRecord(int handle, int seq) {
        Player p = sPlayers.get(handle);
        if (p == null || p.recordFile == null) {
            return EFUN_ERROR.DEV_NOT_SUPPORTED;
        }
        String file = p.recordFile;
        boolean ok = finishRecord(p);
        Sim.replyDelayed(0, p.hUser, 5506, ok ? 0 : EFUN_ERROR.FILE_NOT_EXIST, 0, file, null, seq, p.handle, 0);
        return 0;
    }

    private static long recordClock(Player p) {
        return p.kind.equals("real") ? System.currentTimeMillis() / 1000 : p.position;
    }

    private static String deviceId(Player p) {
        JSONObject head = p.kind.equals("local") ? MediaFiles.videoHeader(p.source) : null;
        return head != null ? head.getString("dev") : p.source;
    }

    private static boolean finishRecord(Player p) {
        String file = p.recordFile;
        p.recordFile = null;
        try {
            MediaFiles.writeVideo(file, deviceId(p), p.recordFrom, Math.max(recordClock(p), p.recordFrom + 1), p.width, p.height);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 5527: JPEG of the current picture */
    public static synchronized int thumbnail(int handle, String file, int seq) {
        Player p = sPlayers.get(handle);
        if (p == null || !p.playing) {
            return EFUN_ERROR.DEV_NOT_SUPPORTED;
        }
        try {
            MediaFiles.writeJpeg(file, deviceOf(p), 320, 180, label(p));
            Sim.replyDelayed(0, p.hUser, 5527, 0, 0, file, null, seq, p.handle, 0);
        } catch (IOException e) {
            Sim.replyDelayed(0, p.hUser, 5527, EFUN_ERROR.FILE_NOT_EXIST, 0, file, null, seq, p.handle, 0);
        }
        return 0;
    }

    /** GetMediaThumbnail: JPEG of a video or picture file on the phone; 0 when written. */
    public static int fileThumbnail(String src, String out) {
        if (src == null || !new File(src).isFile()) {
            return EFUN_ERROR.FILE_NOT_EXIST;
        }
        JSONObject head = MediaFiles.videoHeader(src);
        try {
            MediaFiles.writeJpeg(out, head == null ? null : DeviceHost.device(head.getString("dev")), 320, 180,
                    head == null ? new File(src).getName() : timeText(head.getLongValue("start")));
            return 0;
        } catch (IOException e) {
            return EFUN_ERROR.FILE_NOT_EXIST;
        }
    }

    /** MediaGetDecParam: "H264 1920x1080 25fps" for a video the SDK can play, null otherwise. */
    public static String decodeParams(String file) {
        JSONObject head = MediaFiles.videoHeader(file);
        return head == null ? null : head.getString("codec") + " " + head.getIntValue("width") + "x" + head.getIntValue("height") + " " + head.getIntValue("fps") + "fps";
    }

    // ---- attributes ----

    /** 10008: picture size as ATTR_WITH_HEITH. */
    public static synchronized int getAttr(int handle, int attr, byte[] out) {
        Player p = sPlayers.get(handle);
        if (p == null || attr != 10008 || out == null) {
            return EFUN_ERROR.DEV_NOT_SUPPORTED;
        }
        ATTR_WITH_HEITH wh = new ATTR_WITH_HEITH();
        wh.st_0_width = p.width;
        wh.st_1_height = p.height;
        byte[] data = G.ObjToBytes(wh);
        System.arraycopy(data, 0, out, 0, Math.min(data.length, out.length));
        return 0;
    }

    public static synchronized int setIntAttr(int handle, int attr, int value) {
        Player p = sPlayers.get(handle);
        if (p != null) {
            p.attrs.put(attr, value);
        } else {
            sAttrs.put(handle + ":" + attr, value);
        }
        return 0;
    }

    /** Value set before with SetIntAttr, 0 when none. */
    public static synchronized int getIntAttr(int handle, int attr) {
        Player p = sPlayers.get(handle);
        if (p != null) {
            Integer v = p.attrs.get(attr);
            return v == null ? 0 : v;
        }
        Integer v = sAttrs.get(handle + ":" + attr);
        return v == null ? 0 : v;
    }

    /** Attribute of a listener handle or, with handle -1, a global one (SetFunIntAttr). */
    public static synchronized int attr(int handle, int attr) {
        Integer v = sAttrs.get(handle + ":" + attr);
        return v == null ? 0 : v;
    }
}
