package com.brivirio.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * A web page shown inside the app. The host sets isOK when the page's job is done.
 */
public class FragmentWebViewer extends Fragment {

	public boolean isOK;

	private WebView mWebView;
	private String strUrl = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view, not in the browser.
		mWebView.setWebViewClient(new WebViewClient());
		if (!TextUtils.isEmpty(strUrl))
			mWebView.loadUrl(strUrl);
		return mWebView;
	}

	/** The page to show; loaded at once when the view exists, else when it is created. */
	public void startUrl(String url) {
		strUrl = url;
		if (mWebView != null)
			mWebView.loadUrl(url);
	}

	/** Goes back one page; false when there is no earlier page. */
	public boolean isBackUrl() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	/** Stops the page when its screen closes. */
	public void finish() {
		if (mWebView != null)
			mWebView.stopLoading();
	}

	@Override
	public void onDestroyView() {
		mWebView.destroy();
		mWebView = null;
		super.onDestroyView();
	}
}
