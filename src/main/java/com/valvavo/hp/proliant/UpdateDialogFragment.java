/*
 * A full-screen translucent dialog that downloads one file with FileDownloader and shows its
 * progress. onCreateView reads downloadUrl, downloadDir and downloadFileName from its arguments
 * and starts the download. The listener takes a Wi-Fi lock and a screen-dim wake lock and starts a
 * spinner in onPrepare, updates the bar and percentage in onProgressUpdate, and in onComplete
 * releases both locks, reports the result and dismisses. With no arguments, the listener gets
 * false and the dialog dismisses at once, so set the listener before the view is created.
 */
package com.valvavo.hp.proliant;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvavo.util.FileDownloader;

public class UpdateDialogFragment extends DialogFragment {
	private static final String LOGTAG = "UpdateDialogFragment";

	/**
	 * Called from onComplete with the downloader's success flag, and with false when the arguments
	 * are missing.
	 */
	public interface OnDismissListener {
		public void onDismiss(boolean success);
	};
	
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private ImageView mProgressCycle;
	private OnDismissListener mOnDismissListener = null;
	/**
	 * Set in onPrepare and released in onComplete, so both locks are held for the length of the
	 * download.
	 */
	private WifiManager.WifiLock mWifiLock;
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Returns a fragment without arguments. The caller must supply the three download keys through
	 * setArguments, or the dialog dismisses itself on creation.
	 */
	public static UpdateDialogFragment newInstance() {
        return new UpdateDialogFragment();
    }

	public void setOnDismissListener(OnDismissListener listener) {
		this.mOnDismissListener = listener;
	} 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No frame plus a translucent fullscreen theme, so the update layout covers the screen
		// without a dialog border.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.update, null);
		final Context context = getActivity();

		mProgressCycle = (ImageView) convertView.findViewById(R.id.progress_cycle);
		mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_horizontal);
		mProgressText = (TextView) convertView.findViewById(R.id.progress_percent);

		// 추가파라메터 가져오기
		Bundle args = getArguments();
		if (args == null) {
			if (mOnDismissListener != null) {
				mOnDismissListener.onDismiss(false);
			}
			dismiss();
			return convertView;
		}

		String downloadUrl = args.getString("downloadUrl");
		String downloadDir = args.getString("downloadDir");
		String downloadFileName = args.getString("downloadFileName");
		
		FileDownloader fileDownloader = new FileDownloader(downloadUrl, downloadDir, downloadFileName);
		fileDownloader.setDownloadListener(new FileDownloader.OnDownloadListener() {
			@Override 
			public void onPrepare(){
				WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				mWifiLock = wifiMgr.createWifiLock("WifiLock");
				// With reference counting, each acquire needs one release. onComplete releases
				// once, which matches the single acquire here.
				mWifiLock.setReferenceCounted(true);
				mWifiLock.acquire();

				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the download runs.
				mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wakeLock");
				mWakeLock.acquire();

				// The progress_cycle background must be an AnimationDrawable for this cast to
				// succeed.
				AnimationDrawable animationdrawable = (AnimationDrawable) mProgressCycle.getBackground();
				animationdrawable.start();
			}

			@Override 
			public void onProgressUpdate(int percent){
				mProgressBar.setProgress(percent);
				// A value of 42 shows "42%". At 100 the text is replaced straight away by the
				// installing message.
				mProgressText.setText(String.format("%d%%", percent));
				if (percent == 100) {
					mProgressText.setText(getString(R.string.update_installing_msg));
				}
			}

			@Override 
			public void onError(){
				Log.d(LOGTAG, "Error!");
				dismiss();
			}
			
			@Override 
			public void onComplete(boolean isSuccess){
				// The null checks cover a completion that arrives without onPrepare having created
				// the locks.
				if (mWifiLock != null) {
					mWifiLock.release();
				}
				
				if (mWakeLock != null) {
					mWakeLock.release();
				}
				
				if (mOnDismissListener != null) {
					mOnDismissListener.onDismiss(isSuccess);
				}
				dismiss();
			}
		});
		fileDownloader.startDownload();

		return convertView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Once the framework has torn down the view, the helper unbinds references held by the
		// view tree returned by getView().
		ViewUnbindHelper.unbindReferences(getView());
	}


}
