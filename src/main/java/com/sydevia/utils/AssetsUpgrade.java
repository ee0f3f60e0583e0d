/*
 * Picks a bundled firmware file in the "software" assets folder that is newer than a device's
 * reported version and build time, and copies asset files to a path on disk. getAssetSoftware
 * passes each asset name to isNewSoftware, which normalizes the device values with the two getTemp
 * helpers before matching.
 */
package com.sydevia.utils;

import android.content.Context;
import android.util.Log;

import com.lib.sdk.bean.SystemInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUpgrade {
	private static AssetsUpgrade mInstance = null;

	public static AssetsUpgrade getInstance() {
		if (mInstance == null) {
			mInstance = new AssetsUpgrade();
		}
		return mInstance;
	}

	private String getTempSoftwareVersion(String softwareVersion) {
		String tempVersion = softwareVersion;
		// Drops up to three leading dot-ended segments, so "A.B.C.XYZ" becomes "XYZ".
		for (int i = 0; i < 3; ++i) {
			if (tempVersion.contains(".")) {
				tempVersion = tempVersion.substring(tempVersion.indexOf(".") + 1);
			}
		}
		return tempVersion;
	}

	private String getTempReleaseDate(String releaseDate)
	{
		String tempDate = releaseDate;
		if (tempDate.contains(" ")) {
			tempDate = tempDate.substring(0, tempDate.indexOf(" "));
		}
		// Keeps the text before the first space and removes dashes, so "12-34-56 7" becomes
		// "123456".
		tempDate = tempDate.replace("-", "");
		return tempDate;
	}

	private boolean matchSoftware(String str0, String str1)
	{
		char[] chS0 = str0.toCharArray();
		char[] chS1 = str1.toCharArray();
		// Checks only up to the shorter length, and '*' on either side matches anything, so "AB*D"
		// matches "ABCDEF".
		for (int i = 0; (i < chS0.length) && (i < chS1.length); ++i) {
			if ((chS0[i] != '*') && (chS1[i] != '*') && (chS0[i] != chS1[i])) {
				return false;
			}
		}
		return true;
	}

	private boolean isNewSoftware(String filePath, String softwareVersion, String releaseDate)
	{
		try
		{
			String tempSoftwareVersion = getTempSoftwareVersion(softwareVersion);
			String tempReleaseDate = getTempReleaseDate(releaseDate);
			if (tempSoftwareVersion.length() < 24) {
				return false;
			}
			// Names must look like "<pattern>_<date>[.ext]", and the trimmed version needs 24 or
			// more characters; any exception, such as a name without "_", yields false.
			String[] tmps = filePath.split(File.separator);
			String name = tmps[(tmps.length - 1)];
			tmps = name.split("_");
			String subSWV = tmps[0];
			if (matchSoftware(subSWV, tempSoftwareVersion)) {
				String newDate = tmps[1];
				if (newDate.contains(".")) {
					newDate = newDate.substring(0, newDate.indexOf("."));
				}
				// This is a string comparison, so "123457" counts as newer than "123456".
				if (newDate.compareTo(tempReleaseDate) > 0)
					return true;
			}
			return false;
		} catch (Exception e) {
		}
		return false;
	}

	public String getAssetSoftware(Context context, SystemInfoBean systemInfo)
	{
		try
		{
			String softwareVersion = systemInfo.getSoftWareVersion();
			String relaseDate = systemInfo.getBuildTime();
			String[] files = context.getAssets().list("software");
			// The first match in listing order wins; the result is null if none match or the
			// listing fails.
			for (String filePath : files) {
				if (isNewSoftware(filePath, softwareVersion, relaseDate)) {
					return "software/" + filePath;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void Assets2Sd(Context context, String fileAssetPath, String fileSdPath) {
		File file = new File(fileSdPath);
		// An existing directory is left alone; copy errors are logged, not rethrown.
		if ((file.exists()) && (!file.isDirectory())) {
			file.delete();
		}
		try {
			copyBigDataToSD(context, fileAssetPath, fileSdPath);
			Log.d("test", "************拷贝成功");
		} catch (IOException e) {
			Log.d("test", "************拷贝失败");
			e.printStackTrace();
		}
	}

	@SuppressWarnings("resource")
	public static void copyBigDataToSD(Context context, String fileAssetPath, String strOutFileName) throws IOException {
		OutputStream myOutput = new FileOutputStream(strOutFileName);
		InputStream myInput = null;
		try {
			myInput = context.getAssets().open(fileAssetPath);
			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			// Copies 1024-byte chunks until read returns 0 or -1; the nested finally closes the
			// output even if closing the input throws.
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}
			myOutput.flush();
		} finally {
			try {
				if (myInput != null) {
					myInput.close();
				}
			} finally {
				myOutput.close();
			}
		}
	}
}
