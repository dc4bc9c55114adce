/*
 * Lets a BottomNavigationView bind itself to a NavController through NavigationUI, so menu
 * selections and destinations stay linked.
 */
@file:JvmName("BottomNavExt")

package androidx.navigation.ui

import androidx.navigation.NavController
import com.google.android.material.bottomnavigation.BottomNavigationView

fun BottomNavigationView.setupWithNavController(navController: NavController): Unit = NavigationUI.setupWithNavController(this,navController)
