/*
 * Groups a list of ad units under a position string and a max count.
 */
package com.demo.kuky.thirdadpart.entities

data class AdEntity(
    val position: String = "",
    val max: Int = 0,
    val units: List<AdUnit>
)
