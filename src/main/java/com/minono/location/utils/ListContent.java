/*
 * Generic list holder marked Parcelable. Items are appended in bulk through varargs and read back
 * by index, and getList returns the backing list itself.
 */
package com.minono.location.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

public class ListContent<T> implements Parcelable {

    public static final Creator<ListContent> CREATOR = new Creator<ListContent>() {
        @Override
        public ListContent createFromParcel(Parcel in) {
            return new ListContent(in);
        }

        @Override
        public ListContent[] newArray(int size) {
            return new ListContent[size];
        }
    };
    private ArrayList<T> list = new ArrayList<>();

    public ListContent() {
    }

    protected ListContent(Parcel in) {
    }

    public ArrayList<T> getList() {
        return list;
    }

    public void add(T... items) {
        list.addAll(Arrays.asList(items));
    }

    public T getItem(int i) {
        // An index past the end gives null instead of throwing: with size 3, i = 3 passes 3 > 2
        // and returns null.
        if (i > list.size() - 1) {
            return null;
        }
        return list.get(i);
    }

    public T removeItem(int i) {
        // Unlike getItem, an out-of-range index here throws from ArrayList.remove.
        return list.remove(i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
