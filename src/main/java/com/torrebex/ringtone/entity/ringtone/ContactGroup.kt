/*
 * Collects Contact entries under one initial; addContact appends to the mutable list in place.
 */
package com.torrebex.ringtone.entity.ringtone

data class ContactGroup(val initial: String, var contacts: ArrayList<Contact> = ArrayList()) : IContact {
    fun addContact(contact: Contact) {
        contacts.add(contact)
    }
}
