/*
 * Feeds a RecyclerView with Media items, each drawn from the item_my_studio_video_info layout with
 * a Glide thumbnail, name, size and duration, and reports taps and long presses through the two
 * constructor callbacks. The list on screen is mediaList. Selection lives in each Media's
 * isSelected flag, and the select-all, clear and remove methods keep selectedCount beside it.
 * Sorting state is a mode and order pair that sort, add and the change methods all read. The
 * binary search in add needs the list to be already sorted by that pair, for example after sort or
 * changeSortingMode.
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

class MyStudioVideoAdapter(
    context: Context,
    var list: MutableList<Media>,
    val clickListener: (Any) -> Unit,
    val longClickListener: (Any) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only toggleAllSelectedItem sets this, to the list size; the clearing and removing methods
     * set it to zero. Other changes are left to callers, since the field is public.
     */
    var selectedCount: Int = 0
    /**
     * Stays true after a toggle that found every item already selected, which is the toggle that
     * cleared them.
     */
    var isAlreadyAllItemSelected = false
    private var sortingMode = SortingMode.DATE
    private var sortingOrder = SortingOrder.DESCENDING
    /**
     * Starts as the same list object as the constructor's list. updateValues repoints only
     * mediaList, so list keeps the old reference.
     */
    var mediaList = list

    /**
     * Uses the new list in the order given, without sorting, and leaves selectedCount untouched.
     */
    fun updateValues(list: MutableList<Media>) {
        mediaList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_my_studio_video_info, parent, false)
        )
    }


    override fun getItemCount(): Int {
        return mediaList.size
    }

    /**
     * Every item ends up selected and selectedCount becomes the size, unless every item was
     * already selected: then everything is cleared.
     */
    fun toggleAllSelectedItem() {
        // Starts true, and any unselected item flips it to false. With three items and two
        // selected, it ends false, all three become selected and selectedCount is 3. With all
        // three already selected, it stays true and unSelectAll clears them back to 0.
        isAlreadyAllItemSelected = true
        mediaList.forEach {
            val index = mediaList.indexOf(it)
            if (!mediaList[index].isSelected) {
                isAlreadyAllItemSelected = false
            }
            mediaList[index].isSelected = true
            selectedCount = mediaList.size
        }
        if (isAlreadyAllItemSelected) {
            unSelectAll()
        }
    }

    /**
     * Collects selected items in list order into a new ArrayList; the Media objects themselves are
     * shared with mediaList.
     */
    fun getAllSelectedItem(): List<Media> {
        var selectedItem = arrayListOf<Media>()
        mediaList.forEach {
            if (it.isSelected) {
                selectedItem.add(it)
            }
        }

        return selectedItem
    }

    fun unSelectAll() {
        mediaList.forEach {
            val index = mediaList.indexOf(it)
            mediaList[index].isSelected = false
        }
        selectedCount = 0
    }

    /**
     * Clears the flag on the given items, whether or not they are in mediaList, and zeroes
     * selectedCount however many were passed.
     */
    fun unSelect(medias: MutableList<Media>) {
        medias.forEach {
            val index = medias.indexOf(it)
            medias[index].isSelected = false
        }
        selectedCount = 0
    }

    /**
     * Removes each given item by equality; items not present are skipped by remove, and
     * selectedCount is zeroed either way.
     */
    fun remove(medias: List<Media>) {
        medias.forEach {
            mediaList.remove(it)
        }
        selectedCount = 0
    }

    fun removeOneMedia(media: Media) {
        mediaList.remove(media)
    }


    /**
     * onCreateViewHolder only creates VideoViewHolder, so the cast holds for every viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as VideoViewHolder).bindView(mediaList[position], clickListener, longClickListener)
    }

    fun sort() {

        // Collections.sort is stable, so items the comparator ranks equal keep their current
        // relative order.
        Collections.sort(mediaList, MediaComparators.getComparator(sortingMode, sortingOrder))
        notifyDataSetChanged()
    }

    fun changeSortingOrder(sortingOrder: SortingOrder) {
        this.sortingOrder = sortingOrder
        // Reverses in place instead of re-sorting, so the result matches the new order only when
        // the list is already sorted by the current mode.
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
        // Because the following sort is stable, reversing first flips the relative order of items
        // the new comparator ranks equal.
        Collections.reverse(mediaList)
        sort()
    }

    fun sortingMode(): SortingMode {
        return sortingMode
    }

    fun sortingOrder(): SortingOrder {
        return sortingOrder
    }


    /**
     * Returns the position the item was inserted at.
     */
    fun add(media: Media): Int {
        var index =
            Collections.binarySearch(
                mediaList,
                media,
                MediaComparators.getComparator(sortingMode, sortingOrder)
            )
        // a negative result encodes the insertion point
        if (index < 0)
            // inv() turns -(p)-1 back into p; a result of -3 means insertion point 2. If an equal
            // item is found, the index is its position, so the new item goes just before it.
            index = index.inv()


        mediaList.add(index, media)
        // Announces one insertion rather than redrawing the whole list.
        notifyItemInserted(index)

        return index
    }

    class VideoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The listeners are typed (Media) -> Unit, yet they accept the adapter's (Any) -> Unit
         * lambdas because function parameters are contravariant.
         */
        fun bindView(
            media: Media,
            clickListener: (Media) -> Unit,
            longClickListener: (Media) -> Unit
        ) {
            // RESOURCE caches the decoded thumbnail on disk rather than the source file. The
            // colour placeholder shows until loading finishes.
            val options = RequestOptions()
                .placeholder(R.color.apache_brown)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)


            Glide.with(view.findViewById<ImageView>(R.id.img_thumbnail).context)
                .load(media.file.absoluteFile)
                .apply(options)
                .into(
                    view.findViewById(R.id.img_thumbnail)
                )

            view.findViewById<TextView>(R.id.txt_name).text = media.name
            view.findViewById<TextView>(R.id.txt_size).text = media.sizeInUnit

            view.findViewById<TextView>(R.id.txt_duration).text = media.humanReadAbleTime

            view.findViewById<ConstraintLayout>(R.id.item_media).setOnClickListener {
                clickListener(media)
            }
            view.findViewById<ConstraintLayout>(R.id.item_media).setOnLongClickListener {
                longClickListener(media)
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
        }
    }


}
