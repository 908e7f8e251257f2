/*
 * Decides whether a scanned app is a threat from remotely configured rules. A package whitelist
 * applies only to the standard engine, and per-type switches mark which threat types count. Both
 * config values are read once, when the class loads.
 */
package com.selrotor.booster;

import com.tormerio.device.clean.security.HSSecurityInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SecurityInfoFilter {

	private static List<String> whiteList = (List<String>) RemoteConfig.getList("Application", "Modules", "Security", "WhiteList");
	private static Map<String, Boolean> virusTypeSwitches = (Map<String, Boolean>) RemoteConfig.getMap("Application", "Modules", "Security", "VirusType");


	public static boolean isThreat(HSSecurityInfo securityInfo) {

		List<String> blackVirusList = new ArrayList<>();
		// A failure here, such as missing type config, leaves the list holding only the types read
		// so far.
		try {
			for (Map.Entry<String, Boolean> entry : virusTypeSwitches.entrySet()) {
				if (entry.getValue()) {
					blackVirusList.add(entry.getKey());
				}
			}
		} catch (Exception ignored) {

		}

		// This is read on every call, unlike the two config fields.
		boolean useHugeVirusEngine = SecurityProvider.getHugeVirusEngine(AppContext2.getContext());
		if (!useHugeVirusEngine && whiteList != null) {
			//只有标准病毒库的情况下，需要检查这个app是否在白名单中
			for (String whiteApp : whiteList) {
				if (whiteApp.equalsIgnoreCase(securityInfo.getPackageName())) {
					//allow pass, 白名单过滤在，通过黑名单过滤前
					return false;
				}
			}
		}

		// With the large engine, any nonzero danger level is a threat. Otherwise it is a threat
		// only when getThreatType() matches an enabled type, ignoring case.
		if (securityInfo.getDangerLevel() != 0) {
			if (useHugeVirusEngine) {
				return true;
			}

			if (blackVirusList != null) {
				for (String blackVirus : blackVirusList) {
					if (securityInfo.getThreatType().equalsIgnoreCase(blackVirus)) {
						return true;
					}
				}
			}
		}

		return false;
	}

}
