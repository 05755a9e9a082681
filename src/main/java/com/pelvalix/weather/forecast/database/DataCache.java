/*
 * In-memory, process-wide store that hands objects between callers under three kinds of key: the
 * object's runtime class, an int, or a String. pop returns and removes an entry, while get returns
 * it and leaves it in place.
 */
package com.pelvalix.weather.forecast.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
    private static DataCache instance;
    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> dataListMap;
    private Map<String, Object> dataKeyMap;

    public Map<String, Object> getDataKeyMap() {
        return dataKeyMap;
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
     * Keyed by data.getClass(), so a second object of the same class replaces the first, and get
     * or pop must pass that exact class, not a supertype. A null data throws.
     */
    public <T> void push(T data) {
        if (dataMap == null)
            dataMap = new HashMap<Class<?>, Object>();
        dataMap.put(data.getClass(), data);
    }
    /**
     * Each map is created only by the first push of its kind. Call the class, int or String form
     * of get or pop only after such a push, because the map is null before then and the call
     * throws.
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

    public <T> void push(String key, T data) {
        if (dataKeyMap == null)
            dataKeyMap = new HashMap<>();
        dataKeyMap.put(key, data);
    }
    public <T> T pop(String key) {
        Object object = dataKeyMap.get(key);
        dataKeyMap.remove(key);
        return (T)object;
    }
    public <T> T get(String key) {
        return (T) dataKeyMap.get(key);
    }
}
