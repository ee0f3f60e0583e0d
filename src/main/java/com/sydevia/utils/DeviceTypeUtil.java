/*
 * Decides whether a device is a rotating model from the hardware string in its SystemInfoBean.
 * List and map overloads look up the bean by serial number, and a deprecated overload checks the
 * stored device type instead.
 */
package com.sydevia.utils;

import com.lib.sdk.bean.SystemInfoBean;
import com.mobile.main.DataCenter;

import java.util.List;
import java.util.Map;

public class DeviceTypeUtil {
	private DeviceTypeUtil() {
	}

	public static boolean IsTurnRoundDevice(String devId, SystemInfoBean systemInfoBean) {
		String hardware = "";
		boolean ret = false;

		try {
			// A bean for another serial leaves hardware empty, which gives false. Otherwise any
			// "_" part of two or more characters that starts with "R" after trimming, like "R1" in
			// "AB_R1", gives true.
			if (null != systemInfoBean && systemInfoBean.getSerialNo().equals(devId)) {
				hardware = systemInfoBean.getHardWare();
			}
			String[] value = hardware.split("_");
			for (int i = 0; i < value.length; i++) {
				if (null != value[i] && value[i].length() >= 2 && value[i].trim().startsWith("R")) {
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	public static boolean IsTurnRoundDevice(String devId, List<SystemInfoBean> systemInfoBeanList) {
		if (null != systemInfoBeanList) {
			for (SystemInfoBean systemInfoBean : systemInfoBeanList) {
				if (null != systemInfoBean && systemInfoBean.getSerialNo().equals(devId)) {
					return IsTurnRoundDevice(devId, systemInfoBean);
				}
			}
		}
		return false;
	}
	
	@Deprecated
	public static boolean IsTurnRoundDevice(String devId) {
		int type = DataCenter.Instance().getDeviceType(devId);
		switch(type) {
		// rotating device type
		case 7: {
			return true;
		}
		}
		return false;
	}
	
	public static boolean IsTurnRoundDevice(String devId, Map<String, SystemInfoBean> systemInfoBeanMap) {
		if (null != systemInfoBeanMap && null != devId && !devId.equals("") && systemInfoBeanMap.containsKey(devId)) {
			return IsTurnRoundDevice(devId, systemInfoBeanMap.get(devId));
		}
		return false;
	}
}
