/*
 * Passes a failed Firebase task's exception on to the optional UserCallback's onFailure.
 */
package app.firebase.users

import com.google.android.gms.tasks.OnFailureListener

internal class RegisterFailureListener(private val callback : UserStore.UserCallback?) : OnFailureListener
{
    override fun onFailure(it: Exception) {
        callback?.onFailure(it)
    }
}
