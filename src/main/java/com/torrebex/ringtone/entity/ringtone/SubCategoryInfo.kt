package com.torrebex.ringtone.entity.ringtone

/**
 * 二级分类
 */
data class SubCategoryInfo(
    val index_id: String,
    val keyword: String,
    val title: String
) : ICategory
