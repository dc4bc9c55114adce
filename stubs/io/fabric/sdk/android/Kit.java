// Stand-in for Fabric (io.fabric.sdk.android.Kit), which is not served: a crash-reporting part that
// Fabric.with registers.
package io.fabric.sdk.android;

public abstract class Kit {
}
