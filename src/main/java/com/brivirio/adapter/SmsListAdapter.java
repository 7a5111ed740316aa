/*
 * Binds SmsData messages to ListView rows from item_sms as a lay_me or lay_cter bubble chosen by
 * nSender, each holding text or an image, a date and a voice status badge. getView picks the badge
 * from nVState and the lay_cter_text background from strGood and strBad, under rules that depend
 * on nType. Images load with Glide into a SimpleTarget that scales wide bitmaps down. The tag of
 * lay_me records which image a row shows, and load callbacks check it to drop results meant for an
 * earlier item. Taps on the voice badge reach the OnListItemClickListener as index 1 with the row
 * position.
 */
package com.brivirio.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.data.SmsData;
import com.brivirio.secretlove.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jijon.util.UUtil;

import java.util.List;

public class SmsListAdapter extends BaseAdapter
{
    private OnListItemClickListener mOnListItemClickListener;
    private Activity activity;
    private RequestManager mGlide;
    private List<SmsData> mlist = null;
    private LayoutInflater mInflater = null;
    /**
     * Selects the bubble background rule in getView: 0 checks strGood and strBad together, and any
     * other value checks only strGood.
     */
    private int nType;
    /**
     * Passed together with strImage into url_sms_photo_paid when an item is paid.
     */
    private String strBid;
    /**
     * When true, the voice badge stays visible even for items whose nVState is -1 or lower; only
     * the six-argument constructor sets it.
     */
    private boolean isVoice = false;

    public SmsListAdapter(Activity act, RequestManager glide, List<SmsData> list, int type, String bid)
    {
        // A null act leaves every field unset, so mlist stays null and getCount reports 0.
        if (act != null)
        {
            activity = act;
            mGlide = glide;
            mInflater = LayoutInflater.from(activity);
            mlist = list;
            nType = type;
            strBid = bid;
        }
    }

    public void init(int position)
    {
    }

    public SmsListAdapter(Activity act, RequestManager glide, List<SmsData> list, int type, String bid, boolean bVoice)
    {
        if (act != null)
        {
            activity = act;
            mGlide = glide;
            mInflater = LayoutInflater.from(activity);
            mlist = list;
            nType = type;
            strBid = bid;
            isVoice = bVoice;
        }
    }

    public void add(List<SmsData> list)
    {
        mlist.addAll(list);
        notifyDataSetChanged();
    }

    public void deleteItem(int position)
    {
        mlist.remove(position);
        notifyDataSetChanged();
    }

