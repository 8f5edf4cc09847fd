/*
 * Plain data for one ad unit, where every field has a default and only splash_bottom_space may be
 * null.
 */
package com.demo.kuky.thirdadpart.entities

data class AdUnit(
    val ad_app_id: String = "",
    val ad_unit_id: String = "",
    val platform: String = "",
    val quantity: Int = 0,
    val need_to_confirm: Int = 0,
    val splash_bottom_space: Int? = 0
)
