/*
 * Shows the first-level book list inside ChooseBookActivity. When listeners are set up, it checks
 * connectivity, shows loading and asks the host's presenter for getBookOne, whose callback fills
 * the adapter. Without a network it shows an error view in fl, and removeNetworkErrorView retries
 * the same request. Tapping a row passes that PrimarySchoolBook to the host's showBookDetail. The
 * casts to ChooseBookActivity fail under any other host.
 */
package com.sylario.tutuenglish.view.primarySchool

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.sylario.tutuenglish.R
import com.sylario.tutuenglish.adapter.primarySchool.ChooseBookOneAdapter
import com.sylario.tutuenglish.base.BaseFragment
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.primarySchool.PrimarySchoolBook
import com.sylario.tutuenglish.util.app.CommonUtils
import kotlinx.android.synthetic.main.fragment_choose_book_one.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class ChooseBookOneFragment : BaseFragment<IBaseView, PrimarySchoolPresenter>(), IBaseView {
    private var presenter: PrimarySchoolPresenter? = null
    private lateinit var  adapter: ChooseBookOneAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_choose_book_one
    }

    override fun lazyLoad() {
    }

    override fun initViews() {
        // Starts empty; rows appear only once updateBooks receives the request's result.
        adapter = ChooseBookOneAdapter(listOf())
        rv.run {
            layoutManager = LinearLayoutManager(mContext)
            adapter = this@ChooseBookOneFragment.adapter
        }
        adapter?.bindToRecyclerView(rv)
    }

    override fun setListeners() {
        if (CommonUtils.isNetworkConnected(mContext)) {
            showLoading()
            (activity as ChooseBookActivity).getPresenter().getBookOne { list ->
                updateBooks(list)
            }
        } else {
            // No request is made here; loading waits for removeNetworkErrorView.
            showNetworkError(fl)
        }
    }

    override fun initData() {
        title_bar.leftTv.onClick {
            activity?.finish()
        }
        // Position indexes the list last given to setNewData, so a tap opens the book shown in
        // that row.
        adapter?.setOnItemClickListener { _, view, position ->
            val book = adapter?.data?.get(position) as PrimarySchoolBook
            (activity as ChooseBookActivity).showBookDetail(book)
        }
    }

    private fun updateBooks(list: List<PrimarySchoolBook>) {
        // Closes the loading state that both request paths open before fetching.
        hideLoading()
        adapter?.setNewData(list)
    }

    override fun removeNetworkErrorView() {
        super.removeNetworkErrorView()
        // This retry repeats the request from setListeners but does not check connectivity first.
        showLoading()
        (activity as ChooseBookActivity).getPresenter().getBookOne { list ->
            updateBooks(list)
        }
    }

    // Requests go through the host activity's presenter, so none is created here.
    override fun createPresenter(): PrimarySchoolPresenter? {
        return presenter
    }

    companion object {

        fun newInstance(): ChooseBookOneFragment {
            val fragment = ChooseBookOneFragment()
            // Carries no values; the first list needs no input.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
