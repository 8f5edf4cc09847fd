/*
 * Wraps one ResourceData with desc, retcode, retdesc and an integer total.
 */
package com.torrebex.ringtone.entity.ringtone

data class ResourceInfo(val data: ResourceData, val desc: String, val retcode: String, val retdesc: String, val total: Int)
