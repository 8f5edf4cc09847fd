/*
 * An ArrayList of FakeRingtoneGroupItem. Its Object-typed contains, indexOf, lastIndexOf and
 * remove reject any argument of another type, returning false or -1, and otherwise cast it and
 * call typed overloads that reach ArrayList. size goes through getSize, and remove(int) goes
 * through removeAt.
 */
package com.torrebex.ringtone.entity.fake;

import java.util.ArrayList;

public final class FakeRingtoneGroupList extends ArrayList<FakeRingtoneGroupItem> {
    public boolean contains(FakeRingtoneGroupItem item) {
        return super.contains(item);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(FakeRingtoneGroupItem item) {
        return super.indexOf(item);
    }

    public int lastIndexOf(FakeRingtoneGroupItem item) {
        return super.lastIndexOf(item);
    }

    /**
     * Returns the removed element; an index outside 0 to size-1 makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    @Override
    public final FakeRingtoneGroupItem remove(int index) {
        return this.removeAt(index);
    }

    public boolean remove(FakeRingtoneGroupItem item) {
        return super.remove(item);
    }

    public FakeRingtoneGroupItem removeAt(int index) {
        return super.remove(index);
    }

    /**
     * null fails the instanceof test, so this returns false even if a null element was added.
     */
    @Override
    public final boolean contains(Object element) {
        // The cast makes Java pick the typed overload; without it the call would resolve back to
        // this method and recurse without end.
        return !(element instanceof FakeRingtoneGroupItem) ? false : this.contains((FakeRingtoneGroupItem)element);
    }

    @Override
    public final int indexOf(Object element) {
        return !(element instanceof FakeRingtoneGroupItem) ? -1 : this.indexOf((FakeRingtoneGroupItem)element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        return !(element instanceof FakeRingtoneGroupItem) ? -1 : this.lastIndexOf((FakeRingtoneGroupItem)element);
    }

    @Override
    public final boolean remove(Object element) {
        return !(element instanceof FakeRingtoneGroupItem) ? false : this.remove((FakeRingtoneGroupItem)element);
    }

    @Override
    public final int size() {
        return this.getSize();
    }
}
