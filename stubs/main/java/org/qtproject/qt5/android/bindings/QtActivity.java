// Stand-in for Qt's QtActivity (Qt is the host program, not rebuilt): a plain Activity.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
