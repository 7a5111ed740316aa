// Stand-in for the Eltetec offerwall SDK: the base of its screens (a plain Activity).
package com.eltetec.offerwall.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
}
