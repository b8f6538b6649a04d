/*
 * Shows an ad as an Android button. fetchHeadAd or getIncent requests ad content for a unit id
 * through a background job, and the job's callback applies that content on the UI thread. Pressing
 * the button opens a separate activity with the current content. isAttemptRemove makes a late
 * callback ignore its result after removeAllHeadAd, and isOveride decides whether the ad's size
 * and position replace the button's own layout. The activity must be set, by a constructor or by
 * setActivity, before a fetched ad arrives or the button is pressed.
 */
package com.greedygame.android.native_elements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.greedygame.android.AdHeadActivity;
import com.greedygame.android.ads_head.BannerContent;
import com.greedygame.android.ads_head.GifImageView;
import com.greedygame.android.ads_head.IFloatAdInterface;
import com.greedygame.android.ads_head.webview.EngageWebView;
import com.greedygame.android.exceptions.AgentInitNotCalledException;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.jobqueue.GreedyJobManager;
import com.greedygame.android.jobs.AdRequestJob;
import com.greedygame.android.logger.GGLogger;
import com.path.android.jobqueue.Params;

import java.io.UnsupportedEncodingException;

/**
 * Native Button with ad in it
 * 
 */
public class GreedyButton extends Button implements IFloatAdInterface {
	public enum AnimationOptions {
		DEFAULT, SLIDEFROMLEFT, SLIDEFROMTOP, FADEIN
	}

	private AnimationOptions animation = AnimationOptions.DEFAULT;

	/**
	 * Set to this button each time the engagement window is opened.
	 */
	public GreedyButton openedFloatAdLayout = null;

	private GifImageView bannerView = null;
	private BannerContent bannerContent = null;
	private boolean isAttemptRemove = false;

	private String unitId = null;
	private Activity activity = null;
	private boolean initialized = false;
	private IncentLoadedInterface iLI = null;
	private EngageWebView engageWebView = null;
	/**
	 * Most recent ad request; it is cancelled when a request for another unit starts or when the
	 * ad is removed.
	 */
	private AdRequestJob f_task = null;

	/**
	 * When true, the callback leaves the button's layout params alone instead of applying the ad's
	 * size and margins.
	 */
	private boolean isOveride = false;

	/**
	 * Starts with full-size layout params; a context that is not an Activity leaves activity null
	 * and logs a hint to call setActivity.
	 */
	public GreedyButton(Context context) {
		super(context);
		engageWebView = EngageWebView.getInstanceWithContext(context);
		params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		if (bannerContent == null) {
			bannerContent = new BannerContent();
		}

		try {
			activity = (Activity) context;
		} catch (Exception ex) {
			GGLogger.getLogger().e("Please use setActivity(activity)", ex);
		}
	}

	public GreedyButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (engageWebView == null) {
			engageWebView = EngageWebView.getInstanceWithContext(context);
		}

		GGLogger.getLogger().i("FloatAdLayout(Context context, AttributeSet attrs)");
		if (bannerContent == null) {
			bannerContent = new BannerContent();
		}
		// Inflated from layout XML, so the override defaults to true, which keeps the XML size and
		// position.
		isOveride = true;

