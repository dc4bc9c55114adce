/*
 * Holds one user's profile fields and two credit counters that start at 0, with a toString that
 * prints every field; @Keep stops code shrinking from removing or renaming the class and its
 * members.
 */
package za.co.zalvito.firebasedatamodule.models

import androidx.annotation.Keep

@Keep
class User {
    var uid: String? = null
    var email: String? = null
    var fcm_token: String? = null
    var last_updated: String? = null
    var scan_credits_available: Int = 0
    var audio_credits_available: Int = 0
    var uuid: String? = null
    var folder: String? = null

    /**
     * Runs after the property initializers, so uuid and folder start non-null while the other
     * strings stay null.
     */
    init {
        uuid = ""
        folder = ""
    }

    override fun toString(): String {
        return "User{" +
                ", uid='" + uid + '\'' +
                ", email=" + email +
                ", fcm_token=" + fcm_token +
                ", last_updated=" + last_updated +
                ", scan_credits_available=" + scan_credits_available +
                ", audio_credits_available=" + audio_credits_available +
                ", uuid=" + uuid +
                ", folder=" + folder +
                '}'
    }
}
