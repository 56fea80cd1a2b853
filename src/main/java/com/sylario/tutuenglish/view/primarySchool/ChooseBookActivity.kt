/*
 * Hosts a two-step book picker in the root container. The first-level list fragment is added when
 * listeners are set up, and picking a book adds the second-level fragment on top of it. Both
 * fragments cast their activity to this class and send requests through its single
 * PrimarySchoolPresenter. Only the second step goes on the back stack, so popBackStack returns to
 * the first list.
 */
package com.sylario.tutuenglish.view.primarySchool

import android.app.Activity
import android.graphics.Color
import androidx.fragment.app.FragmentTransaction
import com.sylario.tutuenglish.base.BaseActivity
import com.sylario.tutuenglish.base.IBaseView
import com.sylario.tutuenglish.data.primarySchool.PrimarySchoolBook
import com.githang.statusbar.StatusBarCompat
import com.sdd.tutu.R

class ChooseBookActivity : BaseActivity<IBaseView, PrimarySchoolPresenter>(), IBaseView {

    /**
     * Created with the activity and handed out by getPresenter, so both fragments share this one
     * instance.
     */
    private var presenter = PrimarySchoolPresenter()
    private lateinit var chooseBookOneFragment: ChooseBookOneFragment
    private var chooseBookTwoFragment: ChooseBookTwoFragment? = null

    override fun getLayoutId(): Int {
        return com.sylario.tutuenglish.R.layout.activity_choose_book
    }

    override fun initView() {
        StatusBarCompat.setStatusBarColor(activityContext as Activity, Color.WHITE)
    }

    override fun initListeners() {
        // Not added to the back stack, so this list stays as the base page under any detail
        // fragment.
        chooseBookOneFragment = ChooseBookOneFragment.newInstance()
        supportFragmentManager.beginTransaction().run {
            add(R.id.root, chooseBookOneFragment)
            commit()
        }
    }

    override fun initData() {
    }

    override fun getPresenter(): PrimarySchoolPresenter {
        return presenter
    }

    fun showBookDetail(book: PrimarySchoolBook) {
        // Each tap builds a new detail fragment, and the field keeps only the latest one.
        chooseBookTwoFragment = ChooseBookTwoFragment.newInstance(book)
        supportFragmentManager.beginTransaction().run {
            add(R.id.root, chooseBookTwoFragment!!)
            // Hiding instead of replacing keeps the first fragment and its loaded list alive, so
            // popping back shows it again without a new request.
            hide(chooseBookOneFragment)
            addToBackStack(null)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            commit()
        }
    }

    fun popBackStack() {
        supportFragmentManager.popBackStack()
    }
}
