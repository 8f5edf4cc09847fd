/*
 * Holds one category name with its list of SubCategoryInfo entries, typed as ICategory.
 */
package com.torrebex.ringtone.entity.ringtone

data class CategoryInfo(val category: String,
                        val sub_list: List<SubCategoryInfo>) : ICategory
