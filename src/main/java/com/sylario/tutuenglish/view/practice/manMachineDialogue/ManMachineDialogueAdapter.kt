/*
 * Binds each SourceVOS to the ManMachineDialogueItemView in its row. It also pairs the row with
 * the state for that position from a cache array held by the adapter. Because the state lives in
 * the adapter, a recycled row view gets the state of the position it now shows.
 */
package com.sylario.tutuenglish.view.practice.manMachineDialogue

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.data.practice.SourceVOS

class ManMachineDialogueAdapter(data: MutableList<SourceVOS>) :
    BaseQuickAdapter<SourceVOS, BaseViewHolder>(
        R.layout.item_man_machine_dialogue,
        data
    ) {
    private lateinit var mItemCache: Array<ManMachineDialogueItemData>
    override fun convert(helper: BaseViewHolder, item: SourceVOS) {
        helper.getView<ManMachineDialogueItemView>(com.sdd.tutu.R.id.root).apply {
            bindData(item)
            // mItemCache must be set and long enough for every helper.adapterPosition value, or this throws.
            setCache(mItemCache[helper.adapterPosition])
        }
    }

    /**
     * Stores the array reference without copying it, so changes the caller makes to its elements
     * show up on the next bind.
     */
    fun setItemCache(itemCache: Array<ManMachineDialogueItemData>) {
        this.mItemCache = itemCache
    }


}
