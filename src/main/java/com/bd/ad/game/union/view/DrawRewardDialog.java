/*
 * Shows the prizes won in a draw as a horizontal row of icon-and-label tiles, in a dialog whose
 * close and confirm buttons both dismiss it. The constructor stores the context and prize list.
 * onCreate inflates the layout, wires the buttons and gives the list a horizontal layout manager.
 * It then adds the RewardSpacingDecoration shared with BaseTitleRewardDialog and attaches
 * DrawRewardAdapter over the same list. Each Prize.Item is read only when its row is bound.
 */
package com.bd.ad.game.union.view;

import android.app.Dialog;
import android.content.Context;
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
import com.bd.ad.game.union.model2.Prize;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * description:抽奖成功展示奖品
 */
public class DrawRewardDialog extends Dialog {
    private RecyclerView rewardList;
    private ImageView closeButton;
    private TextView confirmButton;

    // 抽奖后获得的奖励
    private List<Prize.Item> rewards;
    /**
     * Held apart from getContext() and used as the Glide request context when rows are bound.
     */
    private Context context;

    /**
     * rewards must not be null. The adapter keeps this same reference, so later changes to the
     * list show up on the next bind.
     */
    public DrawRewardDialog(Context context, List<Prize.Item> rewards) {
        super(context, R.style.U_Dy_Float_Login_Theme);
        this.context = context;
        this.rewards = rewards;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u_draw_reward_suc_layout);

        closeButton = findViewById(R.id.close_iv);
        confirmButton = findViewById(R.id.positive_tv);
        rewardList = findViewById(R.id.reward_list_rv);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rewardList.setLayoutManager(layoutManager);
        // The gap comes from a dimen resource converted to pixels, so it follows screen density;
        // the first tile still gets no left gap.
        BaseTitleRewardDialog.RewardSpacingDecoration spacingDecoration = new BaseTitleRewardDialog.RewardSpacingDecoration(getContext().getResources().getDimensionPixelSize(R.dimen.u_main_dimen_30_dp));
        rewardList.addItemDecoration(spacingDecoration);
        rewardList.setAdapter(new DrawRewardAdapter(rewards));
    }

    /**
     * Has a single view type; createHolder ignores viewType and always inflates the same item
     * layout.
     */
    class DrawRewardAdapter extends RecyclerView.Adapter<DrawRewardAdapter.DrawRewardViewHolder> {

        /**
         * Same list object as the dialog's rewards field, so the row count and contents follow
         * that list.
         */
        public List<Prize.Item> rewards;


        public DrawRewardAdapter(List<Prize.Item> datas) {
            rewards = datas;
        }


        @Override
        public DrawRewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(DrawRewardViewHolder holder, int position) {
            bindItem(holder, position);
        }


        public DrawRewardViewHolder createHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(getContext())
                    .inflate(R.layout.u_draw_reward_suc_dialog_item_layout, parent,
                            false);
            DrawRewardViewHolder viewHolder = new DrawRewardViewHolder(rootView);
            viewHolder.iconView = rootView.findViewById(R.id.icon_iv);
            viewHolder.msgView = rootView.findViewById(R.id.msg_tv);
            return viewHolder;
        }

        public void bindItem(DrawRewardViewHolder holder, int position) {
            Prize.Item reward = rewards.get(position);
            // The label is the name, a space, "x" and the count: a prize named Gem with count 3
            // reads "Gem x3". A null name prints as "null".
            holder.msgView.setText(reward.name + " x" + reward.count);
            // An empty icon URL means no Glide request, so a recycled row keeps the image from its
            // previous bind.
            if (!TextUtils.isEmpty(reward.icon)) {
                Glide.with(context)
                        .load(reward.icon)
                        .placeholder(R.drawable.u_reward_default_icon_83x83)
                        .apply(new RequestOptions())
                        .into(holder.iconView);
            }

        }

        @Override
        public int getItemCount() {
            return rewards.size();
        }

        class DrawRewardViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView msgView;


            public DrawRewardViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
