/*
 * Base for the scrolling menu rows. Subclasses add entries made of a labelled icon into one inner
 * row, and show and hide switch the whole view between VISIBLE and GONE.
 */
package com.ixlarel.videoaudioeditor.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of named icons over the movie, shown and hidden by the edit screen.
 */
abstract class MovieMenuView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    /**
     * HorizontalScrollView takes a single direct child, so every entry goes into this
     * LinearLayout, which is horizontal by default.
     */
    private val itemsView = LinearLayout(context)

    init {
        addView(itemsView)
    }

    protected fun addItem(icon: Int, name: String, onSelect: () -> Unit) {
        val item = TextView(context)
        item.text = name
        item.setTextColor(Color.WHITE)
        item.gravity = Gravity.CENTER
        item.setPadding(24, 16, 24, 16)
        // Only the top drawable is set, so the icon sits above the label; 0 leaves the other sides
        // empty.
        item.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
        item.setOnClickListener { onSelect() }
        itemsView.addView(item)
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
