package com.quamerel.fei.common.helpers

import com.quamerel.fei.common.app.BaseApp
import com.quamerel.fei.common.app.FeiApp
import com.quamerel.fourchan.FourChanApp

/**
 * Where a card, board or page comes from. FEI covers the app's own pages; FOUR_CHAN the image
 * board. The name is what gets stored and serialized, so it must not change.
 */
enum class Source {
    FEI,
    FOUR_CHAN;

    /**
     * The client that serves this source. Read through a getter rather than held in a constructor
     * argument, so the enum and the client objects never wait on each other's initialisation.
     */
    val app: BaseApp
        get() = when (this) {
            FEI -> FeiApp
            FOUR_CHAN -> FourChanApp
        }
}
