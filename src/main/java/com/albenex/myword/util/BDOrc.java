package com.albenex.myword.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BDOrc {
    /** The "words" of the online service's "words_result", one per row; "" when the answer has none. */
    public static String getStringByBDjson(String json) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("words_result");
            for (int i = 0; i < array.length(); i++) {
                if (i > 0) {
                    sb.append('\n');
                }
                sb.append(array.getJSONObject(i).getString("words"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
