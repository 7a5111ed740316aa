package com.brivirio.secretlove;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that log their own analytics (UGoogleAnalytics.onCreate).
 */
public class GoogleAnalyticsFragmentActivity extends FragmentActivity {
}
