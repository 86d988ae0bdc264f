package com.quamerel.fei.common.widgets.gw

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.customview.widget.ViewDragHelper

import kotlin.math.abs

/**
 * Page container that the user drags sideways to dismiss the page. Its single child follows the
 * finger; released past [swipeBackFactor] of the width, or flung, it slides out and the listener
 * hears that the swipe ended; otherwise it slides back.
 */
class EnSwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    interface OnSwipeBackListener {
        fun onViewPositionChanged(mView: View, swipeBackFraction: Float, swipeBackFactor: Float)
        fun onViewSwipeFinished(mView: View, isEnd: Boolean)
    }

    private var directionMode = FROM_LEFT
    private var isSwipeFromEdge = false
    private var listener: OnSwipeBackListener? = null

    /** How far the page has moved, as a part of the width. */
    private var swipeBackFraction = 0f
    /** The part of the width past which a release dismisses the page. */
    private val swipeBackFactor = 0.5f
    /** The child's offset, kept so a layout pass during a drag does not snap it back. */
    private var contentLeft = 0
    private var wasDragging = false
    private var downX = 0f
    private var downY = 0f

    private val flingVelocity = 1000f * resources.displayMetrics.density
    private val hitRect = Rect()
    private val scrimPaint = Paint().apply { color = Color.BLACK }

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, DragCallback())

    init {
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT)
    }

    /** [FROM_LEFT] lets the page be dragged to the right; [NONE] turns swiping off. */
    fun setDirectionMode(mode: Int) {
        directionMode = mode
        if (mode == NONE && dragHelper.viewDragState != ViewDragHelper.STATE_IDLE) {
            dragHelper.abort()
        }
    }

    /** With true, a swipe only starts at the left edge; with false, anywhere on the page. */
    fun setSwipeFromEdge(isSwipeFromEdge: Boolean) {
        this.isSwipeFromEdge = isSwipeFromEdge
    }

    fun setSwipeBackListener(listener: OnSwipeBackListener?) {
        this.listener = listener
    }

    private val contentView: View?
        get() = if (childCount > 0) getChildAt(0) else null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
        contentView?.let {
            val lp = it.layoutParams as MarginLayoutParams
            val childWidth = width - paddingLeft - paddingRight - lp.leftMargin - lp.rightMargin
            val childHeight = height - paddingTop - paddingBottom - lp.topMargin - lp.bottomMargin
            it.measure(
                MeasureSpec.makeMeasureSpec(childWidth.coerceAtLeast(0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight.coerceAtLeast(0), MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        contentView?.let {
            val lp = it.layoutParams as MarginLayoutParams
            val left = paddingLeft + lp.leftMargin + contentLeft
            val top = paddingTop + lp.topMargin
            it.layout(left, top, left + it.measuredWidth, top + it.measuredHeight)
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams =
        MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams =
        MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (directionMode == NONE || contentView == null) {
            return false
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                // A swipe from anywhere gives way to a child that can still scroll back to the
                // left, such as a pager past its first page; an edge swipe always belongs to the
                // page.
                if (!isSwipeFromEdge && canChildScrollLeft(this, ev.x.toInt(), ev.y.toInt())) {
                    dragHelper.cancel()
                    return false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // A mostly vertical drag is left to the page's lists.
                if (dragHelper.viewDragState == ViewDragHelper.STATE_IDLE
                    && abs(ev.y - downY) > abs(ev.x - downX)) {
                    return false
                }
            }
        }
        return try {
            dragHelper.shouldInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (directionMode == NONE || contentView == null) {
            return false
        }
        try {
            dragHelper.processTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            return false
        }
        return true
    }

    /**
     * Dims the strip the page has uncovered, fading out as the page leaves; the listener's
     * invalidate on each move redraws it.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (contentLeft > 0) {
            scrimPaint.alpha = ((1f - swipeBackFraction) * MAX_SCRIM_ALPHA).toInt().coerceIn(0, 255)
            canvas.drawRect(0f, 0f, (paddingLeft + contentLeft).toFloat(), height.toFloat(), scrimPaint)
        }
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation()
        }
    }

    private fun canChildScrollLeft(view: View, x: Int, y: Int): Boolean {
        if (view !== this && view.canScrollHorizontally(-1)) {
            return true
        }
        if (view is ViewGroup) {
            for (i in view.childCount - 1 downTo 0) {
                val child = view.getChildAt(i)
                if (child.visibility != View.VISIBLE) continue
                child.getHitRect(hitRect)
                // x and y are in view's coordinates; the hit rect is too, before its scroll.
                val childX = x + view.scrollX
                val childY = y + view.scrollY
                if (hitRect.contains(childX, childY)
                    && canChildScrollLeft(child, childX - child.left, childY - child.top)) {
                    return true
                }
            }
        }
        return false
    }

    private inner class DragCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            if (child !== contentView || directionMode != FROM_LEFT) {
                return false
            }
            return !isSwipeFromEdge || dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId)
        }

        override fun getViewHorizontalDragRange(child: View): Int =
            if (directionMode == FROM_LEFT) width else 0

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val start = paddingLeft + (child.layoutParams as MarginLayoutParams).leftMargin
            return left.coerceIn(start, start + width)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = child.top

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            val start = paddingLeft + (changedView.layoutParams as MarginLayoutParams).leftMargin
            contentLeft = left - start
            swipeBackFraction = if (width > 0) contentLeft.toFloat() / width else 0f
            listener?.onViewPositionChanged(changedView, swipeBackFraction, swipeBackFactor)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val start = paddingLeft + (releasedChild.layoutParams as MarginLayoutParams).leftMargin
            val isEnd = xvel > flingVelocity || (xvel >= 0f && swipeBackFraction > swipeBackFactor)
            dragHelper.settleCapturedViewAt(if (isEnd) start + width else start, releasedChild.top)
            invalidate()
        }

        override fun onViewDragStateChanged(state: Int) {
            if (state != ViewDragHelper.STATE_IDLE) {
                wasDragging = true
            } else if (wasDragging) {
                wasDragging = false
                contentView?.let { listener?.onViewSwipeFinished(it, contentLeft >= width) }
            }
        }
    }

    companion object {
        /** The page is dragged from the left side towards the right. */
        const val FROM_LEFT = 1
        /** Swiping is off. */
        const val NONE = 16

        private const val MAX_SCRIM_ALPHA = 153
    }
}
