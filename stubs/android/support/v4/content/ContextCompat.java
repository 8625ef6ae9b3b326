// Stand-in for the one method of support-v4's ContextCompat that StoragePaths calls; the
// support library is served only as an AAR, which this Maven build does not put on a class path.
package android.support.v4.content;

import android.content.Context;

import java.io.File;

public class ContextCompat {

    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }
}
