/*
 * Shows the comments for one level and posts new comments or replies to it. fetchItems loads pages
 * synchronously, while postComment sends JSON asynchronously and, when the server returns code 0,
 * inserts a local copy at the top of the list. Tapping a comment stores it in replyTo; postComment
 * then prefixes the mention and sets toUserId, and bindLevel clears replyTo when the level
 * changes. Posting needs one of the got_fb_info or got_gp_info flags; otherwise the listener is
 * handed the level. EventBus LayoutMarginEvent messages move the keyboard panel's bottom margin.
 */
package app.comment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseFeedAdapter;
import app.adapter.CommentAdapter;
import app.adapter.FeedItem;

import api.ApiClient;

import bean.CommentBean;
import bean.CommentListResponse;
import bean.CommentPostResult;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.util.Utility;

import de.greenrobot.event.EventBus;

import event.LayoutMarginEvent;

import app.cash.helpers.PrefsHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentFragment extends BaseRecyclerFragment<FeedItem, BaseViewHolder> {

    View postButton;
    EditText commentInput;
    private TextView summaryView;
    private String level = "";
    private CommentAdapter commentAdapter;
    View keyboardView;
    /**
     * The comment being replied to; null means the next post is a top-level comment.
     */
    private CommentBean replyTo;
    private Call commentCall;
    private Call<CommentPostResult> postCall;
    /**
     * Captured once in onCreate and used by the network callbacks and the layout manager.
     */
    private Context context;
    private int displayLevel;
    private CommentListener commentListener;
    /**
     * Shared by both post buttons. Without either stored flag it calls commentListener, so
     * setListener must have been called before any click.
     */
    View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean fb_got = PrefsHelper.getBoolean2(getContext(), "got_fb_info", false);
            boolean gp_got = PrefsHelper.getBoolean2(getContext(), "got_gp_info", false);
            if (fb_got || gp_got) {
                postComment();
            } else {
                commentListener.onLevelSelected(level);
            }
        }
    };
    TextView bottomEditText;
    View bottomPostText;

    @Override
    public void clearList() {
        super.clearList();
    }

    /**
     * Returns true only when it had to hide the panel, so callers can tell whether anything was
     * closed; returns false when the panel is already GONE.
     */
    public boolean hideKeyboardPanel() {
        if (keyboardView.getVisibility() != View.GONE) {
            keyboardView.setVisibility(View.GONE);
            commentInput.clearFocus();
            Utility.hideSoftKey(getActivity());
            return true;
        }
        if (keyboardView.getVisibility() != View.GONE){
            keyboardView.setVisibility(View.GONE);
            commentInput.clearFocus();
            Utility.hideSoftKey(getActivity());
            return true;
        }

        return false;
    }


    public void postComment() {
        String content = commentInput.getText().toString().trim();
        final Long toUserId;
        if (replyTo != null) {
            toUserId = replyTo.getUserId();
            // a reply carries the mentioned user's name in front of the text
            content = "#@" + replyTo.getUserName() + "|&|" + content;
        } else {
            toUserId = null;
        }
        final String comment = content;
        // The inputs are cleared before sending, while the text survives in comment for the local
        // copy.
        commentInput.setText(null);
        commentInput.clearFocus();
        bottomEditText.setText(null);
        bottomEditText.clearFocus();
        Utility.hideSoftKey(getActivity());

        if (keyboardView.getVisibility() != View.GONE) {
            keyboardView.setVisibility(View.GONE);
        }
        // Falls back to 0 when no user id has been stored.
        final int userId = PrefsHelper.getInt2(context, "user_id", 0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("objectId", level);
            jsonObject.put("content", content);
            // For a top-level post toUserId is null, and org.json's put removes the key, so the
            // JSON carries no toUserId.
            jsonObject.put("toUserId", toUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON string is sent with a text/plain media type rather than as form fields.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), jsonObject.toString());
        postCall = ApiClient.getApi().postComment(requestBody);
        postCall.enqueue(new Callback<CommentPostResult>() {

            @Override
            public void onFailure(Call<CommentPostResult> call, Throwable t) {
                Toast.makeText(context, context.getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<CommentPostResult> call, Response<CommentPostResult> response) {
                // Success requires an HTTP 2xx response, a body, and a body code of 0; anything
                // else shows the failure toast.
                if (response == null || !response.isSuccessful() || response.body() == null || response.body().getCode() != 0) {
                    Toast.makeText(context, context.getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
                    if (commentAdapter != null) {
                        CommentBean data = new CommentBean();
                        data.setContent(comment);
                        // The local copy gets the placeholder id -1 and the current time in
                        // seconds.
                        data.setId(-1L);
                        // Uses gp_user_name when it is non-empty, and otherwise fb_user_name.
                        String gp_name = PrefsHelper.getString2(context, "gp_user_name");
                        if (!TextUtils.isEmpty(gp_name)) {
                            data.setUserName(gp_name);
                        } else {
                            data.setUserName(PrefsHelper.getString2(context, "fb_user_name"));
                        }
                        data.setToUserId(toUserId);
                        data.setUserId(userId);
                        data.setTime(System.currentTimeMillis() / 1000);
                        // The new item is inserted at position 0 and the list scrolls there so it
                        // is visible.
                        commentAdapter.addData(0, CommentBean.toFeedItem(data));
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
        });
    }


    /**
     * Clears replyTo so a reply target from the previous level is not carried over. summaryView
     * must already exist, which means getHeaderView has run.
     */
    public void bindLevel(String level, int displayLevel, String title, String des, boolean isPrize, int likeCount, int buddyClick) {
        // 赋值到view
        this.level = level;
        this.displayLevel = displayLevel;
        replyTo = null;
        summaryView.setText(getString(R.string.comment_head_summary, displayLevel));
        refresh(false);
    }

    public void setListener(CommentListener listener) {
        this.commentListener = listener;
    }

    public interface CommentListener {
        void onLevelSelected(String level);
    }

    @Override
    protected View getHeaderView() {
        // Inflated with no parent; the summary view is kept so bindLevel can update its text
        // later.
        View headerLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_comment_header, null);
        summaryView = headerLayout.findViewById(R.id.summary);
        summaryView.setText(getString(R.string.comment_head_summary, displayLevel));
        return headerLayout;
    }

    @Override
    protected void bindViews(View parent) {
        super.bindViews(parent);
        keyboardView = parent.findViewById(R.id.view_keyboard);
        postButton = parent.findViewById(R.id.tv_post_comment);
        commentInput = parent.findViewById(R.id.edit_comment);
        bottomEditText = parent.findViewById(R.id.bottom_edit_text);
        bottomPostText = parent.findViewById(R.id.bottom_post_text);
        // Tapping the mask hides the keyboard and the panel but keeps the typed text.
        View maskView = parent.findViewById(R.id.btn_mask_edit);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentInput.clearFocus();
                Utility.hideSoftKey(getActivity());
                if (keyboardView.getVisibility() != View.GONE) {
                    keyboardView.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the holder opens the panel and focuses the input for a top-level comment; it
        // leaves replyTo unchanged.
        View commentHolder =parent.findViewById(R.id.btn_comment_holder);
        commentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardView.getVisibility() != View.VISIBLE) {
                    keyboardView.setVisibility(View.VISIBLE);
                }
                commentInput.requestFocus();
                Utility.showSoftKey(context,commentInput);
            }
        });
        postButton.setOnClickListener(postClickListener);
        bottomPostText.setOnClickListener(postClickListener);
    }

    @Override
    protected List<FeedItem> fetchItems(boolean clear) {
        // A blocking call paged by currentPage, so it must run off the main thread; failures
        // return null.
        commentCall = ApiClient.getApi().getComments(level, currentPage);
        try {
            Response<CommentListResponse> response = commentCall.execute();
            if (response != null && response.isSuccessful()) {
                CommentListResponse result = response.body();
                if (result != null) {
                    return result.getItems();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    @Override
    protected BaseFeedAdapter<FeedItem,BaseViewHolder> createAdapter() {
        commentAdapter = new CommentAdapter(context, "");
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter,View view, int position) {
                // Positions past the data are ignored, and only CommentBean entities become reply
                // targets, with the hint shown as "@name:".
                if (position < commentAdapter.getData().size()) {
                    FeedItem feedItem = commentAdapter.getData().get(position);
                    if (feedItem != null && feedItem.getEntity() != null && feedItem.getEntity()  instanceof  CommentBean) {
                        CommentBean commentBean = (CommentBean) feedItem.getEntity() ;
                        replyTo = commentBean;
                        if (keyboardView.getVisibility() != View.VISIBLE) {
                            keyboardView.setVisibility(View.VISIBLE);
                        }
                        commentInput.requestFocus();
                        commentInput.setHint("@"+replyTo.getUserName()+":");
                        Utility.showSoftKey(getActivity(), commentInput);
                    }
                }
            }
        });
        return commentAdapter;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_comment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistering in onDestroy. EventBus delivers
        // LayoutMarginEvent to onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        if (args != null) {
            level = args.getString("level");
            displayLevel = args.getInt("displayLevel");
        }
        context = getContext();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancels any pending list or post request as the fragment is destroyed.
        if (commentCall != null) {
            commentCall.cancel();
        }
        if (postCall != null) {
            postCall.cancel();
        }
        super.onDestroy();
    }

    public void onEventMainThread(LayoutMarginEvent event) {
        if (event == null) {
            return;
        }
        // Assumes the keyboard panel sits in a RelativeLayout; any other parent would make this
        // cast throw.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
        params.bottomMargin = event.bottomMargin;
        keyboardView.setLayoutParams(params);
    }

    @Override
    protected void setupList() {
        // Both post buttons are enabled only when the trimmed text is non-empty; for example, "
        // " leaves them disabled. The text is also mirrored into bottomEditText.
        postButton.setEnabled(false);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                postButton.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim()));
                bottomPostText.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim()));
                bottomEditText.setText(s.toString());
            }
        });

        // The watcher is installed before the base list setup, and it depends on bindViews having
        // assigned these views.
        super.setupList();
    }


}
