/*
 * Groups a list of ResourceEntity items under one id, name and type.
 */
package com.torrebex.ringtone.entity.ringtone

data class ResourceData(val cols: List<ResourceEntity>, val id: String, val name: String, val type: String)
