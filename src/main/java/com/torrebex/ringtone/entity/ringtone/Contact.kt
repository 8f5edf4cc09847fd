package com.torrebex.ringtone.entity.ringtone

/**
 * 手机通讯录的联系人实体
 * */
data class Contact(val name: String, val piny: String, val phone: String, val ringtoneTitle: String = "") : IContact
