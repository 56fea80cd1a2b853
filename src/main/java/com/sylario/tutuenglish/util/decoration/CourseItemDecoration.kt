package com.sylario.tutuenglish.util.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.sylario.common_library.utils.DisplayUtils

class CourseItemDecoration(mContext: Context) : RecyclerView.ItemDecoration() {

    private val context=mContext

    override fun getItemOffsets(outRect: Rect, itemView: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, itemView, parent, state)
        val position=parent.getChildAdapterPosition(itemView)

        // Position 0 gets 16dp on the left and every other item gets 5dp; the right 16dp is set
        // only where position equals state.itemCount - 1.
        if(position==0){
            outRect.left=DisplayUtils.dpToPx(context,16f)
        }else{
            outRect.left=DisplayUtils.dpToPx(context,5f)
        }
        if(position==state.itemCount-1){
            outRect.right=DisplayUtils.dpToPx(context,16f)
        }
    }
}
