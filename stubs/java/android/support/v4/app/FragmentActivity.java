// Stand-in for the support library's FragmentActivity, which Glide 3.7.0 names and tests with
// instanceof. The app's screens are androidx activities, so Glide takes its Activity path.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
