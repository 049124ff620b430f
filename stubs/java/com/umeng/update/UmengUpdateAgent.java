// Stand-in for the Umeng update library: the app's own version.xml check does the updates, so this
// finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
