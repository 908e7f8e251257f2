/*
 * Turns a byte rate into a bits-per-second string. It multiplies by 8, divides by 1024 each time
 * the value is above 900, and picks the number of decimals from the final size.
 */
package com.selrotor.booster;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TransferSpeed {
    public String text;
    public String value;
    public String unit = "b/S";

    public TransferSpeed(long speedByte) {
        // Bytes become bits. For example, 200 bytes gives 1600, which is above 900, so it becomes
        // 1.5625 Kb/S.
        float transferSpeed = speedByte * 8;
        if (transferSpeed > 900) {
            unit = "Kb/S";
            transferSpeed /= 1024;
        }
        if (transferSpeed > 900) {
            unit = "Mb/S";
            transferSpeed /= 1024;
        }
        if (transferSpeed > 900) {
            unit = "Gb/S";
            transferSpeed /= 1024;
        }
        if (transferSpeed > 900) {
            unit = "Tb/S";
            transferSpeed /= 1024;
        }
        if (transferSpeed > 900) {
            unit = "Pb/S";
            transferSpeed /= 1024;
        }
        // Precision shrinks as the number grows. 1.5625 shows as 1.56, 45.67 as 45.7 and 800 as
        // 800, so the example above reads 1.56Kb/S. Zero or less shows 0.0.
        if (transferSpeed <= 0) {
            value = "0.0";
        } else if (transferSpeed < 10) {
            // English symbols keep a dot as the decimal separator whatever the device locale is.
            DecimalFormat decimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            value = decimalFormat.format(transferSpeed);
        } else if (transferSpeed < 100) {
            DecimalFormat decimalFormat = new DecimalFormat("###0.0", new DecimalFormatSymbols(Locale.ENGLISH));
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            value = decimalFormat.format(transferSpeed);
        } else {
            value = String.valueOf(Math.round(transferSpeed));
        }
        text = value + unit;
    }
}
