/*
 * Base class for presenters that call the server through Retrofit and report back to a view
 * implementing IBaseView. attachView must come first: it stores the view, takes a context from a
 * Fragment or Activity view, and creates the CompositeDisposable. Both request methods subscribe
 * on the IO scheduler, deliver on the main thread, and hand each Disposable to that composite. A
 * response with code 0 goes to onSuccess, and any other outcome goes to onFailure or the view's
 * showError. detachView disposes pending requests and drops the view and context.
 */
package com.sylario.tutuenglish.base

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.sylario.tutuenglish.data.Result
import com.sylario.tutuenglish.network.RetrofitHelper
import com.sylario.tutuenglish.network.RetrofitService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

abstract class BasePresenter<V> {

    /**
     * Set by attachView and cleared by detachView, so showError calls made after detaching do
     * nothing.
     */
    private var baseView: IBaseView? = null

    /**
     * Evaluated on `this` at construction, so it holds the concrete subclass's simple name, which
     * logMessage uses as its log tag.
     */
    private val className: String = MyUtils.getClassName(this)

    /**
     * Null until attachView runs, and while null the request methods subscribe nothing, because
     * `?.` skips evaluating the whole subscribe chain.
     */
    private var disposables: CompositeDisposable? = null

    private var context: Context? = null
    /**
     * Created once per presenter instance and exposed to subclasses through `service`.
     */
    private val retrofitService: RetrofitService = RetrofitHelper.getInstance().createService()

    /**
     * The cast is unchecked because of erasure, so a view that is not really a V fails only where
     * a subclass uses it.
     */
    @Suppress("UNCHECKED_CAST")
    protected val view: V?
        get() = baseView as V?

    fun getContext(): Context? {
        return context
    }

    private fun getContextFromView(view: IBaseView?) {
        // Only Fragment and Activity views set a context, and any other view leaves the previous
        // value in place.
        when (view) {
            is Fragment -> {
                // `!!` throws if the fragment is not attached to an activity at attach time.
                context = view.activity!!
            }
            is Activity -> {
                context = view
            }
        }
    }

    protected val service: RetrofitService
        get() = retrofitService

    /**
     * On failure, onFailure takes priority, and without it a non-zero code shows `t.message`.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> httpRequest(
        observable: Observable<Result<T>>,
        onSuccess: (T) -> Unit,
        onFailure: ((Result<T>) -> Unit)? = null
    ) {
        disposables?.add(
            observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: Result<T> ->
                    if (t.code == 0) {
                        // `data` is nullable, so a code 0 response without data reaches onSuccess
                        // as null despite the non-null T.
                        onSuccess(t.data as T)
                    } else {
                        if (onFailure != null) {
                            onFailure(t)
                        } else {
                            baseView?.showError(t.message)
                        }
                    }
                }, {
                    if (onFailure != null) {
                        // Transport errors become a synthetic Result with code -99, for example a
                        // timeout whose message is null but whose cause says "timeout" gives
                        // Result(-99, "timeout", ...).
                        onFailure(Result(-99, it.message ?: it.cause?.message ?: "", null, null, null))
                    } else {
                        // Without onFailure, the error is shown only when the throwable has a
                        // message, but the stack trace is always printed.
                        val message = it.message
                        if (message != null) {
                            baseView?.showError(message)
                        }
                        it.printStackTrace()
                    }
                })
        )
    }

    /**
     * Same pipeline as httpRequest, but onSuccess receives the whole Result, not just `data`.
     */
    fun <T> httpRequestGetResult(
        observable: Observable<Result<T>>,
        onSuccess: (Result<T>) -> Unit,
        onFailure: ((Result<T>) -> Unit)? = null
    ) {
        disposables?.add(
            observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: Result<T> ->
                    if (t.code == 0) {
                        onSuccess(t)
                    } else {
                        if (onFailure != null) {
                            onFailure(t)
                        } else {
                            baseView?.showError(t.message)
                        }
                    }
                }, {
                    if (onFailure != null) {
                        onFailure(Result(-99, it.message ?: it.cause?.message ?: "", null, null, null))
                    }
                    // Unlike httpRequest, a non-null throwable message is shown even after
                    // onFailure has handled the error.
                    val message = it.message
                    if (message != null) {
                        baseView?.showError(message)
                    }
                })
        )
    }

    /**
     * Logs an error message tagged with this presenter's class name.
     */
    fun logMessage(msg: String) {
        MyUtils.logError(msg, this.className)
    }

    open fun attachView(view: IBaseView) {
        this.baseView = view
        getContextFromView(view)
        // Creates the composite only if none exists yet, so repeated attaches reuse it.
        initDisposables()
    }

    open fun detachView(){
        // Disposes in-flight subscriptions so their callbacks never reach a view that is going
        // away.
        disposeRequests()
        context = null
        this.baseView = null
    }

    open fun initDisposables() {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
    }

    open fun disposeRequests() {
        disposables?.dispose()
    }
}
