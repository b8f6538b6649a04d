/*
 * Fetches an ad unit in the background and shows it as a clickable gif banner, sized and placed
 * from the returned content unless layout overriding is on. Each fetchHeadAd variant checks that
 * the global context was initialised, skips the request when that unit is already loaded, cancels
 * a running or pending request, and queues an AdRequestJob. The job's callback runs on the UI
 * thread: it creates the banner once, loads the ad's web url into the shared EngageWebView and
 * shows the layout. A click hides the layout, stores it in the static openedFloatAdLayout and
 * starts AdHeadActivity, which reads the animation option and re-shows the layout on close;
 * removeAllHeadAd marks later results to be dropped.
 */
package com.greedygame.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.greedygame.android.ads_head.BannerContent;
import com.greedygame.android.ads_head.GifImageView;
import com.greedygame.android.ads_head.IFloatAdInterface;
import com.greedygame.android.ads_head.webview.EngageWebView;
import com.greedygame.android.exceptions.AgentInitNotCalledException;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;
import com.greedygame.android.jobqueue.GreedyJobManager;
import com.greedygame.android.jobs.AdRequestJob;
import com.greedygame.android.logger.GGLogger;
import com.path.android.jobqueue.Params;

import java.io.UnsupportedEncodingException;

public class FloatAdLayout extends FrameLayout implements IFloatAdInterface {

	private GifImageView bannerView = null;
	private BannerContent bannerContent = null;
	/**
	 * Set by removeAllHeadAd and cleared by every fetch; while set, a finished request is
	 * discarded.
	 */
	private boolean isAttemptRemove = false;
	private String unitId = null;
	/**
	 * Needed to run the callback on the UI thread and to start the ad screen. A non-Activity
	 * context fails the cast and leaves it null until setActivity is called.
	 */
	private Activity activity = null;
	private LayoutParams params;
	private AnimationOptions animation = AnimationOptions.DEFAULT;
	private AdRequestJob f_task = null;
	/**
	 * When true, the layout keeps its own params instead of the ad's size and position; the XML
	 * constructor starts it true, but the one-argument fetchHeadAd resets it to false.
	 */
	private boolean isOveride = false;
	
	
	/**
	 * Static, so it points at the last clicked layout across instances; AdHeadActivity reads it
	 * when isFloat is true.
	 */
	public static FloatAdLayout openedFloatAdLayout = null;

	public FloatAdLayout(Context context) {
		super(context);
		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		bannerContent = new BannerContent();

		try {
			activity = (Activity) context;
		} catch (Exception ex) {
			GGLogger.getLogger().e("[4.0.0] Please use setActivity(activity)",
					ex);
		}
	}

	public FloatAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Utilities.LogI("[4.0.1] FloatAdLayout(Context context, AttributeSet attrs)");
		bannerContent = new BannerContent();

		isOveride = true;
		params = new LayoutParams(context, attrs);

