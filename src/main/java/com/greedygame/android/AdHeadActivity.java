/*
 * Shows a full-screen, dimmed ad screen that holds the shared EngageWebView above either a close
 * image or the ad's gif banner; FloatAdLayout opens it on a banner click, passing the extras
 * localpath, url, unit_id and isFloat. onCreate pins the screen to its current rotation, reads the
 * extras, picks the opening transition and queues an "adopen" event twice: as a network report job
 * and as a persistent local sync job. onDestroy mirrors this with "adclose". Each onResume
 * attaches the views, hides the loader once the page is loaded, and closes on outside touches.
 * When isFloat is true, transitions and re-showing read FloatAdLayout.openedFloatAdLayout, which
 * the click handler sets before starting this activity.
 */
package com.greedygame.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.greedygame.android.FloatAdLayout.AnimationOptions;
import com.greedygame.android.ads_head.GifImageView;
import com.greedygame.android.ads_head.webview.EngageWebView;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.jobqueue.GreedyJobManager;
import com.greedygame.android.jobqueue.GreedyReportEventJobManager;
import com.greedygame.android.jobs.ReportEventJob;
import com.greedygame.android.jobs.SyncJobDB;
import com.greedygame.android.logger.GGLogger;
import com.greedygame.android.network.GreedyAPI;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AdHeadActivity extends Activity {

	/**
	 * Built in onCreate before the extras are read, so it exists even when the intent has no
	 * extras; used in the banner slot only when no close image is found.
	 */
	private GifImageView bannerView = null;
	private RelativeLayout headWebLayout;
	private FrameLayout headBannerLayout;

	/**
	 * Shared instance; onDestroy detaches it from this layout so a later activity can attach it
	 * again.
	 */
	private EngageWebView engageWebView;
	private String url = null;
	private String unit_id = null;
	/**
	 * Set only from the "isFloat" extra; when false, no transition is chosen and no floating
	 * layout is re-shown.
	 */
	private boolean isFloat = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fixed orientation taken from the current rotation keeps the ad from rotating while it
		// is open.
		setRequestedOrientation(getCurrentScreenOrientation());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView; Android throws if the content is
		// already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.float_main);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		setFinishOnTouchOutside(true);
		// With FLAG_DIM_BEHIND, whatever lies beneath this window is darkened by about half.
		getWindow().setDimAmount(0.51f);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		bannerView = new GifImageView(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String localpath = extras.getString("localpath");
			bannerView.setFromFile(localpath);
			url = extras.getString("url");
			unit_id = extras.getString("unit_id");
			isFloat = extras.getBoolean("isFloat");
		}
		// The open transition depends on isFloat, so it is chosen once the extras are read.
		customAnimationBegin();
		reportClickEvent("gg_adopen");
		
		// Priority 1, persisted and not waiting for network, so the open event is recorded locally
		// even offline.
		Params jobParams = new Params(1);
		jobParams.setPersistent(true);
		jobParams.setRequiresNetwork(false);
		SyncJobDB syncJobDB = new SyncJobDB("adopen", System.currentTimeMillis(),
				jobParams);
		GGLogger.getLogger().i("[17.6] DeathStarDB event : adopen");
		GreedyJobManager.getInstance().addJob(syncJobDB);
		
		// If this comes back null, onResume finishes the activity before any view is added.
		engageWebView = EngageWebView.getInstanceWithContext(this);
	}
	
	private void customAnimationBegin() {
		if (isFloat) {
			// Only SLIDEFROMLEFT and FADEIN get custom transitions; DEFAULT and SLIDEFROMTOP keep
			// the system animation.
			if (FloatAdLayout.openedFloatAdLayout.getGreedyAnimationOption() == AnimationOptions.SLIDEFROMLEFT)
				overridePendingTransition(R.anim.pull_left_greedy, R.anim.hold_greedy);
			else if (FloatAdLayout.openedFloatAdLayout.getGreedyAnimationOption() == AnimationOptions.FADEIN)
				overridePendingTransition(R.anim.fade_in_greedy, R.anim.hold_greedy);
		}
	}
	
	private void customAnimationEnd() {
		if (isFloat) {
			// Closing reverses the opening: a slide-in from the left leaves to the right, and a
			// fade-in fades out.
			if (FloatAdLayout.openedFloatAdLayout.getGreedyAnimationOption() == AnimationOptions.SLIDEFROMLEFT)
				overridePendingTransition(R.anim.hold_greedy, R.anim.pull_right_greedy);
			else if (FloatAdLayout.openedFloatAdLayout.getGreedyAnimationOption() == AnimationOptions.FADEIN)
				overridePendingTransition(R.anim.fade_out_greedy, R.anim.hold_greedy);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on both resume and pause.
		EngageWebView.alreadyClicked = false;
		// Looked up on every resume; onDestroy relies on headWebLayout having been set here.
		headWebLayout = (RelativeLayout) findViewById(R.id.gg_head_webview);
		headBannerLayout = (FrameLayout) findViewById(R.id.gg_head_bannerview);
		if(bannerView==null||engageWebView==null){
			Utilities.LogE("[4.7] Due to low memory on external link, bannerView or engageWebView is null, finishing this activity", null);
			this.finish();
			return;
		}
		// The loader's listener is installed before the web view is attached, so a page that
		// finishes loading right after attachment still hides the loader.
		showLoader();
		showWebView();
		setOutsideFinish();
		Utilities.LogI("[4.8] AdHeadActivity onResume, FloatAd.webView.getState() = " + engageWebView.getState());
	}

	/**
	 * The close image is preferred in the banner slot when a greedy_close drawable exists;
	 * otherwise the gif banner fills it.
	 */
	private void showWebView() {
		safeViewAdd(headWebLayout, engageWebView);
		ImageView iv = getCloseView();
		if (iv != null) {
			safeViewAdd(headBannerLayout, iv);
		}	else {
			safeViewAdd(headBannerLayout, bannerView);
		}
	}

	/**
	 * Covers both cases: a page already loaded hides the loader at once, and a page still loading
	 * hides it through onPageLoad.
	 */
	private void showLoader() {
		final RelativeLayout loader_view = (RelativeLayout) findViewById(R.id.loadingPanel);
		
		engageWebView.setListner(new EngageWebView.WebViewInterface() {
			
			@Override
			public void onPageLoad(WebView view, String url) {
				loader_view.setVisibility(View.GONE);
			}
		});
		
		if (engageWebView.getState() == EngageWebView.STATE.LOADED) {
			loader_view.setVisibility(View.GONE);
		}
	}

	private void setOutsideFinish() {

		View outView = findViewById(R.id.gg_head_outside);
		// Returning true consumes the touch, so the first event of any gesture, even a press,
		// closes the screen.
		View.OnTouchListener touchListner = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				GGLogger.getLogger().i("[4.9] Clicked outside View");
				finish();
				return true;
			}
		};

		outView.setOnTouchListener(touchListner);
		headBannerLayout.setOnTouchListener(touchListner);
	}

	@Override
	protected void onDestroy() {
		// Picks the exit transition before the activity is torn down.
		customAnimationEnd();
		super.onDestroy();
		// The web view is detached from this layout and its listener cleared, so later callbacks
		// never touch this destroyed activity's loader.
		// onResume finishes the activity early when the web view is null.
		if (engageWebView != null) {
			headWebLayout.removeView(engageWebView);
			engageWebView.setListner(null);
			// Receives the url from the extras, which stays null if the intent had none.
			engageWebView.loadIfneeded(url);
		}

		if (isFloat) {
			// Brings back the floating banner that its click handler hid before opening this
			// screen.
			FloatAdLayout.openedFloatAdLayout.show(true);
		}
		reportClickEvent("gg_adclose");
		
		Params jobParams = new Params(1);
		jobParams.setPersistent(true);
		jobParams.setRequiresNetwork(false);
		SyncJobDB syncJobDB = new SyncJobDB("adclose", System.currentTimeMillis(),
				jobParams);
		GGLogger.getLogger().i("[17.7] DeathStarDB event : adclose");
		GreedyJobManager.getInstance().addJob(syncJobDB);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EngageWebView.alreadyClicked = false;
	}

	/**
	 * Looks up a drawable named greedy_close in the app package; getIdentifier returns 0 when it
	 * is missing and getDrawable then throws NotFoundException, giving null. A drawable that is
	 * not a bitmap fails the cast and also yields null through the general catch. From Lollipop
	 * on, the themed overload is used.
	 */
	private Bitmap closeBitMap() {
		Bitmap b = null;
		try {
			BitmapDrawable d;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				d = (BitmapDrawable) getResources().getDrawable(getResources().getIdentifier("greedy_close", "drawable", getPackageName()), getTheme());
			} else {
				d = (BitmapDrawable) getResources().getDrawable(getResources().getIdentifier("greedy_close", "drawable", getPackageName()));
			}

			b = d.getBitmap();
		} catch (Resources.NotFoundException e) {
			Utilities.LogI("[4.1.0] onCloseBmp not found! To use custom close button. Place gg_close.png in drawable");
		} catch (Exception e) {
			GGLogger.getLogger().e("onCloseBmp", e);
		}
		return b;
	}

	private ImageView getCloseView() {
		ImageView iv = null;
		Bitmap b = closeBitMap();
		if (b != null) {
			iv = new ImageView(this);
			iv.setImageBitmap(b);
			iv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					GGLogger.getLogger().i("[4.1.1] Clicked outside View");
					finish();
					return true;
				}
			});
		}

		return iv;
	}

	/**
	 * A view may have only one parent and addView throws if it already has one; removing it first
	 * lets the shared web view and the banner be attached again on every resume.
	 */
	private void safeViewAdd(ViewGroup l, View v) {
		ViewGroup p = (ViewGroup) v.getParent();
		if (p != null) {
			p.removeView(v);
		}
		l.addView(v);
	}
	/**
	 * Sends the event with theme_id from the global state and unit from the extras; priority 10,
	 * persisted and requiring network, so it waits until a connection is available.
	 */
	private void reportClickEvent(String event) {
		GlobalSingleton ggGlobals = GlobalSingleton.getInstance();

		List<Pair<String, String>> params = new ArrayList<>();
		params.add(new Pair<String, String>("theme_id", ggGlobals.getIncomingTheme()));
		params.add(new Pair<String, String>("unit", unit_id));

		GreedyAPI.API sync_api = GreedyAPI.apiEvent(event, params);

		Params param = new Params(10);
		param.setPersistent(true);
		param.setRequiresNetwork(true);
		ReportEventJob task = new ReportEventJob(sync_api, param);
		GreedyReportEventJobManager.getInstance().addJob(task);

	}
	
	/**
	 * Maps the display rotation to a fixed orientation, using the current width and height to tell
	 * whether the natural orientation is portrait. Example: a phone at ROTATION_90 with width 1920
	 * and height 1080 takes the first branch and gives LANDSCAPE; a tablet at ROTATION_90 with
	 * width 800 and height 1280 takes the second and gives PORTRAIT. Square screens fall into the
	 * second branch.
	 */
	private int getCurrentScreenOrientation() {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) && height > width ||
				(rotation == Surface.ROTATION_90
						|| rotation == Surface.ROTATION_270) && width > height) {
			switch(rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation =
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation =
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;                
				break;
			}               
		}
		// if the device's natural orientation is landscape or if the device
		// is square:
		else {
			switch(rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation =
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation =
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;                
				break;
			}
		}

		return orientation;
	}

}
