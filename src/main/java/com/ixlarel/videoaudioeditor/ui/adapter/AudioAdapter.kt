/*
 * Backs a RecyclerView list of audio Media rows, each showing name and size with a play/pause
 * button. mediaList holds the rows and carries selection through each Media's isSelected flag. The
 * select, unselect and remove methods change that flag or the list without notifying the view, so
 * callers must refresh it themselves. Sorting keeps mediaList ordered by the comparator for
 * sortingMode and sortingOrder, and add relies on that order to find its insertion point.
 */
package com.ixlarel.videoaudioeditor.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixlarel.videoaudioeditor.R
import com.ixlarel.videoaudioeditor.fileexplorer.model.Media
import com.ixlarel.videoaudioeditor.fileexplorer.sort.MediaComparators
import com.ixlarel.videoaudioeditor.fileexplorer.sort.SortingMode
import com.ixlarel.videoaudioeditor.fileexplorer.sort.SortingOrder
import kotlinx.android.synthetic.main.item_audio_info.view.*
import java.util.Collections

/**
 * Every bound row gets both listeners: clickListener fires on a tap on the row and
 * clickListenerPlayPause on a tap on its play/pause icon, each receiving that row's Media.
 */
class AudioAdapter(context: Context, var list: MutableList<Media>,val clickListener: (Any) -> Unit,val clickListenerPlayPause: (Any) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts as the same list object passed in as list; once updateValues runs, list and mediaList
     * can refer to different lists.
     */
    var mediaList: MutableList<Media> = list
    private var sortingMode: SortingMode = SortingMode.DATE
    private var sortingOrder: SortingOrder = SortingOrder.DESCENDING
    var audioPlayer: IAudioPlayer? = null



    /**
     * Passed to every bindView and compared with the row's adapterPosition; only a matching row
     * draws the pause icon.
     */
    var selectedPlayAudio : Int = -1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

           return AudioViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_audio_info, parent, false)
           )
    }

    /**
     * Only toggleAllSelectedItem sets this to the list size, and the unselect and remove methods
     * set it to 0; nothing here counts single selections.
     */
    var selectedCount  = 0
    var isAlreadyAllItemSelected : Boolean = false
    override fun getItemCount(): Int {
        return (mediaList.size)
    }

    /**
     * Redraws every row, but the new list is not re-sorted, so add's binary search assumes the
     * caller passes it already sorted.
     */
    fun updateValues(list:MutableList<Media>) {
        mediaList = list
        notifyDataSetChanged()
    }

    /**
     * Marks every item selected; if every item was already selected, everything ends unselected
     * instead. No notify call is made here.
     */
    fun toggleAllSelectedItem() {
        isAlreadyAllItemSelected = true
        mediaList.forEach {
            val index = mediaList.indexOf(it)
            val media = mediaList.get(index)
            if (!media.isSelected) {
                isAlreadyAllItemSelected = false
            }
            media.isSelected = true
            mediaList.set(index, media)
            selectedCount = mediaList.size
        }

        if (isAlreadyAllItemSelected) {
            unSelectAll()
        }

    }

    /**
     * Returns a new list of the selected items in display order, or an empty list when none are
     * selected.
     */
    fun getAllSelectedItem(): List<Media> {
        var selectedList = arrayListOf<Media>()
        mediaList.forEach {
            if (it.isSelected) {
                selectedList.add(it)
            }
        }
        return selectedList
    }

    fun unSelectAll() {
        mediaList.forEach {
            val index = mediaList.indexOf(it)
            val media = mediaList.get(index)
            media.isSelected = false
            mediaList.set(index, media)
        }
        selectedCount = 0
    }

    /**
     * Clears isSelected on the given Media objects; any of them that are also in mediaList change
     * there too, because the objects are shared.
     */
    fun unSelect(medias: MutableList<Media>) {
        medias.forEach {
            val index = medias.indexOf(it)
            val media = medias.get(index)
            media.isSelected = false
            medias.set(index, media)
        }
        selectedCount = 0
    }

    /**
     * Each remove drops the first element equal to the given item; no notify call is made.
     */
    fun remove(medias:List<Media>) {
        medias.forEach {
            mediaList.remove(it)
        }
        selectedCount = 0
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder as AudioViewHolder).bindView(mediaList[position],clickListener,clickListenerPlayPause,selectedPlayAudio)
    }


    class AudioViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(media: Media,clickListener: (Media) -> Unit,clickListenerPlayPause:(Media) -> Unit, selectedPlayAudio: Int) {
            view.txt_name.text = media.name
            view.txt_size.text = media.sizeInUnit
            view.item_media.setOnClickListener { clickListener(media) }
            view.imgPlayPause.setOnClickListener { clickListenerPlayPause(media) }
            // The icon is set in both branches because recycled views keep the icon drawn by their
            // last bind.
            if (selectedPlayAudio == adapterPosition){
                view.imgPlayPause.setImageResource(R.drawable.ic_pause_audio)
            } else {
                view.imgPlayPause.setImageResource(R.drawable.ic_audio_play)
            }

        }
    }


    fun sort() {
        Collections.sort(mediaList, MediaComparators.getComparator(sortingMode, sortingOrder))
        notifyDataSetChanged()
    }

    /**
     * Flips the order by reversing the list instead of re-sorting, so mediaList is expected to be
     * sorted already.
     */
    fun changeSortingOrder(sortingOrder: SortingOrder) {
        this.sortingOrder = sortingOrder
        Collections.reverse(mediaList)
        notifyDataSetChanged()
    }

    fun changeSortingMode(sortingMode: SortingMode) {
        this.sortingMode = sortingMode
        sort()
    }

    /**
     * The final order comes from sort() with the new mode and order, whatever the reverse did
     * before it.
     */
    fun changeSortingModeOrder(sortingMode: SortingMode, order: SortingOrder) {
        this.sortingMode = sortingMode
        sortingOrder = order
        Collections.reverse(mediaList)
        sort()
    }

    fun sortingMode(): SortingMode {
        return sortingMode
    }

    fun sortingOrder(): SortingOrder {
        return sortingOrder
    }

    fun add(media: Media): Int {
        // mediaList must already be sorted by this same comparator. For example, a result of -4
        // becomes 3 after inv().
        var index = Collections.binarySearch(mediaList, media, MediaComparators.getComparator(sortingMode, sortingOrder))
        // a negative result encodes the insertion point as -(point) - 1
        if (index < 0) {
            index = index.inv()
        }
        mediaList.add(index, media)
        notifyItemInserted(index)
        return index
    }


}
