package com.valvavo.hp.proliant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

/**
 * @summary 프로그램 시작시 인트로 화면 표시를 위한 클래스
 * */
public class IntroActivity extends BaseActivity {

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Hide window title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// set content view(layout)
		setContentView(R.layout.intro);

		/*
		 * Intro screen handling
		 * */
		handler = new Handler();
		final IntroActivity activity = this;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, Consts.INTRO_DELAY_MILLIS);
	}

	@Override
	protected void onDestroy() {
		// Left during the delay, as with the back key, the main screen is not started.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
