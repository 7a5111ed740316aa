/*
 * Binds a list of OfferItem objects to the rows of an offer wall list, choosing the row layout
 * from the OfferwallConfig view type and orientation. In portrait each row shows one item. In
 * landscape each row shows two items: the left at index 2·row and the right at the next index.
 * getView inflates a layout once per recycled view and caches its child views in a ViewHolder
 * stored as the view's tag. On every call it then fills texts, colors, image URLs and click
 * listeners. setCategoryStyle and setRewardText style each item's label and reward view, and all
 * layouts, ids, colors and strings are looked up by name at runtime in the host package.
 */
package com.eltetec.offerwall.ui.list;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.offerwall.model.OfferItem;
import com.eltetec.offerwall.model.OfferwallConfig;
import com.eltetec.offerwall.utils.log.Logger;
import com.eltetec.offerwall.utils.loader.ImageLoaderBuilder;
import com.eltetec.offerwall.utils.loader.core.image.ImageLoader;
import com.eltetec.offerwall.utils.view.imageview.EltetecCornerNetImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OfferListAdapter extends BaseAdapter {

    private static final String TAG = OfferListAdapter.class.getSimpleName();
    
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds OfferItem objects, cast at each use and read by index in getView and the style
     * helpers; setItems swaps it.
     */
    ArrayList items;
    private boolean hasChanged;
    private ImageLoader imageLoader;
    /**
     * Display width in pixels, read once in the constructor; it stays 0 when no WindowManager is
     * available, and that turns off every height adjustment in getView.
     */
    private int screenWidth = 0;
    /**
     * Decides orientation, which sets one or two items per row, and view type: 0 or less is plain,
     * 1 and 2 are card, 3 is premium 1 and 4 is premium 2.
     */
    private OfferwallConfig config;
    OfferwallCallback callback;

    /**
     * Sets up one inflater and one image loader for all rows, and measures the screen width used
     * to size premium rows.
     */
    OfferListAdapter(final Context context, final ArrayList items, boolean hasCps, OfferwallConfig config, OfferwallCallback callback) {
        this.context = context;
        this.items = items;
        hasChanged = false;

        this.config = config;
        this.callback = callback;
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A single loader is shared by every row; each image view fetches its URL through it.
        ImageLoaderBuilder builder = new ImageLoaderBuilder(context, null);
        imageLoader = builder.build(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            final Point point = new Point();
            // getSize fills point with the display size in pixels; only the width is kept.
            display.getSize(point);
            screenWidth = point.x;
        }
    }

    /**
     * A null list is ignored and the current items stay; otherwise the list is replaced and the
     * list view is told to rebind.
     */
    public void setItems(final ArrayList items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // With no list the wall shows no rows.
        if (items == null) {
            return 0;
        }

        if(config.isPortrait()){
            return items.size();
        }else{
            // Landscape packs two items per row and rounds up, so an odd last item still gets a
            // row: 5 items give 2.5, which rounds to 3 rows.
            double index = (double) items.size() / 2d;
            return (int) Math.round(index);
        }
    }

    /**
     * getView reads items straight from the list by index rather than through this method, which
     * gives null for every position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder viewHolder;
        
        // A recycled view keeps the layout and ViewHolder chosen when it was first inflated. The
        // binding code below assumes the holder fields for the current config are filled, so the
        // branches here must stay in step with it.
        if (view == null) {
            viewHolder = new ViewHolder(this);

            // Layouts are found by name, and getIdentifier gives 0 for an unknown name, so each
            // named layout must exist in the host app. In portrait, 3 and 4 pick the premium
            // layouts, other positive types the card layout, and 0 or less the plain layout.
            if (config.isPortrait()) {

                if(config.getViewType() == 3) {

                    view = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_premium1_item", "layout", context.getPackageName()), parent, false);

                }else if(config.getViewType() == 4) {

                    view = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_premium2_item", "layout", context.getPackageName()), parent, false);

                }else if(config.getViewType() > 0){

                    view = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_card_item", "layout", context.getPackageName()), parent, false);

                }else{

                    view = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_item", "layout", context.getPackageName()), parent, false);
                }
            } else {

                // In landscape any positive view type, 3 and 4 included, uses the card landscape
                // layout.
                if(config.getViewType() > 0) {

                    view = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_card_item_landscape", "layout", context.getPackageName()), parent, false);

                }else{

                    view = inflater.inflate(context.getResources().getIdentifier("layout_eltetec_offerwall_item_landscape", "layout", context.getPackageName()), parent, false);
                }

            }
            
            viewHolder.itemLayout = (RelativeLayout) view.findViewById(context.getResources().getIdentifier("layout_eltetec_offerwall_list_item", "id", context.getPackageName()));
            // Premium 2 rows are made square: the item layout height is set to the screen width,
            // so a 1080 px wide screen gives a 1080 px tall row.
            if(config.getViewType() == 4) { //PREMIUM 2

                if(screenWidth > 0) {
                    try {
                        ViewGroup.LayoutParams Params = viewHolder.itemLayout.getLayoutParams();
                        Params.height = screenWidth;
                        viewHolder.itemLayout.setLayoutParams(Params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Premium rows take the label from text_eltetec_offerwall_type. Card rows put the card
            // subtitle in the sub-title view through the same typeText field, and plain rows use
            // the type view.
            if(config.getViewType() > 2) { //PREMIUM

                viewHolder.typeText = (TextView) view.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_type", "id", context.getPackageName()));

                if(config.getViewType() == 3){ //PREMIUM 1

                    viewHolder.subTitleText = (TextView) view.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_sub_title", "id", context.getPackageName()));

                    // contextLayout is looked up only for portrait premium 1, where the sizing
                    // code below changes its height.
                    if(config.isPortrait()) { //PORTRAIT
                        viewHolder.contextLayout = (LinearLayout)view.findViewById(context.getResources().getIdentifier("layout_context", "id", context.getPackageName()));;
                    }
                }

            }else{

                if(config.getViewType() > 0){ //CARD

                    viewHolder.typeText = (TextView) view.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_sub_title", "id", context.getPackageName()));

                }else{

                    viewHolder.typeText = (TextView) view.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_type", "id", context.getPackageName()));
                }
            }

            viewHolder.iconView = (EltetecCornerNetImageView) view.findViewById(context.getResources().getIdentifier("image_offerwall_icon", "id", context.getPackageName()));

            viewHolder.titleText = (TextView) view.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_title", "id", context.getPackageName()));
            // Premium 2 layouts get no reward view, so rewardText stays null and setRewardText is
            // skipped for that type.
            if(config.getViewType() != 4) viewHolder.rewardText = (TextView) view.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_reward", "id", context.getPackageName()));

            // Right-half views are looked up only for landscape layouts; in portrait they stay
            // null and the binding never touches them.
            if (!config.isPortrait()) {
                viewHolder.rightItemLayout = (RelativeLayout) view.findViewById(context.getResources().getIdentifier("layout_eltetec_offerwall_list_item_right", "id", context.getPackageName()));

                if(config.getViewType() > 0){ //CARD

                    viewHolder.rightTypeText = (TextView) view.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_sub_title_right", "id", context.getPackageName()));

                }else{

                    viewHolder.rightTypeText = (TextView) view.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_type_right", "id", context.getPackageName()));
                }

                viewHolder.rightIconView = (EltetecCornerNetImageView) view.findViewById(context.getResources().getIdentifier("image_offerwall_icon_right", "id", context.getPackageName()));

                viewHolder.rightTitleText = (TextView) view.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_title_right", "id", context.getPackageName()));
                viewHolder.rightRewardText = (TextView) view.findViewById(context.getResources().getIdentifier("text_eltetec_offerwall_reward_right", "id", context.getPackageName()));

            }
            // Storing the holder as the tag lets the else branch reuse every lookup when the view
            // is recycled.
            view.setTag(viewHolder);
            
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Maps the row to item indexes: in portrait row n is item n; in landscape row n shows
        // items 2n and 2n+1, so row 2 shows items 4 and 5.
        int pos = position;
        int posRight = 0;

        if(config.isPortrait()) { //portrait : 1칸
            posRight = 0;

        }else{ //landscape : 2칸
            pos = position * 2;
            posRight = pos + 1;
        }
        
        // The listener gets the item index, not the row index, so the left half of landscape row 2
        // reports item 4. A fresh listener is set on each bind, so a recycled view never keeps the
        // previous item's index.
        viewHolder.itemLayout.setOnClickListener(new ItemClickListener(this, pos));

        // Premium rows color the label by category and show the category name. Card rows show the
        // card subtitle with no category styling. Plain rows get both the styling and the name.
        if(config.getViewType() > 2) { //PREMIUM

            setCategoryStyle(viewHolder.typeText, pos);
            viewHolder.typeText.setText(((OfferItem) items.get(pos)).getCategoryName());
            if(config.getViewType() != 4) {
                if(viewHolder.subTitleText != null) {
                    viewHolder.subTitleText.setText(((OfferItem) items.get(pos)).getSubTitle());
                }
            }
        }else{

            if(config.getViewType() > 0){ //CARD

                viewHolder.typeText.setText(((OfferItem) items.get(pos)).getCardSubTitle());

            }else{

                setCategoryStyle(viewHolder.typeText, pos);
                viewHolder.typeText.setText(((OfferItem) items.get(pos)).getCategoryName());
            }
        }
	    
	    // The '|' marks are stripped and the text between the first and last mark is colored. For
	    // "Get |500| points", firstP is 4 and the last mark is at 8, so lastP is 7; after removal
	    // the span [4, 7) covers "500". lastP is one less than the last mark's index because
	    // removing the first mark shifts all later characters left by one.
	    if(config.getViewType() > 2) { //PREMIUM: text between '|' marks is highlighted
            String title = ((OfferItem) items.get(pos)).getTitle();
            if(!TextUtils.isEmpty(title)) {

                int firstP = title.indexOf('|');
                int lastP = title.lastIndexOf('|')-1;
                // A title without marks gives lastIndexOf -1 and lastP -2, so it is shown
                // unchanged; a mark at index 0 or 1 alone is also shown as is.
                if(lastP > 0) {

                    title = title.replaceAll("\\|", ""); //Delete | String
                    SpannableStringBuilder sb = new SpannableStringBuilder(title);
                    final ForegroundColorSpan fcsYellow = new ForegroundColorSpan(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_premium_reward", "color", context.getPackageName())));
                    // With a single mark firstP is larger than lastP, and Math.min keeps the start
                    // from passing the end, which yields an empty span.
                    sb.setSpan(fcsYellow, Math.min(firstP, lastP), lastP, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.titleText.setText("");
                    viewHolder.titleText.append(sb);

                }else {
                    viewHolder.titleText.setText(title);
                }
            } else {
                viewHolder.titleText.setText(title);
            }
        }else{

            viewHolder.titleText.setText(((OfferItem) items.get(pos)).getTitle());
        }

        // Premium 1 images take half the screen width, and the text block below takes 78% of that:
        // at 1080 px that is 540 px and (int) 421.2 = 421 px. Premium 2 images are 1.083 times the
        // width, so (int) 1169.64 = 1169 px. Any exception while resizing is printed, and the row
        // is still bound.
        if(config.getViewType() > 2) {

            try {
                if (screenWidth > 0) {

                    if(config.getViewType() == 3) {

                        ViewGroup.LayoutParams Imageparams = viewHolder.iconView.getLayoutParams();
                        Imageparams.height = screenWidth / 2;
                        viewHolder.iconView.setLayoutParams(Imageparams);

                        ViewGroup.LayoutParams Iconparams = viewHolder.contextLayout.getLayoutParams();
                        int bValue = screenWidth / 2;
                        int gValue = (int)(bValue * 0.78);
                        Iconparams.height = gValue;
                        viewHolder.contextLayout.setLayoutParams(Iconparams);

                    }else if(config.getViewType() == 4) {

                        ViewGroup.LayoutParams Params = viewHolder.iconView.getLayoutParams();
                        Params.height = (int) (screenWidth * 1.083f);
                        viewHolder.iconView.setLayoutParams(Params);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Premium rows show the item image with radius 0. Other rows show the icon URL with
            // radius 5. The radius is set on each bind, so a recycled view never keeps another
            // type's corners.
            viewHolder.iconView.setCornerRadius(0);
            viewHolder.iconView.setImageUrl(((OfferItem) items.get(pos)).getImageUrl(), imageLoader);

        }else{

            viewHolder.iconView.setCornerRadius(5);
            viewHolder.iconView.setImageUrl(((OfferItem) items.get(pos)).getIconUrl(), imageLoader);
        }

        if(config.getViewType() != 4) setRewardText(viewHolder.rewardText, pos, ((OfferItem) items.get(pos)).getAppFlag());

        if (!config.isPortrait()) {

            // An odd item count leaves the last landscape row without a right item. With 5 items,
            // row 2's right index is 5, past the end, so the right half is hidden; INVISIBLE keeps
            // its space in the layout.
            if (items.size() <= posRight) {
	            
	            viewHolder.rightItemLayout.setVisibility(View.INVISIBLE);
	
            } else {
	            
                // Shown again on each bind because a recycled row may have been hidden earlier for
                // an odd last item.
                viewHolder.rightItemLayout.setVisibility(View.VISIBLE);
                viewHolder.rightItemLayout.setOnClickListener(new RightItemClickListener(this, posRight));

                // The right half gets card or plain styling only; title highlighting and image
                // sizing apply to the left item alone.
                if(config.getViewType() > 0){ //CARD

                    viewHolder.rightTypeText.setText(((OfferItem) items.get(posRight)).getCardSubTitle());

                }else{

                    setCategoryStyle(viewHolder.rightTypeText, posRight);
                    viewHolder.rightTypeText.setText(((OfferItem) items.get(posRight)).getCategoryName());
                }

                viewHolder.rightTitleText.setText(((OfferItem) items.get(posRight)).getTitle());
                setRewardText(viewHolder.rightRewardText, posRight, ((OfferItem) items.get(posRight)).getAppFlag());

                viewHolder.rightIconView.setCornerRadius(5);
                viewHolder.rightIconView.setImageUrl(((OfferItem) items.get(posRight)).getIconUrl(), imageLoader);
            }
        }
	    
        return view;
    }
    
    /**
     * Maps the item's category code, 1 to 6, to a named color. Premium rows get the color as a
     * solid background. Other rows get it as text color and as a 3 px stroke on the label's
     * background, and the cast assumes that background is a GradientDrawable.
     */
    private void setCategoryStyle(TextView typeText, int position) {

        switch(((OfferItem) items.get(position)).getCategory()) {

            case 6 :

                if(config.getViewType() > 2) {
                    typeText.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpm", "color", context.getPackageName())));
                }else {
                    GradientDrawable CPMDrawable = (GradientDrawable) typeText.getBackground();
                    typeText.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpm", "color", context.getPackageName())));
                    CPMDrawable.setStroke(3, context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpm", "color", context.getPackageName())));
                }
                break;

            case 5 :

                if(config.getViewType() > 2) {
                    typeText.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpa", "color", context.getPackageName())));
                }else {
                    GradientDrawable CPADrawable = (GradientDrawable) typeText.getBackground();
                    typeText.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpa", "color", context.getPackageName())));
                    CPADrawable.setStroke(3, context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpa", "color", context.getPackageName())));
                }
                break;

            case 3 :

                if(config.getViewType() > 2) {
                    typeText.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cps", "color", context.getPackageName())));
                }else {
                    GradientDrawable CPSDrawable = (GradientDrawable) typeText.getBackground();
                    typeText.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cps", "color", context.getPackageName())));
                    CPSDrawable.setStroke(3, context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cps", "color", context.getPackageName())));
                }
                break;

            case 1 :

                if(config.getViewType() > 2) {
                    typeText.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpi", "color", context.getPackageName())));
                }else {
                    GradientDrawable CPIDrawable = (GradientDrawable) typeText.getBackground();
                    typeText.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpi", "color", context.getPackageName())));
                    CPIDrawable.setStroke(3, context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpi", "color", context.getPackageName())));
                }
                break;

            case 2 :

                if(config.getViewType() > 2) {
                    typeText.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpe", "color", context.getPackageName())));
                }else {
                    GradientDrawable CPEDrawable = (GradientDrawable) typeText.getBackground();
                    typeText.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpe", "color", context.getPackageName())));
                    CPEDrawable.setStroke(3, context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpe", "color", context.getPackageName())));
                }
                break;

            case 4 :

                if(config.getViewType() > 2) {
                    typeText.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpc", "color", context.getPackageName())));
                }else {
                    GradientDrawable CPCDrawable = (GradientDrawable) typeText.getBackground();
                    typeText.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpc", "color", context.getPackageName())));
                    CPCDrawable.setStroke(3, context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_cpc", "color", context.getPackageName())));
                }
                break;

            // An unknown code only logs, so the label keeps whatever colors it already had,
            // including those left from a recycled row.
            default :
                Logger.e(TAG, "------ not found category!! : " + ((OfferItem) items.get(position)).getCategoryName() + ", " + position);
                break;
        }
    }

    /**
     * Premium rows show "+" and the reward in the premium color. Other rows show an install-check
     * button when appFlag is anything but "0" and the config does not hide it. Otherwise they show
     * the reward in the theme color on an outlined background.
     */
    private void setRewardText(TextView reward, int position, String appFlag) {
	    
	    DecimalFormat nf = new DecimalFormat("#,##0");

        if(config.getViewType() > 2) {

            reward.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_offerwall_premium_reward", "color", context.getPackageName())));
            reward.setText("+" + ((OfferItem) items.get(position)).getReward());

        }else {
            if (!appFlag.equals("0") && !config.isInstallCheckHidden()) {
                // getIdentifier returns an int, so this calls setText(int) and shows the string
                // resource with that id.
                reward.setText(context.getResources().getIdentifier("eltetec_offerwall_install_check", "string", context.getPackageName()));
                reward.setTextColor(context.getResources().getColor(context.getResources().getIdentifier("eltetec_default_white", "color", context.getPackageName())));
                reward.setBackgroundResource(context.getResources().getIdentifier("selector_eltetec_offerwall_confirm", "drawable", context.getPackageName()));

                // The cast assumes the background just loaded is a GradientDrawable; its fill
                // takes the theme color.
                GradientDrawable checkDrawable = (GradientDrawable) reward.getBackground();
                checkDrawable.setColor(config.getThemeColor());
                reward.setFocusable(false);
                // The listener gets the item index, so a tap is tied to this row's item and not to
                // the row position.
                reward.setOnClickListener(new InstallCheckClickListener(this, position));
            } else {

                reward.setText(((OfferItem) items.get(position)).getReward());
                reward.setTextColor(config.getThemeColor());
                reward.setBackgroundResource(context.getResources().getIdentifier("selector_eltetec_offerwall_reward", "drawable", context.getPackageName()));
                GradientDrawable rewardDrawable = (GradientDrawable) reward.getBackground();
                rewardDrawable.setStroke(3, config.getThemeColor());
                reward.setFocusable(false);
                // The listener and clickability are cleared because a recycled view may still
                // carry an earlier item's install-check listener.
                reward.setOnClickListener(null);
                reward.setClickable(false);
            }
        }
    }
    
    private void setPointView(LinearLayout pointLayout, TextView pointText, int postion) {

        DecimalFormat nf = new DecimalFormat("#,##0");

        pointText.setText(nf.format(((OfferItem) items.get(postion)).getPoint()));
        pointText.setTextColor(config.getThemeColor());
        pointLayout.setBackgroundResource(context.getResources().getIdentifier("selector_eltetec_offerwall_reward", "drawable", context.getPackageName()));
        GradientDrawable pointDrawable = (GradientDrawable) pointLayout.getBackground();
        pointDrawable.setStroke(3, config.getThemeColor());
        pointLayout.setFocusable(false);

    }
    
    private void setFanPlusPoints(TextView fanplusPoint, TextView rewardPoint, int position, String appFlag) {

        DecimalFormat nf = new DecimalFormat("#,##0");

        String mileage = nf.format(((OfferItem) items.get(position)).getMileage());

        fanplusPoint.setText("+" + mileage + context.getString(context.getResources().getIdentifier("eltetec_fanplus_point_unit", "string", context.getPackageName())));
        rewardPoint.setVisibility(View.VISIBLE);

        String point = nf.format(((OfferItem) items.get(position)).getPoint());

        rewardPoint.setText("(" + point + context.getString(context.getResources().getIdentifier("eltetec_fanplus_point_unit", "string", context.getPackageName())) + ")");

    }
    
    private void setPointsText(TextView mlgText, int mlg_adid) {

        String mileage = "+" + new DecimalFormat("#,##0").format((mlg_adid)) + "P";
        mlgText.setText(mileage);

    }

    private void setPriceText(TextView priceText, int price) {

        String mileage;

        if (price > 0){
            DecimalFormat decimal = new DecimalFormat("#,##0");

            mileage = String.format(context.getString(context.getResources().getIdentifier("eltetec_offerwall_cps_price", "string", context.getPackageName())), decimal.format(price));
        } else {

            mileage = String.format(context.getString(context.getResources().getIdentifier("eltetec_offerwall_cps_price", "string", context.getPackageName())), "0");

        }

        priceText.setText(mileage);


    }

    private void setLpointCategory(TextView typeText, int order) {

        switch (order) {

            case 1 :
                typeText.setText(context.getString(context.getResources().getIdentifier("eltetec_offerwall_lpoint_category_1", "string", context.getPackageName())));
                break;
            case 2 :
                typeText.setText(context.getString(context.getResources().getIdentifier("eltetec_offerwall_lpoint_category_2", "string", context.getPackageName())));
                break;
            case 3 :
                typeText.setText(context.getString(context.getResources().getIdentifier("eltetec_offerwall_lpoint_category_3", "string", context.getPackageName())));
                break;
            case 4 :
                typeText.setText(context.getString(context.getResources().getIdentifier("eltetec_offerwall_lpoint_category_4", "string", context.getPackageName())));
                break;
            case 5 :
                typeText.setText(context.getString(context.getResources().getIdentifier("eltetec_offerwall_lpoint_category_5", "string", context.getPackageName())));
                break;
            case 6 :
                typeText.setText(context.getString(context.getResources().getIdentifier("eltetec_offerwall_lpoint_category_6", "string", context.getPackageName())));
                break;
            case 7 :
                typeText.setText(context.getString(context.getResources().getIdentifier("eltetec_offerwall_lpoint_category_7", "string", context.getPackageName())));
                break;
            default :
                typeText.setText(context.getString(context.getResources().getIdentifier("eltetec_offerwall_lpoint_category_0", "string", context.getPackageName())));
                break;

        }

    }

}