		params = new FrameLayout.LayoutParams(context, attrs);
		try {
			activity = (Activity) context;
		} catch (Exception ex) {
			GGLogger.getLogger().e("Please use setActivity(activity)", ex);
		}
	}

	/**
	 * Every press-down opens the engagement window, and then the event goes on to normal button
	 * handling.
	 */
	public boolean onTouchEvent(MotionEvent motionEvent) {
		final int action = motionEvent.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {

			showEngagementWindow();
		}
		}
		return super.onTouchEvent(motionEvent);

	}

	@Override
	public void setActivity(Activity act) {
		this.activity = act;
	}

	private FrameLayout.LayoutParams params;

	/**
	 * This is the only method that sets the listener. It keeps the current isOveride and passes
	 * -1, -1, so no offset is applied.
	 */
	public void getIncent(String _unitId, IncentLoadedInterface ILInterface)
			throws AgentInitNotCalledException {
		iLI = ILInterface;
		isAttemptRemove = false;
		unitId = _unitId;
		if (GlobalSingleton.getInstance().getContext() == null) {
			Throwable t = new Throwable(
					"call this function after GreedyGameAgent's init method");
			throw new AgentInitNotCalledException(
					"GreedyGameAgent's init is not called", t);
		} else {
			fetchHeadAd(unitId, -1, -1);
		}
	}

	@Override
	public void fetchHeadAd(String _unitId) throws AgentInitNotCalledException {

		isAttemptRemove = false;
		// Clearing the override means the loaded ad's size and position will be applied to the
		// button.
		isOveride = false;
		unitId = _unitId;
		if (GlobalSingleton.getInstance().getContext() == null) {
			Throwable t = new Throwable(
					"call this function after GreedyGameAgent's init method");
			throw new AgentInitNotCalledException(
					"GreedyGameAgent's init is not called", t);
		} else {
			fetchHeadAd(unitId, -1, -1);
		}
	}

	@Override
	public void fetchHeadAd(String _unitId, boolean _isOveride)
			throws AgentInitNotCalledException {

		isAttemptRemove = false;
		isOveride = _isOveride;
		unitId = _unitId;
		if (GlobalSingleton.getInstance().getContext() == null) {
			Throwable t = new Throwable(
					"call this function after GreedyGameAgent's init method");
			throw new AgentInitNotCalledException(
					"GreedyGameAgent's init is not called", t);
		} else {
			fetchHeadAd(unitId, -1, -1);
		}
	}

	@Override
	public void fetchHeadAd(String _unitId, int diX, int diY)
			throws AgentInitNotCalledException {
		isAttemptRemove = false;
		unitId = _unitId;
		if (GlobalSingleton.getInstance().getContext() == null) {
			Throwable t = new Throwable(
					"call this function after GreedyGameAgent's init method");
			throw new AgentInitNotCalledException(
					"GreedyGameAgent's init is not called", t);
		} else {

			GGLogger.getLogger().i(
					"[4.0] FetchHeadAd - " + unitId + " with " + diX + "," + diY + ", previous unitId="
							+ bannerContent.getUnitId());
			// For the same unit as the content already held, no request is made and the button is
			// only made visible again.
			if (unitId.equals(bannerContent.getUnitId())) {
				GGLogger.getLogger().i("[4.1] FetchHeadAd - " + unitId + " isCached");
				if (getVisibility() != VISIBLE) {
					setVisibility(VISIBLE);
				}
			} else {

				// Only one request runs at a time, so a running or pending earlier job is
				// cancelled first.
				if (f_task != null
						&& (f_task.getStatus() == AdRequestJob.RUNNING || f_task
								.getStatus() == AdRequestJob.PENDING)) {
					f_task.cancel();
				}

				try {
					// Non-persistent job with priority 20, so it is not kept across restarts.
					Params param = new Params(20);
					param.setPersistent(false);
					f_task = new AdRequestJob(unitId,
							new AdRequestJob.OnUnitTaskDone2() {

								@Override
								public void onDone(
										final BannerContent _bannerContent) {
									GGLogger.getLogger().i(
											"[4.2.2] Button" + _bannerContent);
									Thread bannerCreator = new Thread() {
										@Override
										public void run() {

											// This runs on the UI thread through runOnUiThread,
											// used only as a Runnable; initialized is set even
											// when the result is dropped.
											initialized = true;
											// A result arriving after removeAllHeadAd is ignored,
											// and the listener is not told in that case.
											if ((_bannerContent != null)
													&& !isAttemptRemove) {

												bannerContent = _bannerContent;
												GGLogger.getLogger().i(
														"DEVLOG1 : "
																+ bannerContent
																		.toString());
												if (bannerView == null) {
													bannerView = new GifImageView(
															getContext());
												}
												engageWebView.loadUrl(bannerContent
														.getWebUrl());
												engageWebView
														.setLayoutParams(new FrameLayout.LayoutParams(
																FrameLayout.LayoutParams.FILL_PARENT,
																FrameLayout.LayoutParams.FILL_PARENT));
												// The offsets replace the ad's own only when either
												// is positive. For example, 0, 50 calls setdiXY(0,
												// 50), while the -1, -1 from the other overloads
												// skips it.
												if (diX > 0 || diY > 0)
													bannerContent
															.setdiXY(diX, diY);
												// Places the button at the ad's x and y as top-left
												// margins, with the ad's width and height.
												if (!isOveride) {
													params.width = bannerContent
															.getWidth();
													params.height = bannerContent
															.getHeight();
													params.gravity = Gravity.TOP
															| Gravity.LEFT;
													params.leftMargin = bannerContent
															.getX();
													params.topMargin = bannerContent
															.getY();
													setLayoutParams(params);
												}

												bannerView
														.setFromFile(bannerContent
																.getLocalPath());
												// listener is only set through getIncent
												if (iLI != null) {
													iLI.onDone(true);
												}
											} else if (_bannerContent == null && iLI != null) {
												// The request or the download failed.
												iLI.onDone(false);
											}
										}
									};
									activity.runOnUiThread(bannerCreator);
								}
							}, param);

					GreedyJobManager.getInstance().addJobInBackground(f_task);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Uses whatever bannerContent holds, which before any load is the instance made in the
	 * constructor.
	 */
	public void showEngagementWindow() {
		GGLogger.getLogger().i(
				"[4.2.3] showing EngWindow" + bannerContent.toString());
		openedFloatAdLayout = this;
		Intent i = new Intent(this.getContext(), AdHeadActivity.class);

		i.putExtra("localpath", bannerContent.getLocalPath());
		i.putExtra("url", bannerContent.getWebUrl());
		i.putExtra("unit_id", bannerContent.getUnitId());
		i.putExtra("isFloat", false);

		activity.startActivity(i);
	}

	@Override
	public void removeAllHeadAd() {
		// Set before cancelling so that a callback already past cancellation still discards its
		// result.
		isAttemptRemove = true;
		if (f_task != null
				&& (f_task.getStatus() == AdRequestJob.RUNNING || f_task
						.getStatus() == AdRequestJob.PENDING)) {
			f_task.cancel();
		}
		show(false);
	}

	/**
	 * Hiding uses GONE, so the button also gives up its layout space.
	 */
	public void show(boolean visible) {

		if (visible) {
			if (getVisibility() != VISIBLE) {
				setVisibility(VISIBLE);
			}
		} else {
			if (getVisibility() != GONE) {
				setVisibility(GONE);
			}
		}
	}

	/**
	 * Receives true once a fetched ad is applied, and false when the request yields no content.
	 */
	public interface IncentLoadedInterface {
		public void onDone(boolean success);
	}
}
