/*
 * Formats price text for display, with one static helper that keeps no state.
 */
package org.lanvavo.college.schoolCollege.util;

import java.math.BigDecimal;

public class UIUtil {
    /** A price without trailing zeros: "12.50" shows as 12.5, "30.00" as 30; text that is no number stays as it is. */
    public static String getPriceNo0(String price) {
        if (price == null || price.trim().isEmpty())
            return "0";
        try {
            BigDecimal value = new BigDecimal(price.trim()).stripTrailingZeros();
            // toPlainString keeps whole numbers free of exponents: "100" strips to 1E+2 but prints
            // as 100. A null or blank price shows as 0.
            return value.signum() == 0 ? "0" : value.toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }
}
