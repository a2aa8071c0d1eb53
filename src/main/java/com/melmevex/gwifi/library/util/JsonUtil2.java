package com.melmevex.gwifi.library.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberStrategy;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.math.BigDecimal;

public class JsonUtil2 {

    /**
     * Numbers in maps come back as Integer when whole and in range (LoginStateManager reads
     * "mode", "userType" and "willStop" as Integer), else Long or Double.
     */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(new ToNumberStrategy() {
        @Override
        public Number readNumber(JsonReader in) throws IOException {
            BigDecimal value = new BigDecimal(in.nextString());
            try {
                return value.intValueExact();
            } catch (ArithmeticException notInt) {
                try {
                    return value.longValueExact();
                } catch (ArithmeticException notLong) {
                    return value.doubleValue();
                }
            }
        }
    }).create();

    /** Null for a null or empty text. */
    public static <T> T fromJson(String json, Class<T> type) {
        if (StringUtil2.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, type);
    }
}
