/*
 * Binds a list of PaymentData items to RecyclerView rows built from item_payment. Each row shows a
 * count label, a price, help or bonus text, and a thumbnail chosen by count thresholds.
 * onBindViewHolder reads the shared list mlist, which add, deleteItem, clear and reload change
 * before calling notifyDataSetChanged. Each bind stores the row position as the tag of lay_touch,
 * and the click listener attached in PaymentHolder reads that tag and passes it to the
 * OnItemClickListener registered through setOnItemClickListener.
 */
package com.brivirio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.data.PaymentData;
import com.brivirio.secretlove.R;
import com.jijon.util.UUtil;

import java.util.List;

public class PaymentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    /**
     * Holds the caller's list by reference, so add, deleteItem and clear change the caller's list
     * too, and all three need it to be non-null.
     */
    private List<PaymentData> mlist = null;
    private LayoutInflater mInflater = null;

    public PaymentListAdapter(Context context, List<PaymentData> list)
    {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mlist = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every row uses the same layout, and the findViewById lookups run once here in the
        // PaymentHolder constructor instead of on each bind.
        return new PaymentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // getItemViewType returns 1 whenever mlist is non-null, so every bound row passes this
        // check.
        if (getItemViewType(position) == 1)
        {
            PaymentHolder h = (PaymentHolder) holder;
            PaymentData data = mlist.get(position);

            // Coins take priority: the lips label is used only when the coin count is not
            // positive, and when neither count is positive tv_payment is not touched.
            if (UUtil.getInteger(data.strCoin) > 0)
            {
                h.tv_payment.setText(context.getString(R.string.use_count_coin_title) + " " + data.strCoin);
            }
            else if (UUtil.getInteger(data.strLips) > 0)
            {
                h.tv_payment.setText(context.getString(R.string.use_count_lips_title) + " " + data.strLips);
            }

            // The value UUtil.getMoney returns for strPrice is shown with a fixed suffix appended.
            h.tv_money.setText(UUtil.getMoney(data.strPrice) + "원");

            h.tv_payment_help.setText(data.strTitle);
            // Visibility is reset on every bind because the no-asterisk case below hides this
            // view, and a recycled holder would otherwise keep it hidden.
            h.tv_payment_help.setVisibility(View.VISIBLE);

            // When either free amount is positive, the help text is replaced by one line per
            // positive free amount. For strFreeCoin "10" and strFreeLips "5" it becomes the coin
            // title and 10, a newline, then the lips title and 5.
            if (UUtil.getInteger(data.strFreeCoin) > 0 || UUtil.getInteger(data.strFreeLips) > 0)
            {
                h.tv_bonus.setVisibility(View.VISIBLE);
                h.tv_bonus1.setVisibility(View.VISIBLE);

                String strHelp = "";
                if (UUtil.getInteger(data.strFreeCoin) > 0)
                {
                    strHelp = strHelp + context.getString(R.string.use_count_coin_title) + " " + data.strFreeCoin + "\n";
                }

                if (UUtil.getInteger(data.strFreeLips) > 0)
                {
                    strHelp = strHelp + context.getString(R.string.use_count_lips_title) + " " + data.strFreeLips;

                }
                h.tv_payment_help.setText(strHelp);
            }
            else
            {
                h.tv_bonus.setVisibility(View.GONE);
                h.tv_bonus1.setVisibility(View.GONE);

                // Without bonuses, only the part of the title from the first asterisk onward is
                // shown, asterisk included. A title "Pack *limited" shows "*limited", and a title
                // with no asterisk hides the help view.
                int x = data.strTitle.indexOf("*");
                if (x > -1)
                {
                    String strTitle = data.strTitle.substring(x, data.strTitle.length());
                    h.tv_payment_help.setText(strTitle);
                }
                else
                {
                    h.tv_payment_help.setVisibility(View.GONE);
                }
            }

            // Thresholds are checked from the largest down, so the first match wins: 500 coins
            // picks payment_coin_2 and 60 picks payment_coin_1. A coin count of 1 or less falls
            // through to the lips thresholds, where 100 lips picks payment_lips_1 and anything up
            // to 90 picks payment_lips_0.
            if (UUtil.getInteger(data.strCoin) > 999)
            {
                h.iv_thumb.setImageResource(R.drawable.payment_coin_3);
            }
            else if (UUtil.getInteger(data.strCoin) > 450)
            {
                h.iv_thumb.setImageResource(R.drawable.payment_coin_2);
            }
            else if (UUtil.getInteger(data.strCoin) > 50)
            {
                h.iv_thumb.setImageResource(R.drawable.payment_coin_1);
            }
            else if (UUtil.getInteger(data.strCoin) > 1)
            {
                h.iv_thumb.setImageResource(R.drawable.payment_coin_0);
            }
            else if (UUtil.getInteger(data.strLips) > 300)
            {
                h.iv_thumb.setImageResource(R.drawable.payment_lips_2);
            }
            else if (UUtil.getInteger(data.strLips) > 90)
            {
                h.iv_thumb.setImageResource(R.drawable.payment_lips_1);
            }
            else
            {
                h.iv_thumb.setImageResource(R.drawable.payment_lips_0);
            }

            // PaymentHolder sets its click listener once per holder, so the position it reports
            // must come from this tag, which is refreshed on each bind.
            h.lay_touch.setTag(position);
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list shows as an empty RecyclerView.
        return mlist != null ? mlist.size() : 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        return mlist != null ? 1 : position;
    }

    public void add(List<PaymentData> list)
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

    /**
     * Ids equal positions, so an item's id changes when an item before it is removed.
     */
    public long getItemId(int position)
    {
        return position;
    }

    public Object getItem(int position)
    {
        return mlist.get(position);
    }

    /**
     * Swaps in a new list reference instead of copying into the old list, so later add, deleteItem
     * and clear calls act on this new list.
     */
    public void reload(List<PaymentData> list)
    {
        mlist = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(PaymentListAdapter.OnItemClickListener l)
    {
        mOnItemClickListener = l;
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    public class PaymentHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout lay_touch;
        ImageView iv_thumb;
        TextView tv_payment;
        TextView tv_payment_help;
        TextView tv_money;
        TextView tv_bonus;
        TextView tv_bonus1;

        public PaymentHolder(View itemView)
        {
            super(itemView);

            lay_touch = (RelativeLayout) itemView.findViewById(R.id.lay_touch);
            iv_thumb = (ImageView) itemView.findViewById(R.id.iv_payment);
            tv_payment = (TextView) itemView.findViewById(R.id.tv_payment);
            tv_payment_help = (TextView) itemView.findViewById(R.id.tv_payment_help);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_bonus = (TextView) itemView.findViewById(R.id.tv_bonus);
            tv_bonus1 = (TextView) itemView.findViewById(R.id.tv_bonus1);

            lay_touch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mOnItemClickListener != null)
                    {
                        // The tag is the Integer set in onBindViewHolder and is unboxed here to
                        // the position the row had at its last bind.
                        int position = (int) view.getTag();
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }
}
