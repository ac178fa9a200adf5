/*
 * Holds the user's picked media for a RecyclerView and binds each item to a thumbnail row with a
 * tap and a cancel action. Selection lives in each Media's isSelected flag, and selectedCount is
 * kept beside it by the select, unselect and remove methods. The list is kept sorted by the
 * comparator for sortingMode and sortingOrder, and add relies on that order to find where a new
 * item goes. Only updateValues, sort, the sorting changes and add refresh the view themselves.
 */
package com.ixlarel.videoaudioeditor.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.fileexplorer.model.Media
import com.ixlarel.videoaudioeditor.fileexplorer.sort.MediaComparators
import com.ixlarel.videoaudioeditor.fileexplorer.sort.SortingMode
import com.ixlarel.videoaudioeditor.fileexplorer.sort.SortingOrder

import kotlinx.android.synthetic.main.item_selected_video.view.*

import java.util.ArrayList
import java.util.Collections

class SelectedMediaAdapter(
    context: Context,
    var list: MutableList<Media>,
    val clickListener: (Any) -> Unit,
    val cancelClickListener: (Any) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var sortingMode = SortingMode.DATE
    private var sortingOrder = SortingOrder.DESCENDING
    /**
     * Starts as the same list object passed in as list, so changes through either name are seen by
     * both until updateValues swaps it.
     */
    var mediaList: MutableList<Media> = list
    var selectedCount = 0
    var isAlreadyAllItemSelected = false

    fun updateValues(list: MutableList<Media>) {
        mediaList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_selected_video, parent, false)
        return PictureVideoViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mediaList.size
    }

    /**
     * Every item ends up selected, unless all were already selected: then all are cleared.
     */
    fun toggleAllSelectedItem() {
        // Stays true only if every item was already selected. Example: three items with one
        // selected end with all three selected and a count of 3, while three already selected are
        // all cleared to a count of 0.
        isAlreadyAllItemSelected = true
        for (media in mediaList) {
            val index = mediaList.indexOf(media)
            val model = mediaList[index]
            if (!model.isSelected) isAlreadyAllItemSelected = false
            model.isSelected = true
            mediaList[index] = model
            // On an empty list the loop never runs and the flag stays true, so unSelectAll runs
            // and the count becomes 0.
            selectedCount = mediaList.size
        }
        if (isAlreadyAllItemSelected) unSelectAll()
    }

    val allSelectedItem: List<Media>
        get() {
            val result: MutableList<Media> =
                ArrayList()
            for (model in mediaList) {
                if (model.isSelected) {
                    result.add(model)
                }
            }
            return result
        }

    fun unSelectAll() {
        for (media in mediaList) {
            val index = mediaList.indexOf(media)
            val model = mediaList[index]
            model.isSelected = false
            mediaList[index] = model
        }
        selectedCount = 0
    }

    /**
     * Clears the flags on the given list, not on mediaList, and resets the count to 0 however many
     * items mediaList still has selected.
     */
    fun unSelect(medias: MutableList<Media>) {
        for (media in medias) {
            val index = medias.indexOf(media)
            val model = medias[index]
            model.isSelected = false
            medias[index] = model
        }
        selectedCount = 0
    }

    fun remove(medias: List<Media>) {
        for (media in medias) {
            // Removal goes by equality and drops the first match only.
            mediaList.remove(media)
        }
        selectedCount = 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PictureVideoViewHolder).bindView(
            mediaList[position],
            clickListener,
            cancelClickListener
        )
    }

    fun sort() {
        Collections.sort(mediaList, MediaComparators.getComparator(sortingMode, sortingOrder))
        notifyDataSetChanged()
    }

    fun changeSortingOrder(sortingOrder: SortingOrder) {
        this.sortingOrder = sortingOrder
        // Reverses the current order instead of re-sorting, which gives the new order only when
        // the list is already sorted the opposite way. Example: DESCENDING [c, b, a] becomes [a,
        // b, c].
        Collections.reverse(mediaList)
        notifyDataSetChanged()
    }

    fun changeSortingMode(sortingMode: SortingMode) {
        this.sortingMode = sortingMode
        sort()
    }

    fun changeSortingModeOrder(sortingMode: SortingMode, order: SortingOrder) {
        this.sortingMode = sortingMode
        sortingOrder = order
        Collections.reverse(mediaList)
        // The full sort after the reverse decides the final order, so the result always follows
        // the new comparator.
        sort()
    }

    fun sortingMode(): SortingMode {
        return sortingMode
    }

    fun sortingOrder(): SortingOrder {
        return sortingOrder
    }

    fun add(media: Media): Int {
        // The binary search is only meaningful if mediaList is already sorted by this same
        // comparator.
        var index =
            Collections.binarySearch(
                mediaList,
                media,
                MediaComparators.getComparator(sortingMode, sortingOrder)
            )

        // a negative result encodes the insertion point as -(point) - 1
        if (index < 0) {
            // Example: -3 becomes 2, the index of the first element that sorts after the new
            // media. On an exact match the media goes in at the match's index, ahead of it.
            index = index.inv()
        }

        mediaList.add(index, media)
        notifyItemInserted(index)

        return index
    }

    class PictureVideoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(
            media: Media,
            clickListener: (Media) -> Unit,
            cancelClickListener: (Media) -> Unit
        ) {
            val requestOptions = RequestOptions()
                .placeholder(R.color.apache_brown)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)

            Glide.with(view.img_thumbnail.context)
                .load(media.file.absoluteFile)
                .apply(requestOptions)
                .into(view.img_thumbnail)
            // Listeners are set again on every bind, so a recycled row reports the media it
            // currently shows.
            view.img_cancel_selection.setOnClickListener {
                cancelClickListener(media)
            }
            view.item_media.setOnClickListener { clickListener(media) }
        }

    }
}
