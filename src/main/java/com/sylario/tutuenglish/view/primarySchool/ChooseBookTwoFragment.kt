/*
 * Shows the second-level items of one book picked in the first list, in a grid. newInstance stores
 * the book as a Parcelable under "book", and initViews reads it back. setListeners then uses the
 * book's name as the title and its id for getBookTwo on the host's presenter. Tapping an item asks
 * the presenter to bindBook with the parent and item ids. On success it posts both the item and
 * BottomTabEvent(2) on EventBus, finishes H5Activity and closes the host. The title bar's back
 * button pops this fragment off the host's back stack.
 */
package com.sylario.tutuenglish.view.primarySchool

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.sylario.common_library.utils.ActivityManager
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.primarySchool.ChooseBookTwoAdapter
import com.sylario.tutuenglish.base.BaseFragment
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.event.BottomTabEvent
import com.sylario.tutuenglish.data.primarySchool.PrimarySchoolBook
import com.sylario.tutuenglish.util.app.CommonUtils
import com.sylario.tutuenglish.view.course.h5.H5Activity
import kotlinx.android.synthetic.main.fragment_choose_book_two.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick

class ChooseBookTwoFragment : BaseFragment<IBaseView, PrimarySchoolPresenter>(), IBaseView {

    /**
     * Set in initViews; setListeners and removeNetworkErrorView read it, so initViews must run
     * before them.
     */
    private lateinit var book: PrimarySchoolBook
    private var presenter: PrimarySchoolPresenter? = null
    private lateinit var adapter: ChooseBookTwoAdapter

    companion object {

        fun newInstance(book: PrimarySchoolBook): ChooseBookTwoFragment {
            val fragment = ChooseBookTwoFragment()
            val bundle = Bundle()
            bundle.putParcelable("book", book)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_choose_book_two
    }

    override fun lazyLoad() {
    }

    override fun initViews() {
        // Both non-null assertions throw if the fragment was built without newInstance or without
        // a book under this key.
        book = arguments!!.getParcelable<PrimarySchoolBook>("book")!!
        adapter = ChooseBookTwoAdapter(listOf())
        rv.run {
            // Three items per row.
            layoutManager = GridLayoutManager(mContext, 3)
            adapter = this@ChooseBookTwoFragment.adapter
        }
        adapter?.bindToRecyclerView(rv)
    }

    override fun setListeners() {
        title_bar.centerTv.text = book.name
        if (CommonUtils.isNetworkConnected(mContext)) {
            showLoading()
            (activity as ChooseBookActivity).getPresenter().getBookTwo(book.id.toInt()) { list ->
                updateBooks(list)
            }
        } else {
            // The request is deferred until removeNetworkErrorView runs.
            showNetworkError(fl)
        }
    }

    override fun initData() {
        title_bar.leftTv.onClick {
            (activity as ChooseBookActivity).popBackStack()
        }
        adapter.run {
            // Items hold both this book and the tapped item's id, which bindBook receives
            // together.
            setOnItemClickListener { _, view, position ->
                val c = adapter.data[position] as PrimarySchoolBook
                (activity as ChooseBookActivity).getPresenter().bindBook(book.id, c.id) {
                    // Runs only inside bindBook's callback, so nothing is posted or closed unless
                    // the presenter calls back.
                    EventBus.getDefault().post(c)
                    ActivityManager.finishActivity(H5Activity::class.java)
                    EventBus.getDefault().post(BottomTabEvent(2))
                    activity?.finish()
                }
            }
        }
    }

    private fun updateBooks(list: List<PrimarySchoolBook>) {
        hideLoading()
        // Ends the loading state opened before each getBookTwo request.
        adapter?.setNewData(list)
    }

    override fun removeNetworkErrorView() {
        super.removeNetworkErrorView()
        // Retries with the same book id as setListeners, skipping the connectivity check.
        showLoading()
        (activity as ChooseBookActivity).getPresenter().getBookTwo(book.id.toInt()) { list ->
            updateBooks(list)
        }
    }

    // Requests go through the host activity's presenter, so none is created here.
    override fun createPresenter(): PrimarySchoolPresenter? {
        return presenter
    }
}
