/*
 * WebView set up for local data sheets, with JavaScript and zoom turned on and a small centered
 * spinner overlaid while a page loads. Each navigation the page starts goes through a confirmation
 * dialog that opens the link in another app instead of in this view. The private client drives the
 * spinner and forwards page start and finish to one optional OnPageLoadListener.
 * DataSheetContentFragment uses that listener to fill a page after it loads.
 */
package com.valvavo.hp.proliant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class HTML5WebView extends WebView {
	private static final String LOGTAG = "HTML5WebView";

	/**
	 * Added as a child of the web view at MATCH_PARENT, with the spinner centered, and hidden
	 * until a page starts.
	 */
	private RelativeLayout progressContainer;
	/**
	 * Single slot: setPageLoadListener replaces any earlier listener, and null means none.
	 */
	private OnPageLoadListener pageLoadListener;

	public HTML5WebView(Context context) {
		super(context);
		init(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/* WebView Initializer */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	protected void init(Context context) {
		WebSettings setting = this.getSettings();

		setting.setLoadWithOverviewMode(true); // view scale
		setting.setJavaScriptEnabled(true); // enable Javascript
		setting.setSupportZoom(true); // support zoom property
		setting.setBuiltInZoomControls(true);// enable Zoom button
		setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		setting.enableSmoothTransition();

		// Without this client, the spinner and listener callbacks below would never run.
		this.setWebViewClient(new HTML5WebViewClient());

		setOverScrollMode(View.OVER_SCROLL_NEVER);

		// progress default icon prepare
		progressContainer = new RelativeLayout(context);
		progressContainer.setLayoutParams( new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT ));
		progressContainer.setGravity(Gravity.CENTER);

		final ProgressBar progressBar = new ProgressBar( context, null, android.R.attr.progressBarStyleSmall );

		progressContainer.addView(progressBar);
		progressContainer.setVisibility(View.GONE);

		addView(progressContainer);
	}

	/**
	 * WebViewClient for WebView
	 * */
	private class HTML5WebViewClient extends WebViewClient {
		/**
		 * Returning true stops the WebView from loading the URL itself. The link opens only if the
		 * user confirms, through an ACTION_VIEW intent, and if no app can handle it the exception
		 * is printed and nothing else happens.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String href) {
			final Context context = view.getContext();
			String strMsg = context.getString(R.string.qs_web_link_msg);
			String strOk = context.getString(R.string.ok);
			String strCancel = context.getString(R.string.cancel);

			new AlertDialog.Builder(context)
					.setMessage(strMsg)
					.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
							try {
								context.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					})
					.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setInverseBackgroundForced(false).show();

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown before the listener runs and hidden again in onPageFinished, so it stays
			// visible for the whole load.
			progressContainer.setVisibility(View.VISIBLE);
			if (pageLoadListener != null)
				pageLoadListener.onPageStarted(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The listener runs after the spinner is hidden, and this is the point where
			// DataSheetContentFragment writes its XML data into the page.
			progressContainer.setVisibility(View.GONE);
			if (pageLoadListener != null)
				pageLoadListener.onPageFinished(view, url);
		}

		@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


	}

	/**
	 * OnPageLoadListener for WebView
	 * */
	static public interface OnPageLoadListener {
		public void onPageStarted(WebView view, String url);
		public void onPageFinished(WebView view, String url);
	}

	/* pageLoadListener Getter/Setter */
    public OnPageLoadListener getPageLoadListener() {
        return pageLoadListener;
    }
    /**
     * A listener set after a page has finished misses that page's onPageFinished, so set it before
     * or during loading.
     */
    public void setPageLoadListener(OnPageLoadListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }

}