    public void clear()
    {
        mlist.clear();
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return null != mlist ? mlist.size() : 0;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public Object getItem(int position)
    {
        return mlist.get(position);
    }

    /**
     * Changes the item in place, and notifyDataSetInvalidated makes ListView rebuild its rows so
     * that getView reapplies the bubble background from the new values.
     */
    public void setItem(int position, String strGood, String strBad)
    {
        mlist.get(position).strGood = strGood;
        mlist.get(position).strBad = strBad;
        notifyDataSetInvalidated();
    }

    /**
     * Updates one item's voice state, and the badge text and color follow from it on the next
     * getView.
     */
    public void setVoice(int position, int nState)
    {
        mlist.get(position).nVState = nState;
        notifyDataSetInvalidated();
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_sms, null);

            holder = new ViewHolder();
            holder.lay_me = (RelativeLayout) convertView.findViewById(R.id.lay_me);
            holder.lay_cter = (RelativeLayout) convertView.findViewById(R.id.lay_cter);
            holder.lay_cter_text = (RelativeLayout) convertView.findViewById(R.id.lay_cter_text);
            holder.lay_cter_voice = (RelativeLayout) convertView.findViewById(R.id.lay_voice);
            holder.tv_voice = (TextView) convertView.findViewById(R.id.tv_voice);
            holder.tv_me_text = (TextView) convertView.findViewById(R.id.tv_me_text);
            holder.tv_me_date = (TextView) convertView.findViewById(R.id.tv_me_date);
            holder.tv_cter_text = (TextView) convertView.findViewById(R.id.tv_cter_text);
            holder.tv_cter_date = (TextView) convertView.findViewById(R.id.tv_cter_date);
            holder.iv_me = (ImageView) convertView.findViewById(R.id.iv_me_image);
            holder.iv_cter = (ImageView) convertView.findViewById(R.id.iv_cter_image);

            convertView.setTag(holder);

            // The listener is attached only when the row is first inflated, so instead of
            // capturing a position it reads the one stored in the tag, which is refreshed below on
            // every bind.
            holder.lay_cter_voice.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mOnListItemClickListener != null)
                    {
                        int position = (int) view.getTag();
                        mOnListItemClickListener.onItemClick(1, position);
                    }
                }
            });
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set before the bounds check, so even a row returned early reports its current position
        // when tapped.
        holder.lay_cter_voice.setTag(position);

        // A position at or past the list size returns the recycled row unchanged instead of
        // reaching mlist.get.
        if (mlist.size() <= position)
        {
            return convertView;
        }

        final SmsData data = mlist.get(position);

        // -1 gives a green label, 0 and 1 to 3 give blue labels, 4 gives green and anything above
        // 4 gives red. Values below -1 also satisfy nVState < 4, so -2 gets the same blue label as
        // 1 to 3.
        if (data.nVState == -1)
        {
            holder.tv_voice.setBackgroundResource(R.drawable.text_icon_green_background);
            holder.tv_voice.setText("신청");
        }
        else if (data.nVState == 0)
        {
            holder.tv_voice.setBackgroundResource(R.drawable.text_icon_blue_background);
            holder.tv_voice.setText("대기중");
        }
        else if (data.nVState < 4)
        {
            holder.tv_voice.setBackgroundResource(R.drawable.text_icon_blue_background);
            holder.tv_voice.setText("작업중");
        }
        else if (data.nVState == 4)
        {
            holder.tv_voice.setBackgroundResource(R.drawable.text_icon_green_background);
            holder.tv_voice.setText("듣기");
        }
        else
        {
            holder.tv_voice.setBackgroundResource(R.drawable.text_icon_red_background);
            holder.tv_voice.setText("거절");
        }

        // Any state from 0 up shows the badge; for -1 or lower it shows only when isVoice is true.
        if (data.nVState > -1)
        {
            holder.lay_cter_voice.setVisibility(View.VISIBLE);
        }
        else
        {
            if (isVoice)
            {
                holder.lay_cter_voice.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.lay_cter_voice.setVisibility(View.GONE);
            }
        }

        // nSender 1 shows the lay_cter side and any other value shows the lay_me side; within the
        // shown side, isImage chooses the image view over the text view.
        if (data.nSender == 1)
        {
            holder.lay_me.setVisibility(View.GONE);
            holder.lay_cter.setVisibility(View.VISIBLE);

            if (data.isImage == true)
            {
                holder.iv_cter.setVisibility(View.VISIBLE);
                holder.tv_cter_text.setVisibility(View.GONE);
            }
            else
            {
                holder.iv_cter.setVisibility(View.GONE);
                holder.tv_cter_text.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            holder.lay_me.setVisibility(View.VISIBLE);
            holder.lay_cter.setVisibility(View.GONE);

            if (data.isImage == true)
            {
                holder.iv_me.setVisibility(View.VISIBLE);
                holder.tv_me_text.setVisibility(View.GONE);
            }
            else
            {
                holder.iv_me.setVisibility(View.GONE);
                holder.tv_me_text.setVisibility(View.VISIBLE);
            }
        }

        // With nType 0, Y with N gives sms_talk_you_0, N with Y gives sms_talk_you_2, and every
        // other pair gives sms_talk_you_1. With any other nType only strGood "Y" matters. strGood
        // must be non-null in every case because equals is called on it.
        if (nType == 0)
        {
            if (data.strGood.equals("Y") && data.strBad.equals("N"))
            {
                holder.lay_cter_text.setBackgroundResource(R.drawable.sms_talk_you_0);
            }
            else if (data.strGood.equals("N") && data.strBad.equals("Y"))
            {
                holder.lay_cter_text.setBackgroundResource(R.drawable.sms_talk_you_2);
            }
            else
            {
                holder.lay_cter_text.setBackgroundResource(R.drawable.sms_talk_you_1);
            }
        }
        else
        {
            if (data.strGood.equals("Y"))
            {
                holder.lay_cter_text.setBackgroundResource(R.drawable.sms_talk_you_0);
            }
            else
            {
                holder.lay_cter_text.setBackgroundResource(R.drawable.sms_talk_you_1);
            }
        }

        if (data.isImage == true)
        {
            // A positive nLips shows lips_image in iv_cter and clears the tag, so a later real
            // image for this row is never taken for one already loaded.
            if (data.nLips > 0)
            {
                holder.iv_cter.setImageResource(R.drawable.lips_image);
                holder.lay_me.setTag(null);
            }
            else
            {
                // With no image name, both image views get sms_image and the tag is cleared for
                // the same reason.
                if (TextUtils.isEmpty(data.strImage))
                {
                    holder.iv_cter.setImageResource(R.drawable.sms_image);
                    holder.iv_me.setImageResource(R.drawable.sms_image);
                    holder.lay_me.setTag(null);
                }
                else
                {
                    // lay_me's tag remembers the last loaded image so the same one isn't loaded again
                    boolean bChange = true;
                    // A null or empty tag counts as nothing loaded and leaves bChange true.
                    if (!TextUtils.isEmpty((String) holder.lay_me.getTag()))
                    {
                        if (holder.lay_me.getTag().equals(data.strImage) == true)
                        {
                            bChange = false;
                        }
                    }


                    if (bChange == true)
                    {
                        // The unpaid URL is formatted from the url_sms_photo string resource with
                        // strImage, and paid items use url_sms_photo_paid with strBid and
                        // strImage.
                        String url = activity.getString(R.string.url_sms_photo, data.strImage);
                        if (data.isPaid == true)
                        {
                            url = activity.getString(R.string.url_sms_photo_paid, strBid, data.strImage);
                        }

                        final String strLoad = data.strImage;
                        final RelativeLayout lay_tag = holder.lay_me;
                        // The tag is set before the request starts because the callbacks may run
                        // after this row is rebound and need it to tell whether strLoad is still
                        // the row's image.
                        holder.lay_me.setTag(data.strImage);
                        if (data.nSender == 1)
                        {
                            final ImageView iv_load = holder.iv_cter;
                            mGlide.load(url).asBitmap().error(R.drawable.sms_image).into(new SimpleTarget<Bitmap>()
                            {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                                {
                                    // A rebind to another image changes the tag, so this result is
                                    // dropped instead of shown in the wrong row.
                                    if (!strLoad.equals(lay_tag.getTag()))
                                    {
                                        return;
                                    }
                                    // Bitmaps wider than half of UUtil.PX_HEIGHT are scaled down
                                    // to that width with the aspect ratio kept. With PX_HEIGHT
                                    // 1920 the limit is 960, so a 1200x800 bitmap gets ratio 0.8
                                    // and becomes 960x640. A limit of 0 or less skips scaling.
                                    int width = UUtil.PX_HEIGHT / 2;
                                    Bitmap bitmap = resource;
                                    if (bitmap != null)
                                    {
                                        if (width > 0 && bitmap.getWidth() > width)
                                        {
                                            float ratio = (float) width / bitmap.getWidth();
                                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (ratio * bitmap.getWidth()), (int) (ratio * bitmap.getHeight()), true);
                                        }

                                        iv_load.setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable)
                                {
                                    if (!strLoad.equals(lay_tag.getTag()))
                                    {
                                        return;
                                    }
                                    // Shows the fallback only when the failed request is still the
                                    // row's current one.
                                    iv_load.setImageResource(R.drawable.sms_image);
                                }
                            });
                        }
                        else
                        {
                            // Same load and checks as the branch above, but targeting iv_me on the
                            // lay_me side.
                            final ImageView iv_load = holder.iv_me;
                            mGlide.load(url).asBitmap().error(R.drawable.sms_image).into(new SimpleTarget<Bitmap>()
                            {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                                {
                                    if (!strLoad.equals(lay_tag.getTag()))
                                    {
                                        return;
                                    }
                                    int width = UUtil.PX_HEIGHT / 2;
                                    Bitmap bitmap = resource;
                                    if (bitmap != null)
                                    {
                                        if (width > 0 && bitmap.getWidth() > width)
                                        {
                                            float ratio = (float) width / bitmap.getWidth();
                                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (ratio * bitmap.getWidth()), (int) (ratio * bitmap.getHeight()), true);
                                        }

                                        iv_load.setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable)
                                {
                                    if (!strLoad.equals(lay_tag.getTag()))
                                    {
                                        return;
                                    }
                                    iv_load.setImageResource(R.drawable.sms_image);
                                }
                            });
                        }

                        holder.lay_me.setTag(data.strImage);
                    }
                }
            }
        }

        // Text and date go to both sides on every bind, so whichever side is visible shows this
        // item's values.
        holder.tv_me_text.setText(data.strText);
        holder.tv_cter_text.setText(data.strText);

        holder.tv_me_date.setText(data.strDate);
        holder.tv_cter_date.setText(data.strDate);

        return convertView;
    }

    public void reload(List<SmsData> list)
    {
        mlist = list;
        // Replaces the list reference and makes ListView rebuild all rows.
        notifyDataSetInvalidated();
    }

    public void setOnItemClickListener(SmsListAdapter.OnListItemClickListener l)
    {
        mOnListItemClickListener = l;
    }

    public interface OnListItemClickListener
    {
        /**
         * getView passes 1 as idx for a tap on the voice badge.
         */
        void onItemClick(int idx, int position);
    }

    /**
     * Holds the view lookups made once per inflated row and is stored as that row's tag.
     */
    static class ViewHolder
    {
        RelativeLayout lay_me;
        RelativeLayout lay_cter;
        RelativeLayout lay_cter_text;
        RelativeLayout lay_cter_voice;

        TextView tv_voice;
        TextView tv_me_text;
        TextView tv_me_date;
        TextView tv_cter_text;
        TextView tv_cter_date;

        ImageView iv_me;
        ImageView iv_cter;
        ImageView iv_sam_me;
        ImageView iv_sam_you;
    }
}
