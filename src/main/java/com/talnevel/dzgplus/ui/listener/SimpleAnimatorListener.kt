/*
 * Gives empty bodies for all four Animator.AnimatorListener callbacks, so subclasses override only
 * the ones they need.
 */
package com.talnevel.dzgplus.ui.listener

import android.animation.Animator

abstract class SimpleAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }
}
