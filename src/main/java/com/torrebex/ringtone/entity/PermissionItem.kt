/*
 * Holds a permission title, description and list of permission names, and writes them into a
 * Parcel so Android can pass the item between components.
 */
package com.torrebex.ringtone.entity

import android.os.Parcel
import android.os.Parcelable

data class PermissionItem(val permissionTitle: String = "",
                          val permissionDescription: String = "",
                          val permissionList: ArrayList<String> = arrayListOf()) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel wrote them; a null string or list from the
     * parcel throws at the !! checks.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.createStringArrayList()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(permissionTitle)
        writeString(permissionDescription)
        writeStringList(permissionList)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PermissionItem> = object : Parcelable.Creator<PermissionItem> {
            override fun createFromParcel(source: Parcel): PermissionItem = PermissionItem(source)
            override fun newArray(size: Int): Array<PermissionItem?> = arrayOfNulls(size)
        }
    }
}
