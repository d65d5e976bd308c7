/*
 * Puts off a subclass's content building until the fragment is first visible, following both the
 * pager hint and show/hide. viewReady ignores callbacks that arrive before the frame exists.
 * lazyCreated lets onLazyCreate run once per view hierarchy. loaded pairs each onLazyLoad with
 * exactly one onLazyStop.
 */
package com.talnevel.baselib.base

import android.os.Bundle

/**
 * Builds its content only once the fragment is shown to the user (at once when it is not in a
 * pager), then calls onLazyLoad each time it comes to the front and onLazyStop when it leaves.
 */
abstract class LazyFragment : BaseFragment() {

    private var savedState: Bundle? = null
    private var viewReady = false
    private var lazyCreated = false
    private var loaded = false

    override fun onFragmentCreated(savedInstanceState: Bundle?) {
        super.onFragmentCreated(savedInstanceState)
        // Kept so that a later createLazily, started by a visibility change, still receives the
        // state given to onCreateView.
        savedState = savedInstanceState
        viewReady = true
        lazyCreated = false
        if (userVisibleHint && !isHidden) {
            createLazily()
        }
    }

    private fun createLazily() {
        lazyCreated = true
        onLazyCreate(savedState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hints can arrive before the view exists; they are dropped here, and onFragmentCreated
        // checks the hint itself once it does exist.
        if (!viewReady) return
        if (isVisibleToUser) {
            if (!lazyCreated) createLazily()
            // If the fragment is not yet resumed, onResume starts the load instead.
            if (isResumed) startLoad()
        } else {
            stopLoad()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!viewReady) return
        if (!hidden) {
            if (!lazyCreated) createLazily()
            if (isResumed) startLoad()
        } else {
            stopLoad()
        }
    }

    override fun onResume() {
        super.onResume()
        if (lazyCreated && userVisibleHint && !isHidden) startLoad()
    }

    override fun onPause() {
        super.onPause()
        stopLoad()
    }

    override fun onDestroyView() {
        viewReady = false
        // Clearing the flag lets onLazyCreate run again for the next view hierarchy. loaded is
        // left as is, because onPause has already stopped the load.
        lazyCreated = false
        super.onDestroyView()
    }

    private fun startLoad() {
        // The flag makes repeated show, hint or resume events call onLazyLoad only once until the
        // next stop.
        if (!loaded) {
            loaded = true
            onLazyLoad()
        }
    }

    private fun stopLoad() {
        if (loaded) {
            loaded = false
            onLazyStop()
        }
    }

    protected open fun onLazyCreate(savedState: Bundle?) {}

    protected open fun onLazyLoad() {}

    protected open fun onLazyStop() {}
}
