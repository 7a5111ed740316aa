/*
 * Caches the child views of one offer list row, so a recycled row is rebound without new lookups.
 * OfferListAdapter creates it, fills it in getView and stores it as the row view's tag.
 */
package com.eltetec.offerwall.ui.list;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.offerwall.utils.view.imageview.EltetecCornerNetImageView;

class ViewHolder {

	/**
	 * Fields without the right prefix hold the left or only item of the row; the right fields hold
	 * the second item and are filled only in landscape.
	 */
	RelativeLayout itemLayout;
    EltetecCornerNetImageView iconView;
	RelativeLayout rightItemLayout;
	EltetecCornerNetImageView rightIconView;
	TextView typeText;
	TextView titleText;
    /**
     * subTitleText is looked up only for premium 1 rows and rewardText for every type but premium
     * 2, so either may be null.
     */
    TextView subTitleText;
	TextView rightTypeText;
	TextView rightTitleText;
	TextView rightRewardText;
	TextView rewardText;
	private TextView typeTextView;
	private LinearLayout leftInfoLayout;
	private LinearLayout infoLayout;
	private RelativeLayout contentLayout;
	private RelativeLayout textLayout;
	private RelativeLayout iconLayout;
	private RelativeLayout rewardLayout;
	private TextView rewardAmount;
	private TextView rewardUnit;
	private TextView rewardPoint;
    private TextView rewardLabel;
    /**
     * Looked up only in portrait premium 1 rows, where getView sets its height.
     */
    LinearLayout contextLayout;

    final OfferListAdapter adapter;

    ViewHolder(OfferListAdapter adapter) {
        this.adapter = adapter;
    }
}
