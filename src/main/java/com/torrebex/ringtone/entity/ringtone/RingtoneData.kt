package com.torrebex.ringtone.entity.ringtone

import java.io.Serializable

/**
 * 铃声列表信息
 * @param audiourl 试听链接
 * @param tcurl 铃声下载链接
 */
data class RingtoneData(
    val operator: String,
    val audiourl: String,
    val aword: String?,
    val charge: String,
    val deadline: String,
    val duration: String,
    val fee: String,
    val icon: String,
    val id: String,
    val imgurl: String?,
    val isnew: String,
    val listencount: String,
    val mmido: String,
    val mobileMusicID: String,
    val mp3sz: String,
    val singer: String,
    val tcmid: String,
    val tcurl: String,
    val tfns: String,
    val title: String
) : Serializable
