/*
 * Runs the main screen, where three menu buttons each pick a content type and a search button
 * opens the search screen for the menu last picked. Each content type is keyed in shared
 * preferences as "_BROCHURE", "_QUICKSPEC" or "_PRICELIST". A menu tap goes through menuClickEvent
 * and attachFragmentWithUpdate to checkUpdate. checkUpdate fetches update info at most once per
 * Consts.UPDATE_TIMEOUT seconds after an install, and may offer a download through doUpdate.
 * Installed content is known by its key holding a version, and the key plus "_UPDATE_TIME" holds
 * the time it was installed. mLastSelectedView and the selected state of the back and search
 * buttons track what is shown, and they are reset when the back stack empties.
 */
package com.valvavo.hp.proliant;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.valvavo.hp.proliant.update.UpdateChecker;
import com.valvavo.hp.proliant.update.UpdateInfo;
import com.valvavo.util.MemoryStatus;
import com.valvavo.util.NetworkUtil;

import java.io.File;

/**
 * 	 제품의 유형에 따라 데이터를 검색할 수 있는 기능을 제공
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Holds the installed version and install time for each content key, and is read to decide
	 * what can be shown and searched.
	 */
	private SharedPreferences mPreferences;
	
	/**
	 * The menu button currently selected, or null when none is, compared by equals against buttons
	 * looked up again by id.
	 */
	private View mLastSelectedView;
	
	/**
	 * Time in milliseconds of the last click that was handled; it is 0 until then, so the first
	 * click is never dropped.
	 */
	private long lastButtonClickTime;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Remove notification bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        
        // SharedPreference 로드
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        // The window feature above must be requested before content is set, so this call has to
        // come after it.
        setContentView(R.layout.main);
        
        // All five buttons share this activity as listener, and onClick tells them apart by
        // looking up the same ids.
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        
        Button btnBuchure = (Button) findViewById(R.id.btn_brochure);
        btnBuchure.setOnClickListener(this);
        
        Button btnQuickSpec = (Button) findViewById(R.id.btn_quickSpec);
        btnQuickSpec.setOnClickListener(this);
        
        Button btnPriceList = (Button) findViewById(R.id.btn_priceList);
        btnPriceList.setOnClickListener(this);
        
        Button btnSearch = (Button) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		// 동시에 두개 이상의 버튼을 동시에 누르는 것을 방지하기 위해 추가
		boolean isDoubleClick = false;
		// A click within Consts.BUTTON_DELAY_MILLIS of the last handled one is dropped. For
		// example, with handled clicks at 5000 ms, a click at 5000 + delay - 1 is ignored and the
		// recorded time stays 5000.
		if(lastButtonClickTime > 0) {
			long currTime = System.currentTimeMillis();
			long gap = currTime - lastButtonClickTime;
			if(gap < Consts.BUTTON_DELAY_MILLIS) {
				isDoubleClick = true;
			}
		}
		
		if(isDoubleClick) {
			return;
		}
		
		Button btBack = (Button) findViewById(R.id.btn_back);
		Button btBuchure = (Button) findViewById(R.id.btn_brochure);
        Button btQuickSpec = (Button) findViewById(R.id.btn_quickSpec);
        Button btPriceList = (Button) findViewById(R.id.btn_priceList);
        Button btSearch = (Button) findViewById(R.id.btn_search);
               
        if(v.equals(btBack)) {
        	backButtonEvent();
        	
        } else if(v.equals(btBuchure)) {
        	menuClickEvent(this, v, new DataSheetListFragment(), "_BROCHURE");
        	
        } else if(v.equals(btQuickSpec)) {
        	menuClickEvent(this, v, new QuickSpecListFragment(), "_QUICKSPEC");
        	
    	} else if(v.equals(btPriceList)) {
        	menuClickEvent(this, v, new ProductListFragment(), "_PRICELIST");
        	
    	} else if(v.equals(btSearch)) {
    		// Search acts only after a menu was picked and only if that menu's content is
    		// installed; otherwise the click still counts for the delay check.
    		if(mLastSelectedView == null) {
    			// do nothing
    		} else if(mLastSelectedView.equals(btBuchure)) {
    			if(mPreferences.contains("_BROCHURE")) {
    				attachFragment(this, new DataSheetSearchFragment(), true);
    				// This is set after attachFragment, which clears the activated state; in the
    				// other order the button would end up not activated.
    				v.setActivated(true);
    			}
    		} else if(mLastSelectedView.equals(btQuickSpec)) {
    			if(mPreferences.contains("_QUICKSPEC")) {
    				attachFragment(this, new QuickSpecSearchFragment(), true);
    				v.setActivated(true);
    			}
    		} else if(mLastSelectedView.equals(btPriceList)) {
    			if(mPreferences.contains("_PRICELIST")) {
    				attachFragment(this, new ProductSearchFragment(), true);
    				v.setActivated(true);
    			}
    		}
    	}
        
        // Reached for every click not dropped above, including search clicks that did nothing.
        lastButtonClickTime = System.currentTimeMillis();
	}

	/**
	 * Back 버튼을 클릭했을 경우 발생하는 이벤트
	 */
	protected void backButtonEvent() {
		Button btBack = (Button) findViewById(R.id.btn_back);
    	// attachFragment marks the back button selected, and this method clears it, so nothing is
    	// popped while the back button is not selected.
    	if(btBack.isSelected()) {
    		FragmentManager fragManager = getFragmentManager();
			int count = fragManager.getBackStackEntryCount();
			if(count > 0) {
				fragManager.popBackStack();
				
				// count was read before the pop, so 1 means the stack is now empty and the main
				// screen returns with back, search and menu selection all reset.
				if(count == 1) {
					btBack.setSelected(false);
            		
            		Button searchButton = (Button) findViewById(R.id.btn_search);
    				searchButton.setSelected(false);
    				searchButton.setActivated(false);
    				
    				if(mLastSelectedView != null) {
    					mLastSelectedView.setSelected(false);
    					mLastSelectedView = null;
    				}
				}
			}
    	}
	}
	
	protected void menuClickEvent(Context context, View clickView, Fragment fragment, String productName) {
		if(mLastSelectedView != null) {
        	// Tapping the menu already selected returns at once, so its content is not checked or
        	// pushed a second time.
        	if(clickView.equals(mLastSelectedView)) {
        		return;
        	}
        	
        	// 기존의 선택된 메뉴를 원복한다
        	mLastSelectedView.setSelected(false);
        }
		
		// The menu is marked selected whatever this returns, and before the check, which clears
		// mLastSelectedView when no content ends up shown.
		clickView.setSelected(true);
		mLastSelectedView = clickView;
		attachFragmentWithUpdate(context, fragment, productName);
	}
	
	/**
	 *  업데이트 확인후, 컨텐츠 화면을 보여준다.
	 * @param context
	 * @param fragment
	 * @param productName
	 */
	protected boolean attachFragmentWithUpdate(Context context, Fragment fragment, String productName) {
		boolean result = false;
		
		String xmlUrl  = null;
		
		// Each key maps to its own update-info URL resource, and any other key returns false
		// before any check.
		if(productName.equals("_BROCHURE")) {			
			xmlUrl = getString(R.string.ds_update_url);
		} else if(productName.equals("_QUICKSPEC")) {
			xmlUrl = getString(R.string.qs_update_url);
		} else if(productName.equals("_PRICELIST")) {
			xmlUrl = getString(R.string.pl_update_url);
		} else {
			return result;
		}		
		
		// A failed check only shows a toast, and installed content is still shown below.
		try {
			checkUpdate(context, productName, xmlUrl);
		} catch(Exception ex) {
			ex.printStackTrace();
			Toast.makeText(context, getString(R.string.update_error_msg), Toast.LENGTH_SHORT).show();
		}
		
		// Returns true only when content of this type is installed and was attached, and false
		// with no screen pushed otherwise.
		if(mPreferences.contains(productName)) {
			attachFragment(context, fragment, true);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 컨텐츠 화면을 보여준다.
	 * @param context
	 * @param fragment
	 * @param isAddBackStatck
	 */
	protected void attachFragment(Context context, Fragment fragment, boolean isAddBackStatck) {
		FragmentManager fragManager = getFragmentManager();
		FragmentTransaction fragTransaction = fragManager.beginTransaction();		
		// Replaces whatever is in contentLayout, and with the back stack flag the replaced screen
		// comes back on pop.
		fragTransaction.replace(R.id.contentLayout, fragment);
		
		if(isAddBackStatck) {
			fragTransaction.addToBackStack(null);
		}
		
		fragTransaction.commit();
		
		// Lets backButtonEvent act, and selects the search button while leaving it not activated.
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setSelected(true);
		
		Button searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setSelected(true);
		searchButton.setActivated(false);
	}	
	
	protected boolean checkExternalStorage(Context context, long limitMemorySize) {
		int check = MemoryStatus.checkStatus(context);			
		boolean isMemoryStatusOK = false;
		
		// Status 0 and status -1 each show their own toast and return false. Any other status
		// compares free external space in bytes with limitMemorySize: 20,000,000 free against a
		// 26,214,400 limit shows the size toast and returns false.
		switch(check) {
			default:
				long size = MemoryStatus.getAvailableExternalMemorySize();
				if(size < limitMemorySize) { // 업데이트 파일의 크기에 따라서 최소 메모리 사용량 제한 (예, 10M)
					Toast.makeText(context, getString(R.string.memory_unavailable_size_msg), Toast.LENGTH_LONG).show();
				} else {
					isMemoryStatusOK = true;		
				}				
				break;
				
			case 0:
				Toast.makeText(context, getString(R.string.memory_unknown_path_msg), Toast.LENGTH_LONG).show();
				break;
				
			case -1:
				Toast.makeText(context, getString(R.string.memory_unmount_msg), Toast.LENGTH_LONG).show();
				break;		
		}
		
		return isMemoryStatusOK;
	}
	
	protected boolean checkNetwork(Context context) {
		int status = NetworkUtil.checkStatus(context);
		boolean networkStatus = true;		
		// Status 0 or 1 keeps true. Status 2 shows the toast and falls through to false, and any
		// other status returns false with no toast.
		switch (status) {
			case 0:				
			case 1:
				break;
				
			case 2:
				Toast.makeText(context, context.getString(R.string.network_disable_msg), Toast.LENGTH_LONG).show();
			default:
				networkStatus = false;
		}		
		
		return networkStatus;
	}
	
	protected void checkUpdate(Context context, String productName, String xmlUrl) throws Exception {
		// A missing key reads as version 0, so with nothing installed any remote version above 0
		// is offered.
		long currentVersion = mPreferences.getLong(productName, 0);
		
		// This is 0 until content was installed, which skips the time check below and always
		// checks.
		long lastUpdateTime = mPreferences.getLong(productName + "_UPDATE_TIME", 0);
		
		// 업데이트 체크는 하루에 한번만(86400 seconds) 수행함.
		if(lastUpdateTime > 0) {
			long currentTime = System.currentTimeMillis();
			float elapsedTime = currentTime - lastUpdateTime;
			
			// Elapsed milliseconds become seconds: an install 3,600,000 ms ago gives 3600, and the
			// check is skipped while that stays below Consts.UPDATE_TIMEOUT.
			if((elapsedTime / 1000) < Consts.UPDATE_TIMEOUT) {
				return;
			}
		}
		
		if(checkNetwork(context) == false) {
			clearMenuIfNothingInstalled(productName);
			return;
		}
		
		// The listener captures context, productName and currentVersion, and handles the result of
		// the getUpdateInfo call below.
		UpdateChecker checker = new UpdateChecker();
		checker.setOnUpdateCheckerListener(new UpdateChecker.OnUpdateCheckerListener() {
			@Override
			public void onUpdateComplate(UpdateInfo info) {
				// A null result ends the check without showing or clearing anything.
				if(info == null) return;
				
				long latestVersion = info.getVersion();
				
				// An equal or older remote version asks nothing.
				if(currentVersion < latestVersion) {
					// The size text is upper-cased into the confirmation message.
					String msg = String.format(getResources().getString(R.string.update_confirm_msg), info.getSize().toUpperCase());
					String yes = getResources().getString(R.string.yes);
					String no = getResources().getString(R.string.no);
					
					DialogInterface.OnClickListener positiveButtonEvent = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {							
							// The selection and any shown content are left to doUpdate and its
							// dismiss listener.
							doUpdate(context, productName, info);
						}						
					};
					
					DialogInterface.OnClickListener cancelButtonEvent = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {							
							// With an older version installed, the user still sees it, and each
							// branch returns so the selection is kept. Otherwise nothing is shown
							// and the selection is cleared. Installed content has shown since the
							// tap, so it is shown again in its place, not on top of it.
							if(mPreferences.contains(productName)) {
								getFragmentManager().popBackStack();
								if(productName.equals("_BROCHURE")) {
									attachFragment(context, new DataSheetListFragment(), true);	
									return;
								} else if(productName.equals("_QUICKSPEC")) {
									attachFragment(context, new QuickSpecListFragment(), true);	
									return;
								} else if(productName.equals("_PRICELIST")) {
									attachFragment(context, new ProductListFragment(), true);
									return;
								}
							}
							
							if(mLastSelectedView != null) {
								mLastSelectedView.setSelected(false);
								mLastSelectedView = null;
							}
						}						
					};
					
					// Not cancelable, so back or outside touches do not close it; it ends through
					// yes or no.
					new AlertDialog.Builder(context)
							.setMessage(msg)
							.setPositiveButton(yes, positiveButtonEvent)
							.setNegativeButton(no, cancelButtonEvent)
							.setCancelable(false)
							.setInverseBackgroundForced(false)
							.show();	
				} else {
					clearMenuIfNothingInstalled(productName);
				}
			}
		});
		checker.getUpdateInfo(context, xmlUrl);
	}
	
	/**
	 * A check that ends offline, failed or with nothing new shows nothing when no content is
	 * installed: the menu selection is then cleared, so the next tap checks again.
	 */
	private void clearMenuIfNothingInstalled(String productName) {
		if(!mPreferences.contains(productName) && mLastSelectedView != null) {
			mLastSelectedView.setSelected(false);
			mLastSelectedView = null;
		}
	}
	
	protected void doUpdate(final Context context, final String productName, final UpdateInfo info) {
		// The size text is reduced to its digits and read as megabytes.
		String digitString = UpdateInfo.getDigit(info.getSize());
		
		long digit = 100; // 크기를 읽지 못한 경우의 기본값 (100MB)
		try {
			digit = Long.parseLong(digitString);
		} catch(NumberFormatException ex) {}
		
		// Converts megabytes to bytes: "25" gives 25 * 1024 * 1024 = 26,214,400, and the default
		// 100 gives 104,857,600.
		long limitMemorySize = digit * 1024 * 1024;
		
		// 업데이트 전 메모리 상태 체크
		if(checkExternalStorage(context, limitMemorySize) == false) {
			return;
		}
		
		// The network is checked again here because the dialog can be answered well after the
		// first check.
		if(checkNetwork(context) == false) {
			Toast.makeText(context, context.getString(R.string.network_disable_msg), Toast.LENGTH_LONG).show();
			return;
		}
		
		String downloadUrl = info.getFileUrl();
		// The file goes under an "hp" folder of the app's external files directory, and the three
		// values reach the dialog through these bundle keys.
		String fileName = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "hp" + File.separator + info.getFileName();
		String downloadFileName = info.getFileNameWithExt();
		
		UpdateDialogFragment progress = new UpdateDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("downloadUrl", downloadUrl);
		bundle.putString("downloadDir", fileName);
		bundle.putString("downloadFileName", downloadFileName);
		
		// The user cannot cancel the dialog, and its dismiss listener receives the download result
		// as true or false.
		progress.setCancelable(false);
		progress.setArguments(bundle);
		progress.setOnDismissListener(new UpdateDialogFragment.OnDismissListener() {
			@Override
			public void onDismiss(boolean result) {
				// Preferences are written before content is shown, and content is shown only if
				// the commit succeeded. On failure the version and timestamp stay unchanged, so
				// the next menu tap checks again. Older content shown since the tap gives its
				// place to the new content.
				if(result) {									
					// This must be read before updatePreferences, which creates the key and would
					// make it always true.
					boolean isOlderShown = mPreferences.contains(productName);
					if(updatePreferences(productName, info)) {
						if(isOlderShown) getFragmentManager().popBackStack();
						if(productName.equals("_BROCHURE")) {
							attachFragment(context, new DataSheetListFragment(), true);
						} else if(productName.equals("_QUICKSPEC")) {
							attachFragment(context, new QuickSpecListFragment(), true);
						} else if(productName.equals("_PRICELIST")) {
							attachFragment(context, new ProductListFragment(), true);
						}		
					}
				} else {
					Toast.makeText(context, getString(R.string.update_error_msg), Toast.LENGTH_LONG).show();
					
					if(mLastSelectedView != null) {
						mLastSelectedView.setSelected(false);
						mLastSelectedView = null;
					}
				}
			}							
		});
		
		progress.show(getFragmentManager(), null);
	}
	
	protected boolean updatePreferences(String productName, UpdateInfo info) {
		boolean result = false;
		
		long version = info.getVersion();
		// Both values go in one commit, which blocks and returns whether the write succeeded.
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putLong(productName, version);
		edit.putLong(productName + "_UPDATE_TIME", System.currentTimeMillis());
		result = edit.commit();
		
		return result;
	}	
			
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean isChecked = true;
		
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				FragmentManager fragManager = getFragmentManager();
				int count = fragManager.getBackStackEntryCount();
				// With screens on the stack, hardware back acts like the on-screen back button; on
				// the main screen it asks before finishing.
				if(count > 0) {
					backButtonEvent();
				} else {
					DialogInterface.OnClickListener positiveButtonEvent = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {							
							finish();			
						}						
					};
				
					new AlertDialog.Builder(this)
							.setMessage(R.string.exit_confirm_msg)
							.setPositiveButton(R.string.yes, positiveButtonEvent)
							.setNegativeButton(R.string.no, null)
							.show();
				}			
				break;
				
			default:
				// Other keys keep the default handling, and back returns true as consumed.
				isChecked = super.onKeyDown(keyCode, event);
				break;
		}
		
		return isChecked;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The cart and total discount rate live on the application object, which outlives this
		// activity, so they are emptied here.
		HPApplication app = (HPApplication) getApplicationContext();
		app.getCart().clear();
		app.setTotalDcRate("0");
		
		super.onDestroy();
	}	
}
