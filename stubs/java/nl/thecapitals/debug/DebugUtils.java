// Stand-in for the maker's debug tools (nl.thecapitals.debug): there are none in this build.
package nl.thecapitals.debug;

import android.app.Application;

public class DebugUtils {

    public static void init(Application application, String versionName, String options) {
    }
}
