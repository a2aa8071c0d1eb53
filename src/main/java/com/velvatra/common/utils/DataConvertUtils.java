package com.velvatra.common.utils;

import java.math.BigDecimal;

/**
 * Null-safe conversions of server values for display and arithmetic: a missing (null or empty)
 * value gives the default.
 */
public class DataConvertUtils {

    private DataConvertUtils() {
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().length() == 0;
    }

    /**
     * The value as text, or defValue when it is null or empty.
     */
    public static String StringIsNullConvert(Object value, String defValue) {
        if (isEmpty(value)) {
            return defValue;
        }
        return value.toString();
    }

    /**
     * A number or numeric text as int (decimals are cut), or defValue when missing or not a
     * number.
     */
    public static int IntIsNullConvert(Object value, int defValue) {
        if (isEmpty(value)) {
            return defValue;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            try {
                return new BigDecimal(value.toString().trim()).intValue();
            } catch (NumberFormatException e1) {
                return defValue;
            }
        }
    }

    public static long LongIsNullConvert(Object value, long defValue) {
        if (isEmpty(value)) {
            return defValue;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static double DoubleIsNullConvert(Object value, double defValue) {
        if (isEmpty(value)) {
            return defValue;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static boolean BooleanIsNullConvert(Object value, boolean defValue) {
        if (isEmpty(value)) {
            return defValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString().trim();
        if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
            return false;
        }
        return defValue;
    }

    /**
     * Shows an amount without needless decimals: with automatic set, 12.0 gives "12" and 12.5
     * gives "12.5" (at most two decimals); without it, always two decimals. A null or non-numeric
     * value gives defValue.
     */
    public static String NumberAutomaticShow(Object value, String defValue, boolean automatic) {
        if (isEmpty(value)) {
            return defValue;
        }
        BigDecimal number;
        try {
            number = value instanceof Number
                    ? new BigDecimal(value.toString())
                    : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
        number = number.setScale(2, BigDecimal.ROUND_HALF_UP);
        if (!automatic) {
            return number.toPlainString();
        }
        number = number.stripTrailingZeros();
        if (number.signum() == 0) {
            return "0";
        }
        return number.toPlainString();
    }
}
