// Stand-in for the support library's Fragment, which Glide 3.7.0's Glide.with overloads name.
// The app uses androidx (as a Jetifier would map it); nothing here creates one.
package android.support.v4.app;

public class Fragment {
}
