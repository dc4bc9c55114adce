/*
 * Lets an AppCompatActivity bind its action bar to a NavController and AppBarConfiguration by
 * passing all three to NavigationUI.
 */
@file:JvmName("ActionBarExt")

package androidx.navigation.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController

fun AppCompatActivity.setupActionBarWithNavController(navController: NavController,configuration: AppBarConfiguration): Unit = NavigationUI.setupActionBarWithNavController(this,navController,configuration)