		try {
			activity = (Activity) context;
		} catch (Exception ex) {
			GGLogger.getLogger().e("[4.0.2] Please use setActivity(activity)",
					ex);
		}

	}

	@Override
	public void setActivity(Activity act) {
		activity = act;
	}

	@Override
	public void fetchHeadAd(String _unitId) throws AgentInitNotCalledException {
		isAttemptRemove = false;
		isOveride = false;
		unitId = _unitId;
		if (GlobalSingleton.getInstance().getContext() == null) {
			Throwable t = new Throwable("call this function after GreedyGameAgent's init method");
			throw new AgentInitNotCalledException("GreedyGameAgent's init is not called", t);
		}
		// -1, -1 means no position override, since the callback applies diX and diY only when one
		// of them is above 0.
		fetchHeadAd(unitId, -1, -1);
	}
	
	@Override
	public void fetchHeadAd(String _unitId, boolean _isOveride) throws AgentInitNotCalledException {
		isAttemptRemove = false;
		isOveride = _isOveride;
		unitId = _unitId;
		if (GlobalSingleton.getInstance().getContext() == null) {
			Throwable t = new Throwable("call this function after GreedyGameAgent's init method");
			throw new AgentInitNotCalledException("GreedyGameAgent's init is not called", t);
		}
		fetchHeadAd(unitId, -1, -1);
	}

	@Override
	public void fetchHeadAd(String _unitId, final int diX, final int diY) throws AgentInitNotCalledException {

		isAttemptRemove = false;
		unitId = _unitId;
		if (GlobalSingleton.getInstance().getContext() == null) {
			Throwable t = new Throwable("call this function after GreedyGameAgent's init method");
			throw new AgentInitNotCalledException("GreedyGameAgent's init is not called", t);
		}
		GGLogger.getLogger().i("[4.0] FetchHeadAd - " + unitId + " with " + diX + "," + diY + ", previous unitId="+bannerContent.getUnitId());
		// Same unit as the loaded content: the banner is made visible again without a new request.
		if (unitId.equals(bannerContent.getUnitId())) {
			GGLogger.getLogger().i("[4.1] FetchHeadAd - " + unitId + " isCached");
			if (getVisibility() != View.VISIBLE)
				setVisibility(View.VISIBLE);
			return;
		}
		if(f_task!=null&&(f_task.getStatus()==AdRequestJob.RUNNING||f_task.getStatus()==AdRequestJob.PENDING)){
			f_task.cancel();
		}

		try {
			
			// Priority 20, not persisted, and run only with a network connection.
			Params param = new Params(20);
			param.setPersistent(false);
			param.setRequiresNetwork(true);
			f_task = new AdRequestJob(unitId, new AdRequestJob.OnUnitTaskDone2() {
				
				@Override
				public void onDone(final BannerContent _bannerContent) {
					// Views may only be changed on the main thread
					Thread bannerCreator=new Thread()
					{
						public void run()
						{
							
							if(_bannerContent==null||isAttemptRemove)
							{
								return;	
							}
							
							bannerContent = _bannerContent;
							// Created and added only on the first result; later fetches reuse the
							// same view.
							if(bannerView==null){
								bannerView = new GifImageView(getContext());
								addView(bannerView,new LayoutParams(LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT));
							}
							
							EngageWebView.getInstanceWithContext(getContext()).loadUrl(bannerContent.getWebUrl());
							EngageWebView.getInstanceWithContext(getContext()).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				    				LayoutParams.MATCH_PARENT));
							// Example: diX 100 and diY -1 still pass, because only one value needs
							// to be positive.
							if(diX>0||diY>0){
								bannerContent.setdiXY(diX,diY);
							}
							// Top-left gravity with margins places the banner at the content's x
							// and y within the parent.
							if (!isOveride) {
								params.width = bannerContent.getWidth();
								params.height = bannerContent.getHeight();
								params.gravity = Gravity.TOP | Gravity.LEFT;
								params.leftMargin = bannerContent.getX();
								params.topMargin = bannerContent.getY();

								setLayoutParams(params);
							}

							bannerView.setFromFile(bannerContent.getLocalPath());
							bannerView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									show(false);
									openedFloatAdLayout = FloatAdLayout.this;
									Intent i = new Intent(getContext(),
											AdHeadActivity.class);
									i.putExtra("localpath",
											bannerContent.getLocalPath());
									i.putExtra("url", bannerContent.getWebUrl());
									i.putExtra("unit_id",
											bannerContent.getUnitId());
									i.putExtra("isFloat", true);
									activity.startActivity(i);
								}
							});
							show(true);
							
						}
					};
					// runOnUiThread only calls run() on the main thread; the Thread object is
					// never started.
					activity.runOnUiThread(bannerCreator);
				}
			}, param);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GreedyJobManager.getInstance()
		.addJobInBackground(f_task);
	}
	
	@Override
	public void removeAllHeadAd() {
		// Set before cancelling, so a request that finishes anyway is dropped in its callback.
		isAttemptRemove = true;
		if(f_task!=null&&(f_task.getStatus()==AdRequestJob.RUNNING||f_task.getStatus()==AdRequestJob.PENDING)){
			f_task.cancel();
		}
		show(false);
	}
	
	public enum AnimationOptions {
		DEFAULT, SLIDEFROMLEFT, SLIDEFROMTOP, FADEIN
	};
	
	public void setGreedyAnimation(AnimationOptions option){
		animation=option;
	}
	
	public AnimationOptions getGreedyAnimationOption(){
		return animation;
	}

	/**
	 * Visibility is changed only when it differs; hiding uses GONE, so the layout takes no space.
	 */
	public void show(boolean visible) {
		if (visible) {
			if (getVisibility() != View.VISIBLE)
				setVisibility(View.VISIBLE);
		} else {
			if (getVisibility() != View.GONE)
				setVisibility(View.GONE);
		}
	}
}
