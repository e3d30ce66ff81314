/*
 * Keeps one fragment per class in a container. Both methods skip the request when the container
 * already shows a fragment of the same class. Each method uses the class's simple name as both the
 * tag and the back stack entry name, so earlier instances are found by class.
 */
package com.calratec.util

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity

object FragmentUtils {
    /**
     * If this class already has a back stack entry, popping to it without removing it brings back
     * that earlier instance, and the passed fragment is dropped. Only when nothing was popped is
     * the new one added on top of the current fragment.
     */
    fun addFragment(activity: AppCompatActivity, fragment: Fragment,container: Int) {
        val oldFragment = activity.supportFragmentManager.findFragmentById(container)
        if (oldFragment != null && fragment.javaClass.simpleName == oldFragment.javaClass.simpleName) {
            return
        }
        // Only add a new transaction when no back stack entry or tagged fragment exists yet
        if (!activity.supportFragmentManager.popBackStackImmediate(fragment.javaClass.simpleName, 0)) {
            // A fragment holding this tag may still exist off the back stack, and then nothing is
            // added.
            if (activity.supportFragmentManager.findFragmentByTag(fragment.javaClass.simpleName) == null) {
                val fm = activity.supportFragmentManager.beginTransaction()
                fm.add(container, fragment,  fragment.javaClass.simpleName)
                fm.addToBackStack(fragment.javaClass.simpleName)
                fm.commit()
            }
        }
    }

    fun replaceFragment(activity:AppCompatActivity,fragment: Fragment, container: Int) {
        val oldFragment = activity.supportFragmentManager.findFragmentById(container)
        if (oldFragment != null && fragment.javaClass.simpleName == oldFragment.javaClass.simpleName) {
            return
        }
        // The inclusive pop removes any earlier entry for this class and every entry above it, so
        // the replace below pushes a fresh entry rather than a second one.
        activity.supportFragmentManager.popBackStackImmediate(fragment.javaClass.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        if (activity.supportFragmentManager.findFragmentByTag(fragment.javaClass.simpleName) == null) {
            val fm = activity.supportFragmentManager.beginTransaction()
            fm.replace(container, fragment,  fragment.javaClass.simpleName)
            fm.addToBackStack(fragment.javaClass.simpleName)
            fm.commit()
        }
    }
}
