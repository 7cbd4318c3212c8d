/*
 * Shows a two-column grid of answer feed items for one level, loading each page synchronously from
 * the answer API in fetchItems. The level and media paths come from the fragment arguments in
 * onCreate, or later from setContent, which stores them and reloads the list with refresh(false).
 * Each item chooses how many of the two columns it fills through the adapter's span lookup. The
 * latest request is kept in call so that onDestroy can cancel it.
 */
package app.comment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AnswerAdapter;
import app.adapter.BaseFeedAdapter;
import app.adapter.FeedItem;

import api.AnswerApi;
import api.ApiClient;

import bean.AnswerListResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AnswerListFragment extends BaseRecyclerFragment<FeedItem, BaseViewHolder> {

    private String level = "";
    private CommentHost commentFragment;
    private Boolean isShare = false;
    private String imgPath = "";
    /**
     * Holds only the most recent page request; each fetch overwrites it, so onDestroy can cancel
     * only the last one.
     */
    private Call call;
    private AnswerAdapter answerAdapter;
    private String videoPath = "";
    private boolean success;
    public interface CommentHost {
    }

    @Override
    public void clearList() {
        super.clearList();
    }

    public void setContent(String level, String videoPath, String imgPath, boolean isShare, int isSuccess, int isShareSuccess) {
        this.level = level;
        this.videoPath = videoPath;
        this.imgPath = imgPath;
        // An isSuccess of 1 maps to true, and any other value maps to false.
        this.success = isSuccess == 1 ? true:false;
        if (isShare != this.isShare) {
            this.isShare = isShare;
        }
        // Here getHeaderView returns null, so the adapter's header is left as it was.
        View headerView = getHeaderView();
        if (headerView != null) {
            adapter.setHeaderView(headerView);
        }
        // Reloads with the new level so the grid no longer shows answers from the previous one.
        refresh(false);

    }


    public void setCommentFragment(CommentHost commentFragment) {
        this.commentFragment = commentFragment;
    }


    @Override
    protected List<FeedItem> fetchItems(boolean clear) {
        AnswerApi answerApi = ApiClient.getApi();
        // This is a blocking request, so the caller must run it off the main thread. A null level,
        // for example when the arguments lack "level", is sent as the text "null".
        call = answerApi.getAnswers(String.valueOf(level),currentPage);
        try {
            // A thrown exception, a non-2xx response or an empty body all end in a null return.
            Response<AnswerListResponse> response = call.execute();
            if (response != null && response.isSuccessful()) {
                AnswerListResponse result = response.body();
                if (result != null) {
                    return result.getItems();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 2);
    }


    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return super.getLayoutResId();
    }

    @Override
    protected BaseFeedAdapter<FeedItem,BaseViewHolder> createAdapter() {
        answerAdapter = new AnswerAdapter(getContext(), "AnswerList");
        // Rows inside the data use the item's own span size, so an item with span 2 fills a whole
        // row of the two-column grid. Positions past the data, such as extra rows the adapter
        // adds, get one column.
        answerAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager manager, int position) {
                if (position < answerAdapter.getData().size()) {
                    return answerAdapter.getData().get(position).getSpanSize();
                } else {
                    return 1;
                }
            }
        });
        return answerAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys give null strings and false, which replace the field defaults.
        Bundle args = getArguments();
        if (args != null) {
            level = args.getString("level");
            videoPath = args.getString("videoPath");
            imgPath = args.getString("imgPath");
            videoPath = args.getString("videoPath");
            isShare = args.getBoolean("isShare");
            success = args.getBoolean("isSuccess");
        }
    }

    @Override
    public void onDestroy() {
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void setupList() {
        super.setupList();
        // This needs answerAdapter to have been created by createAdapter before this line runs.
        recyclerView.addItemDecoration(answerAdapter.getSpanSizeLookup());
    }

}
