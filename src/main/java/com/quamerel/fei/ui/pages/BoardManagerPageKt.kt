/*
 * Defines one top-level Board built with page type TEST and source FEI, under the Java class name
 * BoardManagerPageKt.
 */
@file:JvmName("BoardManagerPageKt")

package com.quamerel.fei.ui.pages

import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Board
import com.quamerel.fei.common.records.BoardBuilder

val DUMMY_BOARD: Board = BoardBuilder(PageType.TEST, Source.FEI).build()
