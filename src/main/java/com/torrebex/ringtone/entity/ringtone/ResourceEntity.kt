/*
 * Holds one item's id, name, simg, targetid and type, all as strings.
 */
package com.torrebex.ringtone.entity.ringtone

data class ResourceEntity(val id: String, val name: String, val simg: String, val targetid: String, val type: String)
