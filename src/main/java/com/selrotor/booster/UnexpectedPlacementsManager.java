/*
 * Limits "unexpected placements" with a per-session cap and a per-day cap. The session count lives
 * in memory on a lazily created singleton and resets when a session-end broadcast arrives. The
 * daily record is a comma-separated list of show timestamps in shared preferences. Callers check
 * isPlacementAvailable before showing and call recordPlacementShown afterwards, which updates both
 * counts.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class UnexpectedPlacementsManager {

	public static UnexpectedPlacementsManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Counts shows since the last session-end broadcast. It is not persisted, so a new process
	 * starts at 0.
	 */
	private int shownInSession;

	private UnexpectedPlacementsManager() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("hs.app.session.SESSION_END");
		AppContext2.getContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("hs.app.session.SESSION_END".equals(intent.getAction())) {
					shownInSession = 0;
				}
			}
		}, intentFilter);
	}

	public boolean isPlacementAvailable() {
		boolean available = false;
		if (shownInSession >= RemoteConfig.getInt(1, new String[]{"Application", "ContentRecommendRule", "PlacementsB", "CountLimitPerSession"})) {
			Logger3.log("RR_PLACEMENT", "UnexpectedPlacementsMgr  isPlacementAvailable()  false  reason: has shown unexpected placements in this session");
		} else {
			InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_unexpected_placements");
			String lastShownTimesString = prefs.getString("PREF_PROMOTE_SHOWN_TIME_LIST", "");
			if (TextUtils.isEmpty(lastShownTimesString)) {
				available = true;
			} else {
				int maxShowInOneDay = RemoteConfig.getInt(2, new String[]{"Application", "ContentRecommendRule", "PlacementsB", "CountLimitPerDay"});
				String[] lastShownTimes = lastShownTimesString.split(",");
				// Showing is allowed when fewer than max shows are stored, or when the max-th
				// newest is not from today. Example: with max 2 and list t1,t2,t3, t2 is checked.
				// If t2 is from an earlier day, at most t3 is from today. A max of 0 or less
				// blocks every show.
				if (maxShowInOneDay > 0 && (lastShownTimes.length < maxShowInOneDay
						|| !TimeUtils.isToday(Long.parseLong(lastShownTimes[lastShownTimes.length - maxShowInOneDay])))) {
					available = true;
				} else {
					Logger3.log("RR_PLACEMENT", "UnexpectedPlacementsMgr  isPlacementAvailable()  false  reason: has shown too many unexpected placements today");
				}
			}
		}
		return available;
	}

	public void recordPlacementShown() {
		shownInSession++;
		InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_unexpected_placements");
		String lastShownTimesString = prefs.getString("PREF_PROMOTE_SHOWN_TIME_LIST", "");
		StringBuilder stringBuilder = new StringBuilder();
		// Entries not from today are dropped, then now is appended. The trailing comma does no
		// harm because split discards trailing empty strings.
		if (!TextUtils.isEmpty(lastShownTimesString)) {
			String[] lastShownTimes = lastShownTimesString.split(",");
			for (String time : lastShownTimes) {
				if (TimeUtils.isToday(Long.parseLong(time))) {
					stringBuilder.append(time).append(",");
				}
			}
		}
		stringBuilder.append(String.valueOf(System.currentTimeMillis())).append(",");
		prefs.putString("PREF_PROMOTE_SHOWN_TIME_LIST", stringBuilder.toString());
	}

	/**
	 * The holder class defers construction, and with it the receiver registration, until the first
	 * getInstance call.
	 */
	static class InstanceHolder {

		final static private UnexpectedPlacementsManager INSTANCE = new UnexpectedPlacementsManager();
	}
}
