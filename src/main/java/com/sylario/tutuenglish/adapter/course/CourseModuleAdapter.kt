/*
 * Shows a list of module names and highlights the one at selectedPosition with
 * shape_module_select, drawing all others with shape_module_cancel.
 */
package com.sylario.tutuenglish.adapter.course

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sylario.tutuenglish.R

class CourseModuleAdapter(list: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_course_module, list) {
    /**
     * Assigning the current value is ignored, so notifyDataSetChanged() runs only on a real change.
     */
    var selectedPosition = 0
        set(value) {
            if (value != field) {
                field = value
                // A full refresh rebinds both the old and the new selection so their backgrounds
                // swap.
                notifyDataSetChanged()
            }
        }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_module, item)
        // With the default of 0, the first module is highlighted until another position is set.
        if (helper.adapterPosition == selectedPosition) {
            helper.getView<TextView>(R.id.tv_module)
                .setBackgroundResource(R.drawable.shape_module_select)
        } else {
            helper.getView<TextView>(R.id.tv_module)
                .setBackgroundResource(R.drawable.shape_module_cancel)
        }


    }

}
