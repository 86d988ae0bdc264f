/*
 * Board is kept as JSON. data() writes pageType and source by enum name, plus the other fields
 * when present, and the JSONObject constructor reads the same keys back into an equal board.
 * BoardBuilder fixes pageType and source and leaves the rest null until set.
 */
package com.quamerel.fei.common.records

import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import org.json.JSONObject

/**
 * A board, or an app page kept in the board list (gallery, history…). Boards compare by value.
 */
data class Board(
    val pageType: PageType,
    val source: Source,
    val id: String?,
    val description: String?,
    val isNsfw: Boolean?,
) : Record {

    /**
     * Missing optional keys become null. A missing pageType or source makes getString throw, and a
     * name outside its enum makes valueOf throw.
     */
    constructor(data: JSONObject) : this(
        pageType = PageType.valueOf(data.getString(PAGE_TYPE)),
        source = Source.valueOf(data.getString(SOURCE)),
        id = if (data.has(ID)) data.getString(ID) else null,
        description = if (data.has(DESCRIPTION)) data.getString(DESCRIPTION) else null,
        isNsfw = if (data.has(IS_NSFW)) data.getBoolean(IS_NSFW) else null,
    )

    // A null value leaves its key out.
    override fun data(): JSONObject = JSONObject()
        .put(PAGE_TYPE, pageType.name)
        .put(SOURCE, source.name)
        .put(ID, id)
        .put(DESCRIPTION, description)
        .put(IS_NSFW, isNsfw)

    /**
     * The reader and the writer share these keys. Renaming one makes boards already stored read
     * that field as missing.
     */
    private companion object {
        const val PAGE_TYPE = "pageType"
        const val SOURCE = "source"
        const val ID = "id"
        const val DESCRIPTION = "description"
        const val IS_NSFW = "isNsfw"
    }
}

class BoardBuilder(private val pageType: PageType, private val source: Source) {
    private var id: String? = null
    private var description: String? = null
    private var isNsfw: Boolean? = null

    fun setId(value: String?) = apply { id = value }
    fun setDescription(value: String?) = apply { description = value }
    fun setIsNsfw(value: Boolean?) = apply { isNsfw = value }

    fun build() = Board(pageType, source, id, description, isNsfw)
}
