package com.teltator.cod.home.repo.bean

/**
 * One sensitivity preset: a player's name, an optional demo video link and the five slider values.
 * sort and avatar are the preset's list position and picture; the default entry gives "-1" and "".
 */
data class SensitivityBean(
    val id: String,
    val name: String,
    val demo: String,
    val sort: String,
    val avatar: String,
    val scope2x: Int,
    val scope4x: Int,
    val awm: Int,
    val general: Int,
    val redDot: Int
)
