// Stand-in for Fabric (io.fabric.sdk.android.Fabric), which is not served: registering kits only
// records them to Logcat (tag "Fabric").
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "with " + kit.getClass().getName());
        }
        return new Fabric();
    }
}
