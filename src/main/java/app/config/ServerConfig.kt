/*
 * Holds the shared server base URL and assembles the host-uuid value that RegistrationManager puts
 * into every auth message it builds.
 */
package app.config

import android.util.Base64

class ServerConfig {
    companion object{
        @JvmField
        var baseUrl = "https://visionapi.ocr-vendor.example/"

        // Assembles the id that is sent to the server as "host-uuid"
        fun buildServerAddress(): String {
            // Each fragment is Base64-decoded as UTF-8 and loses one trailing newline, and the
            // five are joined in order.
            var data = Base64.decode("NzBjM2QzYTQK", Base64.NO_WRAP)
            val part1 = String(data, Charsets.UTF_8).removeSuffix("\n")

            data = Base64.decode("LTc1NjYK", Base64.NO_WRAP)
            val part2 = String(data, Charsets.UTF_8).removeSuffix("\n")

            data = Base64.decode("LTExZTkK", Base64.NO_WRAP)
            val part3 = String(data, Charsets.UTF_8).removeSuffix("\n")

            data = Base64.decode("LTk1NmEK", Base64.NO_WRAP)
            val part4 = String(data, Charsets.UTF_8).removeSuffix("\n")

            data = Base64.decode("LTdiYmU1MDdhM2MxMAo=", Base64.NO_WRAP)
            val part5 = String(data, Charsets.UTF_8).removeSuffix("\n")

            return part1 + part2 + part3 + part4 + part5

        }
    }
}
