/*
 * Holds a list of strings along with desc, retcode and retdesc text fields.
 */
package com.torrebex.ringtone.entity.ringtone

data class HotKeyInfo(val data: List<String>, val desc: String, val retcode: String, val retdesc: String)
