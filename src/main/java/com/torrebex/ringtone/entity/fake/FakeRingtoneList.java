/*
 * A list of FakeRingtoneItem. Object-typed lookups and removals first check the argument's type,
 * answer false or -1 for anything else, and otherwise pass a cast value to typed overloads that
 * call ArrayList. Size and indexed removal go through getSize and removeAt.
 */
package com.torrebex.ringtone.entity.fake;

import java.util.ArrayList;

public final class FakeRingtoneList extends ArrayList<FakeRingtoneItem> {
    public boolean contains(FakeRingtoneItem item) {
        return super.contains(item);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(FakeRingtoneItem item) {
        return super.indexOf(item);
    }

    public int lastIndexOf(FakeRingtoneItem item) {
        return super.lastIndexOf(item);
    }

    /**
     * Indexed removal ends in ArrayList.remove(int), which shifts later elements left by one and
     * returns the removed item.
     */
    @Override
    public final FakeRingtoneItem remove(int index) {
        return this.removeAt(index);
    }

    public boolean remove(FakeRingtoneItem item) {
        return super.remove(item);
    }

    public FakeRingtoneItem removeAt(int index) {
        return super.remove(index);
    }

    @Override
    public final boolean contains(Object element) {
        return !(element instanceof FakeRingtoneItem) ? false : this.contains((FakeRingtoneItem)element);
    }

    @Override
    public final int indexOf(Object element) {
        // Returns -1 for null even when the list holds a null, because null is not an instance of
        // FakeRingtoneItem.
        return !(element instanceof FakeRingtoneItem) ? -1 : this.indexOf((FakeRingtoneItem)element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        return !(element instanceof FakeRingtoneItem) ? -1 : this.lastIndexOf((FakeRingtoneItem)element);
    }

    @Override
    public final boolean remove(Object element) {
        // The cast selects remove(FakeRingtoneItem), which drops only the first equal element.
        return !(element instanceof FakeRingtoneItem) ? false : this.remove((FakeRingtoneItem)element);
    }

    @Override
    public final int size() {
        return this.getSize();
    }
}
