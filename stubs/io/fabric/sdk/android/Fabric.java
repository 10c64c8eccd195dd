// Stand-in for Fabric, the crash-report service, which is not served: it starts nothing and reports
// nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        // The kits are ignored and a fresh object comes back; the real call starts the kits and
        // returns its single instance.
        return new Fabric();
    }
}
