// Stand-in for Crashlytics NDK crash reporting (com.crashlytics.android.ndk.CrashlyticsNdk), which
// is not served: a kit for Fabric.with that does nothing more.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
