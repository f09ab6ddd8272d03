/*
 * Builds a reward dialog that lists earned titles in a horizontal row, optionally led by a coin
 * tile, and leaves its heading and message to subclasses. A subclass stores rewards and coinCount
 * in its constructor, then calls super.onCreate. That call inflates the layout, finds the views,
 * makes both buttons dismiss, and hands rewards to TitleRewardAdapter. Only after it are titleView
 * and msgView non-null for the subclass to fill. The adapter reads coinCount from the enclosing
 * dialog each time it picks a view type.
 */
package com.bd.ad.game.union.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.ad.game.union.R;
import com.bd.ad.game.union.model.Achievement;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * description:头衔相关的奖励弹窗
 */
public abstract class BaseTitleRewardDialog extends Dialog {
    /**
     * Package-private so subclasses in this package can set the heading and message; null until
     * onCreate runs.
     */
    TextView titleView;
    TextView msgView;
    private RecyclerView rewardList;
    private ImageView closeButton;
    TextView confirmButton;

    // 头衔奖励
    List<Achievement> rewards;

    // u币奖励
    public int coinCount;

    /**
     * themeResId goes straight to Dialog; rewards and coinCount are not set here, so a subclass
     * must assign them before the dialog is shown.
     */
    public BaseTitleRewardDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u_title_reward_dialog_layout);
        titleView = findViewById(R.id.dialog_title_tv);
        msgView = findViewById(R.id.title_msg_tv);
        rewardList = findViewById(R.id.title_list_rv);
        confirmButton = findViewById(R.id.positive_tv);
        closeButton = findViewById(R.id.close_iv);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rewardList.setLayoutManager(layoutManager);
        // A fixed count of raw pixels, so the gap between tiles does not follow screen density.
        RewardSpacingDecoration spacingDecoration = new RewardSpacingDecoration(30);
        rewardList.addItemDecoration(spacingDecoration);
        // The adapter keeps the rewards reference as it is at this moment; a null list here makes
        // getItemCount throw once the RecyclerView lays out.
        rewardList.setAdapter(new TitleRewardAdapter(rewards));
    }

    /**
     * Puts a left gap of spacing pixels before every item except the adapter's first, so gaps
     * appear only between items: with three items and spacing 30 the left offsets are 0, 30 and
     * 30.
     */
    public static class RewardSpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public RewardSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The base call zeroes outRect, so the right, top and bottom offsets stay zero.
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = spacing;
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = 0;
            }

        }
    }

    /**
     * Shows one tile per entry of items. When coinCount is above zero, position 0 becomes a coin
     * tile while the count stays items.size(), so the coin tile takes the slot of items.get(0).
     * Example: coinCount 50 and three achievements gives a coin tile showing 50, then items.get(1)
     * and items.get(2).
     */
    class TitleRewardAdapter extends RecyclerView.Adapter<TitleRewardAdapter.TitleRewardViewHolder> {

        public List<Achievement> items;


        private int coinViewType = 0;
        private int itemViewType = 1;

        public TitleRewardAdapter(List<Achievement> datas) {
            items = datas;
        }

        @Override
        public int getItemViewType(int position) {
            // coinCount is read live from the dialog, so its value at bind time decides which
            // layout position 0 gets.
            return coinCount > 0 && position == 0 ? coinViewType : itemViewType;
        }


        @Override
        public TitleRewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(TitleRewardViewHolder holder, int position) {
            bindItem(holder, position);
        }


        /**
         * The coin holder fills only textView; iconView and rootView stay null for it, so any code
         * touching them must check the view type first.
         */
        public TitleRewardViewHolder createHolder(ViewGroup parent, int viewType) {
            TitleRewardViewHolder viewHolder;
            if (viewType == coinViewType) {
                View rootView = LayoutInflater.from(getContext())
                        .inflate(R.layout.u_title_reward_dialog_u_coin_item_layout, parent,
                                false);
                viewHolder = new TitleRewardViewHolder(rootView);
                viewHolder.textView = rootView.findViewById(R.id.icon_num_tv);

            } else {
                View rootView = LayoutInflater.from(getContext())
                        .inflate(R.layout.u_title_reward_dialog_item_layout, parent,
                                false);
                viewHolder = new TitleRewardViewHolder(rootView);
                viewHolder.rootView = rootView;
                viewHolder.iconView = rootView.findViewById(R.id.icon_iv);
                viewHolder.textView = rootView.findViewById(R.id.name_tv);

            }
            return viewHolder;
        }

        public void bindItem(TitleRewardViewHolder holder, int position) {
            if (getItemViewType(position) == coinViewType) {
                holder.textView.setText(getContext().getString(R.string.u_coin_dialog_num, coinCount));
            } else {
                Achievement info = items.get(position);
                holder.textView.setText(info.name);
                // With an empty icon no Glide request is made, so the placeholder is not applied
                // and the image view keeps what its layout or an earlier bind set.
                if (!TextUtils.isEmpty(info.icon)) {
                    Glide.with(getContext())
                            .load(info.icon)
                            .placeholder(R.drawable.u_title_item_unbind_default)
                            .apply(new RequestOptions())
                            .into(holder.iconView);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class TitleRewardViewHolder extends RecyclerView.ViewHolder {

            View rootView;
            ImageView iconView;
            TextView textView;


            public TitleRewardViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
