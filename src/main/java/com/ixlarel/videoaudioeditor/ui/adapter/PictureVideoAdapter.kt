/*
 * Backs a RecyclerView of Media items, inflating item_video_info for each with a Glide thumbnail,
 * name and size, and passing taps and long presses to the constructor callbacks. mediaList holds
 * what is shown, and selection is the isSelected flag on each Media, while selectedCount is
 * maintained only by the select-all, clear and remove methods. The sortingMode and sortingOrder
 * pair drives sort and add, and the binary search in add assumes the list is already sorted by
 * that pair.
 */
package com.ixlarel.videoaudioeditor.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.fileexplorer.model.Media
import com.ixlarel.videoaudioeditor.fileexplorer.sort.MediaComparators
import com.ixlarel.videoaudioeditor.fileexplorer.sort.SortingMode
import com.ixlarel.videoaudioeditor.fileexplorer.sort.SortingOrder

import java.util.Collections

class PictureVideoAdapter(context: Context, var list: MutableList<Media>,
                         val clickListener: (Any) -> Unit,
                         val longClickListener: (Any) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only toggleAllSelectedItem sets this, to mediaList.size; unSelectAll, unSelect and remove
     * set it to 0. Being public, other updates fall to callers.
     */
    var selectedCount: Int = 0
    var isAlreadyAllItemSelected = false
    private var sortingMode = SortingMode.DATE
    private var sortingOrder = SortingOrder.DESCENDING
    /**
     * Begins as the very same object as list. Later updateValues calls replace only this field.
     */
    var mediaList = list

    /**
     * Takes the new list's order as is, with no sort, and does not reset selectedCount.
     */
    fun updateValues(list: MutableList<Media>) {
        mediaList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PictureVideoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video_info, parent, false))
    }


    override fun getItemCount(): Int {
        return mediaList.size
    }

    /**
     * All items end up selected with selectedCount equal to the size, unless all were already
     * selected: then all selections are cleared.
     */
    fun toggleAllSelectedItem(){
        // Any item found unselected turns this false. With four items and one unselected, all four
        // end selected and selectedCount is 4. With all four selected, the flag stays true and
        // unSelectAll resets everything to 0.
        isAlreadyAllItemSelected = true
        mediaList.forEach {
            val index = mediaList.indexOf(it)
            if (!mediaList[index].isSelected){
                isAlreadyAllItemSelected = false
            }
            mediaList[index].isSelected = true
            selectedCount = mediaList.size
        }
        if (isAlreadyAllItemSelected){
            unSelectAll()
        }
    }

    fun getAllSelectedItem(): List<Media> {
        // A fresh ArrayList of the selected items in display order; the items themselves are not
        // copied.
        var selectedItem = arrayListOf<Media>()
        mediaList.forEach {
            if (it.isSelected){
                selectedItem.add(it)
            }
        }

        return selectedItem
    }
    fun unSelectAll() {
        mediaList.forEach {
            val index  = mediaList.indexOf(it)
            mediaList[index].isSelected = false
        }
        selectedCount = 0
    }

    /**
     * Works on the passed items even if they are not in mediaList, and sets selectedCount to 0
     * whatever the count passed.
     */
    fun unSelect(medias: MutableList<Media>) {
        medias.forEach {
            val index  = medias.indexOf(it)
            medias[index].isSelected = false
        }
        selectedCount = 0
    }

    /**
     * Each item is removed by equality, and absent ones are skipped. Afterwards selectedCount is
     * 0.
     */
    fun remove(medias: List<Media>) {
        medias.forEach {
            mediaList.remove(it)
        }
        selectedCount = 0
    }


    /**
     * Every holder comes from onCreateViewHolder as a PictureVideoViewHolder, so the cast matches.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PictureVideoViewHolder).bindView(mediaList[position],clickListener,longClickListener)
    }

    fun sort() {

        // A stable sort, so ties under the comparator keep their current order.
        Collections.sort(mediaList,
            MediaComparators.getComparator(sortingMode, sortingOrder))

        notifyDataSetChanged()
    }

    fun changeSortingOrder(sortingOrder: SortingOrder) {
        this.sortingOrder = sortingOrder
        // An in-place reversal gives the new order only if the list is currently sorted by the
        // existing mode.
        Collections.reverse(mediaList)
        notifyDataSetChanged()
    }


    fun changeSortingMode(sortingMode: SortingMode) {
        this.sortingMode = sortingMode
        sort()
    }

    fun changeSortingModeOrder(sortingMode: SortingMode, order: SortingOrder) {
        this.sortingMode = sortingMode
        this.sortingOrder = order
        // Reversing before the stable sort inverts the order among items the comparator considers
        // equal.
        Collections.reverse(mediaList)
        sort()
    }

    fun sortingMode(): SortingMode = sortingMode

    fun sortingOrder(): SortingOrder = sortingOrder



    fun add(media: Media): Int {
        var index =
            Collections.binarySearch(
                mediaList,
                media, MediaComparators.getComparator(sortingMode, sortingOrder)
            )
        // a negative result encodes the insertion point
        if (index < 0)
            // For a result of -1, inv() gives 0, so the item goes first. A non-negative result is
            // an equal item's index, and the new item is placed before it.
            index = index.inv()


        mediaList.add(index, media)
        // Animates the single insertion instead of a full redraw.
        notifyItemInserted(index)

        return index
    }

    class PictureVideoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The (Media) -> Unit parameters accept the adapter's (Any) -> Unit callbacks through
         * parameter contravariance.
         */
        fun bindView(media: Media,
                     clickListener: (Media) -> Unit,
                     longClickListener: (Media) -> Unit) {
            // Shows the colour while the file loads, and caches only the decoded result on disk.
            val options = RequestOptions()
                .placeholder(R.color.apache_brown)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)


            Glide.with(view.findViewById<ImageView>(R.id.img_thumbnail).context).load(media.file.absoluteFile).apply(
                options
            ).into(
                view.findViewById(R.id.img_thumbnail)
            )

            view.findViewById<TextView>(R.id.txt_name).text = media.name
            view.findViewById<TextView>(R.id.txt_size).text = media.sizeInUnit

            view.findViewById<ConstraintLayout>(R.id.item_media).setOnClickListener {
                clickListener(media)
            }
            view.findViewById<ConstraintLayout>(R.id.item_media).setOnLongClickListener {
                longClickListener(media)
                // true marks the long press handled, so no ordinary click follows it.
                true
            }
        }
    }


}
