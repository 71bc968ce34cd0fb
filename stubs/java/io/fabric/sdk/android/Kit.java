// Stand-in for Fabric (io.fabric.sdk.android.Kit): a tool Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
