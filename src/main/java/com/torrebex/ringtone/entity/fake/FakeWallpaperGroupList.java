/*
 * An ArrayList of FakeWallpaperGroupItem. Object-typed contains, indexOf, lastIndexOf and remove
 * return false or -1 for arguments of any other type, null included, and otherwise call typed
 * overloads through a cast. size delegates to getSize, and remove(int) delegates to removeAt.
 */
package com.torrebex.ringtone.entity.fake;

import java.util.ArrayList;

public final class FakeWallpaperGroupList extends ArrayList<FakeWallpaperGroupItem> {
    public boolean contains(FakeWallpaperGroupItem item) {
        return super.contains(item);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(FakeWallpaperGroupItem item) {
        return super.indexOf(item);
    }

    public int lastIndexOf(FakeWallpaperGroupItem item) {
        return super.lastIndexOf(item);
    }

    /**
     * Goes through removeAt, which calls ArrayList.remove(int), so both return the removed element
     * and throw on an out-of-range index.
     */
    @Override
    public final FakeWallpaperGroupItem remove(int index) {
        return this.removeAt(index);
    }

    public boolean remove(FakeWallpaperGroupItem item) {
        return super.remove(item);
    }

    public FakeWallpaperGroupItem removeAt(int index) {
        return super.remove(index);
    }

    @Override
    public final boolean contains(Object element) {
        // Casting picks the typed overload; an uncast call would select this method again and
        // overflow the stack.
        return !(element instanceof FakeWallpaperGroupItem) ? false : this.contains((FakeWallpaperGroupItem)element);
    }

    @Override
    public final int indexOf(Object element) {
        return !(element instanceof FakeWallpaperGroupItem) ? -1 : this.indexOf((FakeWallpaperGroupItem)element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        // Searching from the end returns the highest matching index, or -1 when the type does not
        // match or nothing is equal.
        return !(element instanceof FakeWallpaperGroupItem) ? -1 : this.lastIndexOf((FakeWallpaperGroupItem)element);
    }

    @Override
    public final boolean remove(Object element) {
        return !(element instanceof FakeWallpaperGroupItem) ? false : this.remove((FakeWallpaperGroupItem)element);
    }

    @Override
    public final int size() {
        return this.getSize();
    }
}
