@file:JvmName("c_2")

package androidx.navigation.x

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController

fun AppCompatActivity.setupActionBarWithNavController(navController: NavController,configuration: AppBarConfiguration): Unit = NavigationUI.setupActionBarWithNavController(this,navController,configuration)
