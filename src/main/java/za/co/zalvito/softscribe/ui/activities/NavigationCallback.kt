package za.co.zalvito.softscribe.ui.activities

import androidx.navigation.ui.AppBarConfiguration

/**
 * Adapts a lambda to AppBarConfiguration.OnNavigateUpListener. onNavigateUp() returns whatever
 * onChanged returns.
 */
class NavigationCallback(
    private val onChanged: () -> Boolean
) : AppBarConfiguration.OnNavigateUpListener {

    override fun onNavigateUp(): Boolean {
        return onChanged()
    }
}
