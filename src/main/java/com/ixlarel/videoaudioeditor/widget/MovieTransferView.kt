/*
 * Fills the menu row with transition entries. A tap passes its TransferItem to the callback set at
 * the moment of the tap. With no callback set, a tap does nothing.
 */
package com.ixlarel.videoaudioeditor.widget

import android.content.Context
import android.util.AttributeSet

class MovieTransferView(context: Context, attrs: AttributeSet?) : MovieMenuView(context, attrs) {

    interface TransferCallback {
        fun onTransferSelect(item: TransferItem)
    }

    private var transferCallback: TransferCallback? = null

    fun setTransferCallback(callback: TransferCallback) {
        transferCallback = callback
    }

    /**
     * Each call appends entries, so repeating it duplicates them.
     */
    fun setItemList(items: List<TransferItem>) {
        for (item in items) {
            addItem(item.icon, item.name) { transferCallback?.onTransferSelect(item) }
        }
    }
}
