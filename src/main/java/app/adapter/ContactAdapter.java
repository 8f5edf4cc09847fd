/*
 * Flattens contact groups into one list in which each ContactGroup is followed by its own
 * contacts, then shows groups as header rows and contacts as rows with a name, a phone number and
 * a ringtone title. The same flattening runs in the constructor and in updateContacts.
 * getItemViewType classifies each element by whether it is a ContactGroup, and getLayoutId and
 * convert follow that split.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.ringtone.Contact;
import com.torrebex.ringtone.entity.ringtone.ContactGroup;
import com.torrebex.ringtone.entity.ringtone.IContact;

import app.ringtone.ResourceIds;
import d.h.a.a.util.adapter.BaseRecyclerAdapter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;

public final class ContactAdapter extends BaseRecyclerAdapter<IContact> {
    public static final Companion Companion = new Companion(null);

    public ContactAdapter(Context context, ArrayList<ContactGroup> groups) {
        // The superclass first receives null, and the flattened list is installed afterwards
        // through setDataList; when groups is null, this constructor sets no list.
        super(context, null);
        if (groups != null) {
            // Each group header is followed by its contacts
            ArrayList<IContact> items = new ArrayList<>();
            Iterator<ContactGroup> it = groups.iterator();
            while (it.hasNext()) {
                ContactGroup contactGroup = it.next();
                items.add(contactGroup);
                items.addAll(contactGroup.getContacts());
            }
            setDataList(items);
        }
    }

    // Kotlin default-argument constructor: bit 2 of mask means the list was omitted
    public ContactAdapter(Context context, ArrayList groups, int mask, DefaultConstructorMarker marker) {
        // With bit 2 set, null is passed on, so the other constructor skips building the list.
        this(context, (mask & 2) != 0 ? null : groups);
    }

    @Override
    public int getLayoutId(int viewType) {
        if (viewType == 65281) {
            return R.layout.recycler_parent_contact;
        }
        return R.layout.recycler_sub_contact;
    }

    /**
     * A null argument keeps the current list, but notifyDataSetChanged still runs.
     */
    public final void updateContacts(ArrayList<ContactGroup> groups) {
        if (groups != null) {
            ArrayList<IContact> items = new ArrayList<>();
            Iterator<ContactGroup> it = groups.iterator();
            while (it.hasNext()) {
                ContactGroup contactGroup = it.next();
                items.add(contactGroup);
                items.addAll(contactGroup.getContacts());
            }
            setDataList(items);
        }
        // Runs after setDataList so that every visible row is bound again from the new flattened
        // list.
        notifyDataSetChanged();
    }

    @Override
    public void convert(View view, IContact iContact, int position) {
        String text;
        // This instanceof test matches the one in getItemViewType, so a header row always has the
        // group-initial view.
        if (iContact instanceof ContactGroup) {
            TextView textView = (TextView) view.findViewById(ResourceIds.groupInitial);
            ContactGroup contactGroup = (ContactGroup) iContact;
            textView.setText(contactGroup.getInitial());
            return;
        }
        // Every element that is not a ContactGroup is cast to Contact.
        Contact contact = (Contact) iContact;
        ((TextView) view.findViewById(ResourceIds.contactName)).setText(contact.getName());
        ((TextView) view.findViewById(ResourceIds.contactPhone)).setText(contact.getPhone());
        TextView titleView = (TextView) view.findViewById(ResourceIds.ringtoneTitle);
        // An empty or whitespace-only ringtone title falls back to the fixed placeholder text
        // below.
        if (!StringsKt.isBlank(contact.getRingtoneTitle())) {
            text = contact.getRingtoneTitle();
        } else {
            text = "\u672a\u8bbe\u7f6e";
        }
        titleView.setText(text);
    }

    @Override
    public int getItemViewType(int position) {
        // 65281: group header, 65282: contact row
        if (getDataList().get(position) instanceof ContactGroup) {
            return 65281;
        }
        return 65282;
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
