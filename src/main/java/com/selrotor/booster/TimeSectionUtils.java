package com.selrotor.booster;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeSectionUtils {

    // 日期格式
    public static String dateFormat = "yyyy-MM-dd";
    // 日期时间格式
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm";

    /**
     * 判断是否在某个时间段
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return true表示在；false表示不在
     */
    public static boolean isWithinSection(String startTime, String endTime){
        // Starts true, so if either time fails to parse (0), the check passes.
        boolean result = true;
        long sectionStartTime = parseTodayTime(startTime);
        long sectionEndTime = parseTodayTime(endTime);
        long nowTime = System.currentTimeMillis();

        if(sectionStartTime != 0 && sectionEndTime != 0) {
            // A window that crosses midnight, such as "22:00" to "06:00", moves its start to 22:00
            // yesterday when now is before today's end, otherwise moves its end to 06:00 tomorrow.
            if(sectionStartTime > sectionEndTime) {
                if(nowTime < sectionEndTime) {
                    sectionStartTime -= 86400000;
                } else {
                    sectionEndTime += 86400000;
                }
            }
            // Both bounds are exclusive: exactly the start or end time counts as outside.
            if(sectionStartTime < nowTime && sectionEndTime > nowTime){
                Logger3.log("Autopilot:true,sectionStartTime："+sectionStartTime+"\nsectionEndTime"+sectionEndTime+"\nnow time："+nowTime);
            } else {
                result = false;
                Logger3.log("Autopilot:false,sectionStartTime："+sectionStartTime+"\nsectionEndTime"+sectionEndTime+"\nnow time："+nowTime);
            }
        }
        return result;
    }

    /**
     * 转换成今天的日期时间
     *
     * @param hmTime 时间
     * @return 时间戳long
     */
    public static long parseTodayTime(String hmTime) {
        // hmTime is expected as "HH:mm" and is joined to today's date in the default time zone.
        // Null or unparsable input returns 0.
        long result = 0;
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
            // 格式化今天
            String dateText = dateFormatter.format(new Date());

            // 格式化将要转换的时间
            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(dateTimeFormat);
            Date date = dateTimeFormatter.parse(dateText + " " + hmTime);

            // 转换成Calendar
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            result = calendar.getTimeInMillis();
        } catch (Throwable e) {}
        return result;
    }
}
