package com.greedygame.android.ads_head;

import android.app.Activity;

import com.greedygame.android.exceptions.AgentInitNotCalledException;

/**
 * What a view that shows an ad unit offers the game.
 */
public interface IFloatAdInterface {
    void setActivity(Activity act);

    void fetchHeadAd(String unitId) throws AgentInitNotCalledException;

    void fetchHeadAd(String unitId, boolean isOveride) throws AgentInitNotCalledException;

    void fetchHeadAd(String unitId, int diX, int diY) throws AgentInitNotCalledException;

    void removeAllHeadAd();
}
