package com.quamerel.fei.common.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that pages up and down. ViewPager only pages sideways, so each touch reaches it with
 * x and y swapped, and the page transformer moves every page back from its horizontal slot to a
 * vertical one.
 */
class EnVerticalViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : EnViewPager(context, attrs) {

    init {
        setPageTransformer(true, VerticalPageTransformer())
        // The horizontal edge glow would show at the sides of a vertical pager.
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    /**
     * Maps the event into the pager's sideways frame; applying it twice restores the event.
     */
    private fun swapXY(ev: MotionEvent): MotionEvent {
        val width = width.toFloat()
        val height = height.toFloat()
        if (width > 0f && height > 0f) {
            ev.setLocation(ev.y / height * width, ev.x / width * height)
        }
        return ev
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swapXY(ev))
        // The same event object goes on to the children, which expect the real coordinates.
        swapXY(ev)
        return intercepted
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return super.onTouchEvent(swapXY(ev))
    }

    // A parent pager or swipe-back layout asks these to decide who takes a drag, so they must
    // report the real direction, not ViewPager's internal sideways one.
    override fun canScrollHorizontally(direction: Int): Boolean = false

    override fun canScrollVertically(direction: Int): Boolean = super.canScrollHorizontally(direction)

    private class VerticalPageTransformer : PageTransformer {
        override fun transformPage(page: View, position: Float) {
            if (position <= -1f || position >= 1f) {
                // Pages out of view are hidden, as their cancelled x shift would stack them.
                page.alpha = 0f
            } else {
                page.alpha = 1f
                page.translationX = page.width * -position
                page.translationY = page.height * position
            }
        }
    }
}
