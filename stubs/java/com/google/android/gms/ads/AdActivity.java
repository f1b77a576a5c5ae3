// Stand-in for the Google Mobile Ads SDK, which no registry serves: the activity the SDK shows full-screen ads in; the stand-in never starts it.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
