/*
 * Hosts a subclass's content inside a FrameLayout that the fragment builds itself, and acts as an
 * RxLifecycle provider by passing every call to a LifecycleBinder watching its own Lifecycle.
 * onCreateView makes the frame, clears any earlier content and calls onFragmentCreated, where a
 * subclass is expected to call setContentView. The contentView setter then swaps the frame's only
 * child. onDestroyView drops the frame but keeps the last content reference.
 */
package com.talnevel.baselib.base

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import io.reactivex.Observable

/**
 * Fragment base: onCreateView builds a frame, calls onFragmentCreated, and shows there the view that
 * the subclass sets as its contentView. It is the LifecycleProvider the models bind requests to.
 */
abstract class BaseFragment : Fragment(), LifecycleProvider<Lifecycle.Event> {

    private val lifecycleBinder = LifecycleBinder(this)

    private var rootView: FrameLayout? = null

    private var mContentView: View? = null

    var contentView: View
        /**
         * Returns the bare frame until content is set, and throws only when there is neither
         * content nor a frame.
         */
        @JvmName("getContentView") get() = mContentView ?: rootView!!
        @JvmName("putContentView") set(value) {
            mContentView = value
            rootView?.let {
                it.removeAllViews()
                (value.parent as? ViewGroup)?.removeView(value)
                it.addView(value, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = FrameLayout(inflater.context)
        rootView = root
        // Content from an earlier view hierarchy is forgotten, so each new frame starts empty
        // until onFragmentCreated sets it.
        mContentView = null
        onFragmentCreated(savedInstanceState)
        return root
    }

    protected open fun onFragmentCreated(savedInstanceState: Bundle?) {}

    fun setContentView(view: View) {
        contentView = view
    }

    /**
     * Searches only the content set for this view hierarchy, so it returns null before
     * setContentView.
     */
    fun findViewById(id: Int): View? = mContentView?.findViewById(id)

    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
    }

    override fun lifecycle(): Observable<Lifecycle.Event> = lifecycleBinder.lifecycle()

    override fun <T : Any?> bindUntilEvent(event: Lifecycle.Event): LifecycleTransformer<T> =
        lifecycleBinder.bindUntilEvent(event)

    override fun <T : Any?> bindToLifecycle(): LifecycleTransformer<T> = lifecycleBinder.bindToLifecycle()
}
