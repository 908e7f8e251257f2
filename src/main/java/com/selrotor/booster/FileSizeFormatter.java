/*
 * Turns a byte count into a short readable string such as "1.46MB", keeping the number and the
 * unit apart and also their concatenation in text.
 */
package com.selrotor.booster;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeFormatter {
    public String number;
    public String text;
    public String unit = "B";

    public FileSizeFormatter(long bytes) {
        float result = (float) bytes;
        // Each step divides by 1024 once the value exceeds 900, so 1,536,000 bytes becomes 1500 KB
        // and then about 1.4648 MB; exactly 900 stays in the smaller unit.
        if (result > 900.0f) {
            this.unit = "KB";
            result /= 1024.0f;
        }
        if (result > 900.0f) {
            this.unit = "MB";
            result /= 1024.0f;
        }
        if (result > 900.0f) {
            this.unit = "GB";
            result /= 1024.0f;
        }
        if (result > 900.0f) {
            this.unit = "TB";
            result /= 1024.0f;
        }
        if (result > 900.0f) {
            this.unit = "PB";
            result /= 1024.0f;
        }
        // Zero and negative counts print as "0"; values below 10 get two decimals, values below
        // 100 get one, and larger values are rounded to an integer, so 1.4648 gives "1.46".
        if (result <= 0.0f) {
            this.number = "0";
        } else if (result < 10.0f) {
            // English symbols keep the decimal separator a period whatever the device locale.
            DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            df.setRoundingMode(RoundingMode.HALF_UP);
            this.number = df.format((double) result);
        } else if (result < 100.0f) {
            DecimalFormat df2 = new DecimalFormat("###0.0", new DecimalFormatSymbols(Locale.ENGLISH));
            df2.setRoundingMode(RoundingMode.HALF_UP);
            this.number = df2.format((double) result);
        } else {
            this.number = String.valueOf(Math.round(result));
        }
        this.text = this.number + this.unit;
    }
}
