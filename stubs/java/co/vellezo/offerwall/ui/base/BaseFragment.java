// Stand-in for the Vellezo offerwall SDK: the base of its screens; the loading indicator is a
// spinner centred over the activity's content.
package co.vellezo.offerwall.ui.base;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    private ProgressBar loadingIndicator;

    public void setLoadingIndicator(boolean show) {
        if (getActivity() == null) return;
        if (loadingIndicator == null && show) {
            loadingIndicator = new ProgressBar(getActivity());
            ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(loadingIndicator,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (loadingIndicator != null) loadingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
