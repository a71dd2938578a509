package com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class provides a map to support mapping one key to many values.
 */
public class MultiHashMap<K, V> {

    /**
     * Each key maps to a list in insertion order with no duplicate values. A key may stay mapped
     * to an empty list after its values are removed.
     */
    private HashMap<K, ArrayList<V>> model;

    /**
     * Create an empty MultiHashMap.
     */
    public MultiHashMap() {
        this(8);
    }

    /**
     * Create an empty MultiHashMap with the initial capacity of given
     * parameter.
     */
    public MultiHashMap(int capacity) {
        // Capacities below 8, including zero and negative values, are raised to 8, so a negative
        // value never reaches HashMap.
        if (capacity < 8)
            capacity = 8;
        model = new HashMap<K, ArrayList<V>>(capacity);
    }

    /**
     * Remove all data
     */
    public void clear() {
        model.clear();
    }

    /**
     * Check if the MultiHashMap contains the keyword.
     */
    public boolean containsKey(K object) {
        return model.containsKey(object);
    }

    /**
     * Check if the MultiHashMap contains the values.
     */
    public boolean containsValue(V object) {
        for (Map.Entry<K, ArrayList<V>> entry : model.entrySet()) {
            // A list left empty by remove(key, value) still counts as a key here but never
            // matches.
            if (entry.getValue() != null && entry.getValue().contains(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return all the entries of MultiHashMap
     */
    public Set<Map.Entry<K, ArrayList<V>>> entrySet() {
        // Returns the live backing set, so changes made through it change this map.
        return model.entrySet();
    }

    public ArrayList<V> get(K key) {
        // Returns the live list or null, so callers that keep it see later puts and removes.
        return model.get(key);
    }

    /**
     * Check if the MultiHashMap if empty
     */
    public boolean isEmpty() {
        return model.isEmpty();
    }

    /**
     * Return all keys of MultiHashMap
     */
    public Set<K> keySet() {
        return model.keySet();
    }

    /**
     * Add a value to the list of values associated with the given key.
     */
    public void put(K key, V value) {

        // Creates the list on the first put for a key. A value equal to one already listed is
        // ignored, so put is idempotent.
        ArrayList<V> list = model.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            model.put(key, list);
        }
        if (!list.contains(value))
            list.add(value);
    }

    /**
     * Delete all the values based on the key.
     *
     * @return all the values.
     */
    public ArrayList<V> remove(K key) {
        return model.remove(key);
    }

    /**
     * delete the value with the key word.
     */
    public void remove(K key, V value) {
        ArrayList<V> list = model.get(key);
        if (list != null) {
            // Removes only the first equal element; with put's no-duplicate rule that is the only
            // one. The key stays mapped even when its list becomes empty.
            list.remove(value);
        }
    }

    /**
     * delete the value.
     */
    public void removeValue(V value) {
        for (Map.Entry<K, ArrayList<V>> entry : model.entrySet()) {
            if (entry.getValue() != null) {
                // Removes the value from every key's list but leaves the keys in place.
                entry.getValue().remove(value);
            }
        }
    }

    /**
     * return the size.
     */
    public int size() {
        // Counts keys, not values, and includes keys whose lists are empty.
        return model.size();
    }

    /**
     * return all values.
     */
    public Collection<ArrayList<V>> values() {
        return model.values();
    }

}
