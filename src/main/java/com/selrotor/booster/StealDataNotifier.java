package com.selrotor.booster;

import android.app.Activity;

public class StealDataNotifier {
    public static void showResult(Activity activity, int stolenCount) {
        // A count of 0 does nothing. 1 uses the singular text; more uses the text formatted with
        // the count.
        if (stolenCount != 0) {
            PromoteUtil.startPromoteActivity2(activity, "DataThieves", activity.getString(R.string.aij), activity.getString(R.string.a0o), stolenCount > 1 ? activity.getString(R.string.n2, new Object[]{Integer.valueOf(stolenCount)}) : activity.getString(R.string.n1));
        }
    }
}
