/*
 * A list of FakeWallpaperItem. Its Object-accepting contains, indexOf, lastIndexOf and remove
 * answer false or -1 for any other type or for null, and cast matching arguments to typed
 * overloads that call ArrayList. Size and indexed removal go through getSize and removeAt.
 */
package com.torrebex.ringtone.entity.fake;

import java.util.ArrayList;

public final class FakeWallpaperList extends ArrayList<FakeWallpaperItem> {
    public boolean contains(FakeWallpaperItem item) {
        return super.contains(item);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(FakeWallpaperItem item) {
        return super.indexOf(item);
    }

    public int lastIndexOf(FakeWallpaperItem item) {
        return super.lastIndexOf(item);
    }

    /**
     * Delegates to removeAt, which calls ArrayList.remove(int), so both return the removed element
     * and throw on an index outside 0 to size-1.
     */
    @Override
    public final FakeWallpaperItem remove(int index) {
        return this.removeAt(index);
    }

    public boolean remove(FakeWallpaperItem item) {
        return super.remove(item);
    }

    public FakeWallpaperItem removeAt(int index) {
        return super.remove(index);
    }

    @Override
    public final boolean contains(Object element) {
        // A null argument gives false here, even if a null element was stored.
        return !(element instanceof FakeWallpaperItem) ? false : this.contains((FakeWallpaperItem)element);
    }

    @Override
    public final int indexOf(Object element) {
        return !(element instanceof FakeWallpaperItem) ? -1 : this.indexOf((FakeWallpaperItem)element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        return !(element instanceof FakeWallpaperItem) ? -1 : this.lastIndexOf((FakeWallpaperItem)element);
    }

    @Override
    public final boolean remove(Object element) {
        // After the type check, the cast picks remove(FakeWallpaperItem), which removes the first
        // equal element and reports whether it found one.
        return !(element instanceof FakeWallpaperItem) ? false : this.remove((FakeWallpaperItem)element);
    }

    @Override
    public final int size() {
        return this.getSize();
    }
}
