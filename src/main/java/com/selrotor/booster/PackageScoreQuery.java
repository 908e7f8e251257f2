/*
 * Builds a cursor of per-package scores from usage_daily_transaction joined with package_info. For
 * each requested package, its memory, CPU, traffic and wake-lock sums become percentage shares of
 * the requested set's totals ("InRunning") and of all packages' totals ("InAll"). The shares are
 * then combined using weights from UsageDatabase. Three queries run inside one transaction: the
 * overall totals, the totals over the requested packages, and that same filter grouped per
 * package. A metric's weight stays zero when the requested packages have none of it, so that
 * metric drops out of both scores.
 */
package com.selrotor.booster;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class PackageScoreQuery {

	/**
	 * Returns null for empty input and an empty cursor if the database cannot be opened. If a
	 * query throws, the exception is printed and the cursor is returned with whatever rows were
	 * already added.
	 */
	public static Cursor queryPackageScores(String packageNames){
		if (TextUtils.isEmpty(packageNames)) {
			return null;
		}
		String[] cloums = new String[] { "package_name",
				"scoreInRunning", "scoreInAll" }; 
		MatrixCursor matrixCursor = new MatrixCursor(cloums);
		SQLiteDatabase db = null;
		try {

			db = UsageDatabase.getInstance().getReadableDatabase();

		} catch (Exception e) {
		}
		if (db != null) {
			db.beginTransaction();
			Cursor c = null;
			String sqlStr;
			try {
				float totalUsageMemory = 0;
				long totalUsageCPUTime = 0;
				long totalUsageTraffic = 0;
				long totalUsageWakelock = 0;
				
				float totalUsageMemoryInCandidates = 0;
				long totalUsageCPUTimeInCandidates = 0;
				long totalUsageTrafficInCandidates = 0;
				long totalUsageWakelockInCandidates = 0;
				{
					// With no GROUP BY this aggregates every joined row into a single row; only
					// the summed columns are read.
					sqlStr = "SELECT package_name, SUM(memory_usage) AS MEMORY,SUM(cpu_time) AS CPU,SUM(traffic_data) AS TRAFFIC,SUM(wake_lock) AS WAKELOCK "
							+ "FROM usage_daily_transaction,package_info "
							+ "WHERE package_info.pid=usage_daily_transaction.pid";
					c = db.rawQuery(sqlStr, null);
					if(c.moveToFirst()){
						totalUsageMemory = c.getFloat(c.getColumnIndex("MEMORY"));
						totalUsageCPUTime = c.getLong(c.getColumnIndex("CPU"));
						totalUsageTraffic = c.getLong(c.getColumnIndex("TRAFFIC"));
						totalUsageWakelock = c.getLong(c.getColumnIndex("WAKELOCK"));
					}
					c.close();
				}

				// Names are bound as arguments, with one '?' per name. Example: "a, 'b'" becomes
				// ["a","b"] and the placeholders "?,?".
				String[] packageArgs = splitPackageNames(packageNames);
				StringBuilder placeholders = new StringBuilder();
				for (int i = 0; i < packageArgs.length; i++) {
					if (i > 0) {
						placeholders.append(',');
					}
					placeholders.append('?');
				}
				sqlStr = "SELECT package_name, SUM(memory_usage) AS MEMORY,SUM(cpu_time) AS CPU,SUM(traffic_data) AS TRAFFIC,SUM(wake_lock) AS WAKELOCK "
						+ "FROM usage_daily_transaction,package_info "
						+ "WHERE package_info.pid=usage_daily_transaction.pid"
						+ " AND package_name in ("+placeholders +")";
				
				c = db
						.rawQuery(
								sqlStr,
								packageArgs);
				
				if(c.moveToFirst()){
					totalUsageMemoryInCandidates = c.getFloat(c.getColumnIndex("MEMORY"));
					totalUsageCPUTimeInCandidates = c.getLong(c.getColumnIndex("CPU"));
					totalUsageTrafficInCandidates = c.getLong(c.getColumnIndex("TRAFFIC"));
					totalUsageWakelockInCandidates = c.getLong(c.getColumnIndex("WAKELOCK"));
				}
				c.close();
				
				float memoryWeight = 0;
				float cpuWeight = 0;
				float trafficWeight = 0;
				float wakelockWeight = 0;
			
				if(totalUsageMemoryInCandidates > 0){
					memoryWeight = UsageDatabase.getInstance().getMemoryWeight();
				}
				if(totalUsageCPUTimeInCandidates > 0){
					cpuWeight = UsageDatabase.getInstance().getCpuWeight();
				}
				if(totalUsageTrafficInCandidates > 0){
					trafficWeight = UsageDatabase.getInstance().getTrafficWeight();
				}
				if(totalUsageWakelockInCandidates > 0){
					wakelockWeight = UsageDatabase.getInstance().getWakelockWeight();
				}
				float maxScore = (memoryWeight+cpuWeight+trafficWeight+wakelockWeight);
				// Falls back to 1 when every weight is zero so the division below cannot be by
				// zero; all scores are then 0.
				maxScore = maxScore <= 0 ? 1 : maxScore;
				
				// The filtered query from above, now grouped, returns one row per requested
				// package that has usage rows.
				sqlStr = sqlStr + " GROUP BY package_name";
				c = db.rawQuery(sqlStr, packageArgs);
				Logger3.log("libDevice", "sqlStr:"+sqlStr);
				Logger3.log("libDevice", "memoryWeight:"+memoryWeight+" cpuWeight:"+cpuWeight+" trafficWeight:"+trafficWeight+" wakelockWeight:"+wakelockWeight);
			
				while (c.moveToNext()) {
					String pkgName = c.getString(c
							.getColumnIndex("package_name"));

					float memoryUsage = c.getFloat(c
							.getColumnIndex("MEMORY"));
					long cpuTime = c.getLong(c.getColumnIndex("CPU"));
					long traffic = c.getLong(c.getColumnIndex("TRAFFIC"));
					long wakeLock = c.getLong(c.getColumnIndex("WAKELOCK"));

					// memory shares are float percentages, the other shares use whole-number (long) percentages
					float memoryScoreInRunning = totalUsageMemoryInCandidates > 0 ? (memoryUsage * 100f)
							/ totalUsageMemoryInCandidates
							: 0;
					float memoryScoreInAll =  totalUsageMemory > 0 ? (memoryUsage * 100f)
							/ totalUsageMemory
							: 0;
							
					// cpuTime * 100L / total is long division before widening to float. Example:
					// cpuTime 3 of 7 gives 300 / 7 = 42, not 42.86.
					float cpuScoreInRunning = totalUsageCPUTimeInCandidates > 0 ? (cpuTime * 100L)
							/ totalUsageCPUTimeInCandidates
							: 0;
					float cpuScoreInAll = totalUsageCPUTime > 0 ? (cpuTime * 100L)
							/ totalUsageCPUTime
							: 0;
							
					float trafficScoreInRunning = totalUsageTrafficInCandidates > 0 ? (traffic * 100L)
							/ totalUsageTrafficInCandidates
							: 0;
					float trafficScoreInAll = totalUsageTraffic > 0 ? (traffic * 100L)
							/ totalUsageTraffic
							: 0;
					
					float wakelockScoreInRunning = totalUsageWakelockInCandidates > 0 ? (wakeLock * 100L)
							/ totalUsageWakelockInCandidates
							: 0;
					float wakelockScoreInAll = totalUsageWakelock > 0 ? (wakeLock * 100L)
							/ totalUsageWakelock
							: 0;
					
					// A weighted average of the shares. Example: a memory share of 50 with weight
					// 2 and a CPU share of 20 with weight 1 give (100 + 20) / 3 = 40.
					float scoreInRunning = (memoryScoreInRunning * memoryWeight
							+ cpuScoreInRunning * cpuWeight
							+ trafficScoreInRunning * trafficWeight
							+ wakelockScoreInRunning * wakelockWeight)/maxScore;
					
					
					float scoreInAll = (memoryScoreInAll * memoryWeight
							+ cpuScoreInAll * cpuWeight
							+ trafficScoreInAll * trafficWeight
							+ wakelockScoreInAll * wakelockWeight)/maxScore;

					
					
					Logger3.log("libDevice", "\npkg:"+pkgName
							+"\nmemory:"+memoryUsage+" ScoreInRunning:"+memoryScoreInRunning+" ScoreInAll:"+memoryScoreInAll+" weight:"+memoryWeight
							+"\ncpu:"+cpuTime+" ScoreInRunning:"+cpuScoreInRunning+" ScoreInAll:"+cpuScoreInAll+" weight:"+cpuWeight
							+"\ntraffic:"+traffic+" ScoreInRunning:"+trafficScoreInRunning+" ScoreInAll:"+trafficScoreInAll+" weight:"+trafficWeight
							+"\nwakelock:"+wakeLock+" ScoreInRunning:"+wakelockScoreInRunning+" ScoreInAll:"+wakelockScoreInAll+" weight:"+wakelockWeight
							+"\nscoreInRunning:"+scoreInRunning+" scoreInAll:"+scoreInAll);
					
					// Negative scores are clamped to 0 before the row is added.
					Object[] RowData = new Object[]{pkgName, scoreInRunning <= 0 ? 0:scoreInRunning, scoreInAll <= 0 ? 0 : scoreInAll}; 
					matrixCursor.addRow(RowData);
					
				}
				c.close();
				db.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(c != null && !c.isClosed()){
					c.close();
				}
				// The transaction is ended on every path; only reads happen inside it.
				db.endTransaction();
			}
		}
		return matrixCursor;
	}

	/**
	 * Splits on commas, trims each entry and strips one pair of matching single or double quotes.
	 * Example: 'com.a', "com.b" gives com.a and com.b. Empty entries, as in "a,,b", stay as empty
	 * strings.
	 */
	private static String[] splitPackageNames(String packageNames) {
		String[] parts = packageNames.split(",");
		for (int i = 0; i < parts.length; i++) {
			String name = parts[i].trim();
			if (name.length() >= 2) {
				char first = name.charAt(0);
				if ((first == '\'' || first == '"') && name.charAt(name.length() - 1) == first) {
					name = name.substring(1, name.length() - 1);
				}
			}
			parts[i] = name;
		}
		return parts;
	}

}
