/*
 * Empty marker type for contact list entries; ContactsActivity acts only on the Contact subtype.
 */
package com.torrebex.ringtone.entity.ringtone;

public interface IContact {
}
