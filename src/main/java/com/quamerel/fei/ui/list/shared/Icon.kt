/*
 * Holds an icon id and an optional color that defaults to null.
 */
package com.quamerel.fei.ui.list.shared

data class Icon(val id: Int, val color: Int? = null)
