/*
 * Adds an Activity shorthand that finds the NavController hosted by a view id.
 */
@file:JvmName("NavControllerExt")

package androidx.navigation

import android.app.Activity

fun Activity.findNavController(viewId:Int): NavController = Navigation.findNavController(this,viewId)
