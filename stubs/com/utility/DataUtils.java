// Stand-in for DataUtils of the maker's utility library (com.utility), which no registry serves:
// JSON text to objects with Gson.
package com.utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {

    /**
     * The object the JSON text describes, or null when the text is empty or cannot be read.
     */
    public static <T> T parserObject(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /**
     * The objects of a JSON array, or an empty list when the text is empty or cannot be read.
     */
    public static <T> List<T> getListData(String json, Class<T> cls) {
        try {
            List<T> list = new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return new ArrayList<>();
    }
}
