/*
 * Fills the menu row with filter entries. A tap hands its FilterItem to the callback set at the
 * moment of the tap, and does nothing while no callback is set.
 */
package com.ixlarel.videoaudioeditor.widget

import android.content.Context
import android.util.AttributeSet

class MovieFilterView(context: Context, attrs: AttributeSet?) : MovieMenuView(context, attrs) {

    interface FilterCallback {
        fun onFilterSelect(item: FilterItem?)
    }

    private var filterCallback: FilterCallback? = null

    fun setFilterCallback(callback: FilterCallback) {
        filterCallback = callback
    }

    /**
     * Each call appends entries, so calling it twice shows the items twice.
     */
    fun setItemList(items: List<FilterItem>) {
        for (item in items) {
            addItem(item.icon, item.name) { filterCallback?.onFilterSelect(item) }
        }
    }
}
