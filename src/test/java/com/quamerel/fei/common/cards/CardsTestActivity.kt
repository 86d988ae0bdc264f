package com.quamerel.fei.common.cards

import android.os.Bundle
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity

/**
 * A bare BaseActivity with the app theme, so tests can inflate card layouts and read settings
 * without starting a page.
 */
class CardsTestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.ChanTheme)
        super.onCreate(savedInstanceState)
    }
}
