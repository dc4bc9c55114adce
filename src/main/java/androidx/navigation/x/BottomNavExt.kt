@file:JvmName("e_2")

package androidx.navigation.x

import androidx.navigation.NavController
import com.google.android.material.bottomnavigation.BottomNavigationView

fun BottomNavigationView.setupWithNavController(navController: NavController): Unit = NavigationUI.setupWithNavController(this,navController)
