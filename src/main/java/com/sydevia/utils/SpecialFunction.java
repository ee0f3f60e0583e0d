/*
 * Keeps a saved list of device serial numbers for which dewarping is skipped. A static table of
 * hardware and build-date prefixes decides which devices qualify. checkDontDewarpDevice matches a
 * device's hardware and build time against that table and, on a match, adds its serial and
 * rewrites the whole list as a JSON array. isDontDewarp then looks up serials only in that saved
 * list. init must run before any save, because it sets the file path under the app's files
 * directory and loads the serials already stored.
 */
package com.sydevia.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SpecialFunction {

    /**
     * Created lazily on the first getInstance call and shared by all callers afterwards.
     */
    private static SpecialFunction mInstance = null;

    static List<DontDewarpDeviceInfo> mDontDewarpDeviceHardware = new ArrayList<>();

    private String mDontDewarpPath = null;
    private List<String> mDontDewarpDevSNList = new ArrayList<>();

    public static SpecialFunction getInstance() {
        if (mInstance == null) {
            mInstance = new SpecialFunction();
        }
        return mInstance;
    }

    private SpecialFunction() {
    }

    public void init(Context c) {
        mDontDewarpPath = c.getApplicationContext().getFilesDir().getAbsolutePath() +
                File.separator + "special_dontdewarp";
        load();
    }

    private void load() {
        try {
            // Any failure here, such as a missing file or text that is not a JSON array, is
            // swallowed and leaves the list as it was. Calling init again appends the stored
            // serials a second time.
            String content = new String(FileUtils.readSDFile(mDontDewarpPath));
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                String deviceSN = jsonArray.getString(i);

                mDontDewarpDevSNList.add(deviceSN);
            }
        } catch (Exception e) {

        }
    }

    private void save() {
        try {
            JSONArray jsonArray = new JSONArray();
            for(String sn: mDontDewarpDevSNList) {
                jsonArray.put(sn);
            }
            // Each save rewrites the whole list. A failed write is ignored, so the file can fall
            // behind the in-memory list.
            FileUtils.writeSDFile(mDontDewarpPath, jsonArray.toString());
        } catch (Exception e) {

        }
    }

    public boolean isDontDewarpDevice(String hardware, String buildTime) {
        for(DontDewarpDeviceInfo devInfo: mDontDewarpDeviceHardware) {
            // Both checks are prefix matches. For example, hardware "HI3518E_RA50H10L_X" with
            // build time "2017-02-15 10:30" matches the first table entry. A null argument throws
            // here.
            if (hardware.startsWith(devInfo.hardware) &&
                    buildTime.startsWith(devInfo.buildDate)) {
                return true;
            }
        }
        return false;
    }

    public void putDontDewarpDeviceSN(String sn) {
        // A serial that is already present is not added twice, and the file is not rewritten for
        // it.
        if (mDontDewarpDevSNList.contains(sn)) {
            return;
        }
        mDontDewarpDevSNList.add(sn);
        save();
    }

    public void checkDontDewarpDevice(String hardware, String buildTime, String devSN) {
        if (isDontDewarpDevice(hardware, buildTime)) {
            putDontDewarpDeviceSN(devSN);
        }
    }

    public boolean isDontDewarp(String sn) {
        return mDontDewarpDevSNList.contains(sn);
    }

    static {
        // Each entry pairs a hardware prefix with a build-date prefix, and both must match. The
        // same hardware can appear with several dates, as RC50H20 does with three.
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518E_RA50H10L", "2017-02-15"));
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518E_RA53H13", "2017-01-03"));
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518EV200_RC50H20", "2017-03-02"));
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518EV200_RC50H20", "2016-12-23"));
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518EV200_RC50H20", "2016-11-26"));
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518E_50H10L", "2016-12-14"));
        mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518E_53H13", "2017-01-12"));
    }

    /**
     * Plain value holder for one row of the static table: a hardware prefix and a build-date
     * prefix.
     */
    static class DontDewarpDeviceInfo {
        String hardware;
        String buildDate;

        private DontDewarpDeviceInfo(String hardware, String buildDate) {
            this.hardware = hardware;
            this.buildDate = buildDate;
        }
    }
}
