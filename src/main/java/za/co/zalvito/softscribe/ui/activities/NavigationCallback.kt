package za.co.zalvito.softscribe.ui.activities

import androidx.navigation.x.d_2

/**
 * Adapts a lambda to d_2.c_2. a() returns whatever onChanged returns.
 */
class NavigationCallback(
    private val onChanged: () -> Boolean
) : d_2.c_2 {

    override fun a(): Boolean {
        return onChanged()
    }
}
