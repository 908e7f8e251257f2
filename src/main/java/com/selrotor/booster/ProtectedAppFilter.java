/*
 * Decides whether a scanned app is kept out of the selection. An app counts as protected when it
 * is on the boost ignore list, in the usage package list, recent, an input, launcher or alarm app,
 * or a music player while music players are allowed. The lists and the flag are read once in the
 * constructor.
 */
package com.selrotor.booster;

import com.tormerio.device.common.HSAppInfo;

import java.util.List;

public class ProtectedAppFilter
{
	private List<String> protectedPackages;
	private boolean allowMusicPlayer;
	private List<String> whitelist;

	public ProtectedAppFilter()
	{
		whitelist = MemoryBoostProvider.getBoostIgnoreList(AppContext2.getContext());
		protectedPackages = AppUsageQuery.getUsagePackages();
		allowMusicPlayer = HandlerUtils.isMusicPlayerAllowed();
	}

	public boolean isProtected(HSAppInfo appInfo)
	{
		if (whitelist.contains(appInfo.getPackageName())
				|| appInfo.isRecentApp()
				|| protectedPackages.contains(appInfo.getPackageName())
				|| appInfo.isInputApp()
				|| appInfo.isLauncherApp()
				|| appInfo.isAlarmApp())
		{
			return true;
		}

		if (appInfo.isMusicPlayer() && allowMusicPlayer)
		{
			return true;
		}

		return false;
	}
}
