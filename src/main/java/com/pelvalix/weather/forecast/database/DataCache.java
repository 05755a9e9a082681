package com.pelvalix.weather.forecast.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder with three independent maps, keyed by runtime class, by int and by String.
 */
public class DataCache {
    private static DataCache instance;
    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> dataListMap;
    private Map<String, Object> dataListMap2;

    public Map<String, Object> getDataListMap2() {
        return dataListMap2;
    }

    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if(instance == null)
                    instance = new DataCache();
            }
        }
        return instance;
    }

    /**
     * Keyed by the runtime class of data, so only one object per class is held and a later push
     * replaces it. A null data throws.
     */
    public <T> void push(T data) {
        if (dataMap == null)
            dataMap = new HashMap<Class<?>, Object>();
        dataMap.put(data.getClass(), data);
    }
    /**
     * Each map is created only on its first push. pop or get before any push of the same key kind
     * throws, because the map is still null.
     */
    public <T> T pop(Class type) {
        Object object = dataMap.get(type);
        dataMap.remove(type);
        return (T)object;
    }
    public <T> T get(Class type) {
        return (T) dataMap.get(type);
    }
    public <T> void push(int number, T data) {
        if (dataListMap == null)
            dataListMap = new HashMap<>();
        dataListMap.put(number, data);
    }
    public <T> T pop(int number) {
        Object object = dataListMap.get(number);
        dataListMap.remove(number);
        return (T)object;
    }
    public <T> T get(int number) {
        return (T) dataListMap.get(number);
    }

    public <T> void push(String number, T data) {
        if (dataListMap2 == null)
            dataListMap2 = new HashMap<>();
        dataListMap2.put(number, data);
    }
    public <T> T pop(String number) {
        Object object = dataListMap2.get(number);
        dataListMap2.remove(number);
        return (T)object;
    }
    public <T> T get(String number) {
        return (T) dataListMap2.get(number);
    }
}
