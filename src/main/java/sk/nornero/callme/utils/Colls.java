/*
 * Static helpers that deduplicate a list in place and join arrays into one typed array.
 */
package sk.nornero.callme.utils;

import android.support.annotation.NonNull;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Colls {

    /**
     * Rebuilds the list from a HashSet, so duplicates by equals and hashCode collapse to one and
     * the original order is lost. The same list object is returned.
     */
    public static <T> List<T> unique(@NonNull List<T> list) {
        Set<T> set = new HashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * Needs at least two arrays, and the result takes the first array's component type. For
     * example, String arrays of lengths 1 and 2 give a String array of 3 in argument order.
     */
    public static <T> T[] join(@NonNull T[]... arrays) {
        if (arrays == null || arrays.length < 2) {
            throw new IllegalArgumentException("Method parameter must be two or more arrays");
        } else {
            List res = new ArrayList();

            for (Object[] array : arrays) {
                for (Object element : array) {
                    res.add(element);
                }
            }

            Class tClass = arrays[0].getClass().getComponentType();
            T[] newArray = (T[]) Array.newInstance(tClass, res.size());
            return (T[]) res.toArray(newArray);
        }
    }
}
