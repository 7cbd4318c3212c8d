/*
 * Binds one feed item type (1) to a row showing a video preview, the uploader's icon and name, a
 * view count, up to three rating stars, and like and unlike counters. convert sends type 1 holders
 * to bindAnswer. bindAnswer reads the VideoItem from the FeedItem, fills the views and attaches
 * click listeners. A row tap plays the video and reports behaviour code 3. The like and unlike
 * buttons report codes 1 and 2, change the shared VideoItem's count and state, and update their
 * counter text in place without a rebind.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.analytics.AnalyticsHelper;
import com.belbera.sim.game.cash.util.Utility;

import bean.VideoItem;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import report.BehaviorReporter;

/**
 * Answer Adapter
 */

public class AnswerAdapter extends BaseFeedAdapter<FeedItem, BaseViewHolder> {

    public AnswerAdapter(Context context, String className) {
        super(context, className);
    }

    @Override
    protected void initItemTypes() {
        // defaultSpan is already set here because the base constructor creates it before calling
        // initItemTypes.
        addSpanType(1, R.layout.item_answer, defaultSpan);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedItem item) {
        // Holders of any other view type are left untouched.
        switch (helper.getItemViewType()) {
            case 1:
                bindAnswer(helper, item);
                break;
            default:
                break;
        }
    }

    private void bindAnswer(BaseViewHolder helper, FeedItem<VideoItem> item) {
        final VideoItem video = item.getEntity();
        // Items without an entity return early, so a recycled holder keeps whatever the previous
        // item showed.
        if (null == video) {
            return;
        }

        View rootView = helper.getView(R.id.root_view);
        View viewContainer = helper.getView(R.id.view_container);
        View starContainer = helper.getView(R.id.star_container);
        ImageView star1 = helper.getView(R.id.star1);
        ImageView star2 = helper.getView(R.id.star2);
        ImageView star3 = helper.getView(R.id.star3);
        ImageView videoPreview = helper.getView(R.id.video_preview);
        ImageView userIcon = helper.getView(R.id.user_icon);
        TextView userName = helper.getView(R.id.user_name);
        TextView viewNum = helper.getView(R.id.view_num);
        View likeBtn = helper.getView(R.id.like_btn);
        View unlikeBtn = helper.getView(R.id.unlike_btn);
        TextView likeCount = helper.getView(R.id.like_count);
        TextView unlikeCount = helper.getView(R.id.unlike_count);

        // A count of zero or less hides the whole view-count container instead of showing "0".
        if (video.getViewCount() > 0) {
            viewNum.setText(Utility.formatViews(String.valueOf(video.getViewCount())));
            viewContainer.setVisibility(View.VISIBLE);
        } else {
            viewContainer.setVisibility(View.GONE);
        }

        int rating = video.getRating();
        // Each star is filled when rating exceeds its index. For example, rating 2 fills star1 and
        // star2 and leaves star3 empty; any rating above 3 fills all three. A rating of 0 or less
        // hides the star row.
        if (rating > 0) {
            starContainer.setVisibility(View.VISIBLE);
            star1.setImageResource(rating > 0
                    ? R.drawable.ratingbar_full_filled
                    : R.drawable.ratingbar_full_empty);
            star2.setImageResource(rating > 1
                    ? R.drawable.ratingbar_full_filled
                    : R.drawable.ratingbar_full_empty);
            star3.setImageResource(rating > 2
                    ? R.drawable.ratingbar_full_filled
                    : R.drawable.ratingbar_full_empty);
        } else {
            starContainer.setVisibility(View.GONE);
        }

        // The like button's highlight is set on every bind, from selectedState, because holders
        // are reused across items.
        likeBtn.setSelected(video.selectedState == 1);
        Glide.with(context)
                .load(video.getUserIcon())
                .placeholder(R.drawable.ic_leftbar_head_default)
                .into(userIcon);

        Glide.with(context)
                .load(video.getPreviewUrl())
                .into(videoPreview);

        userName.setText(video.getUserName());
        likeCount.setText(String.valueOf(video.getLikeCount()));
        unlikeCount.setText(String.valueOf(video.getUnlikeCount()));

        // Each bind replaces all three listeners, so a recycled holder acts only on its current
        // item. A row tap plays videoUrl, then reports the id with behaviour code 3 and sends a
        // clickVideo analytics event.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.playVideo(context, video.videoUrl);
                BehaviorReporter.report(String.valueOf(video.getId()), 3);
                AnalyticsHelper.sendEvents("act_behavior", "clickVideo", String.valueOf(video.getId()));
            }
        });

        likeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A like is ignored once this VideoItem has either its like or its unlike state at
                // 1, so only one vote is taken per item instance. An accepted like adds one to the
                // count, sets the like state to 1, highlights the button and refreshes its
                // counter.
                if (video.getLikeState() != 1 && video.getUnlikeState() != 1) {
                    BehaviorReporter.report(String.valueOf(video.getId()), 1);
                    AnalyticsHelper.sendEvents("act_behavior", "likeVideo", String.valueOf(video.getId()));
                    video.setLikeCount(video.getLikeCount() + 1);
                    video.setLikeState(1);
                    likeBtn.setSelected(true);
                    likeCount.setText(String.valueOf(video.getLikeCount()));
                }
            }
        });

        unlikeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This mirrors the like guard, so liking blocks unliking and the reverse. The
                // unlike button is not marked selected; only its counter changes.
                if (video.getUnlikeState() != 1 && video.getLikeState() != 1) {
                    BehaviorReporter.report(String.valueOf(video.getId()), 2);
                    AnalyticsHelper.sendEvents("act_behavior", "unlikeVideo", String.valueOf(video.getId()));
                    video.setUnlikeCount(video.getUnlikeCount() + 1);
                    video.setUnlikeState(1);
                    unlikeCount.setText(String.valueOf(video.getUnlikeCount()));
                }
            }
        });
    }
}
