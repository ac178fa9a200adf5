package com.ixlarel.videoaudioeditor.widget

import com.hw.photomovie.filter.MovieFilter

class FilterItem(val icon: Int, val name: String, val type: FilterType) {

    /**
     * The renderer's filter for this item; NONE draws the pictures as they are.
     */
    fun initFilter(): MovieFilter? {
        return if (type == FilterType.NONE) null else MovieFilter(type.name)
    }
}
