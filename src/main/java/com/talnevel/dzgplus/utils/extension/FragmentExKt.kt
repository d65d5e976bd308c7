/*
 * Private reified helper: creates a Fragment through its no-arg constructor and stores the given
 * pairs as its arguments Bundle.
 */
package com.talnevel.dzgplus.utils.extension

import android.support.v4.app.Fragment

import org.jetbrains.anko.bundleOf

/**
 *
 *<p> desc： Fragment扩展
 *<p>
 */

private inline fun <reified T : Fragment> newFragmentInstance(vararg params: Pair<String, Any?>) =
        T::class.java.newInstance().apply {
            arguments = bundleOf(*params)
        }
