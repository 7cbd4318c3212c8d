package app.comment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.BaseFeedAdapter;
import app.adapter.BaseItem;

import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.util.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for fragments that display a list of data with optional pull-to-refresh.
 * It uses a RecyclerView to display the data and optionally supports a loading state.
 * Subclasses must implement methods to fetch data and provide adapters.
 *
 * @param <T> The type of the data items, extending BaseItem.
 * @param <K> The type of the ViewHolder for the data items, extending BaseViewHolder.
 */
public abstract class BaseRecyclerFragment<T extends BaseItem, K extends BaseViewHolder> extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    // UI Components
    protected BaseFeedAdapter<T, K> adapter;
    protected View loadingView; // Initial loading view
    protected RecyclerView loadingRecycler; // RecyclerView shown while loading
    protected View progressView; // Simple progress bar fallback
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected View emptyView; // Shown when list is empty
    private TextView emptyTitle;
    private TextView emptyRetryButton;

    // Background Loading
    private LoadTask loadTask;

    // Paging State
    protected int currentPage;
    protected int pageLoadCount; // Decremented on each single-page refresh
    protected long maxPage;

    /**
     * Hides the retry button in the empty view.
     *
     * @param isNetworkAvailable Flag indicating if the network is available (unused).
     */
    private void hideRetryButton(boolean isNetworkAvailable) {
        if (emptyRetryButton != null) {
            // INVISIBLE, not GONE, so the button keeps its space in the empty layout.
            emptyRetryButton.setVisibility(View.INVISIBLE); // Hide the retry button
        }
    }

    /**
     * Decrements the page load count. Used when refreshing a single-page display.
     */
    protected void decrementPageLoadCount() {
        pageLoadCount--;
    }

    /**
     * Clears the current data from the adapter and shows the loading view.
     */
    protected void clearList() {
        showLoading();
        // Needs setupList to have run first, because adapter is null before that and again after
        // onDestroy.
        adapter.setNewData(new ArrayList<>()); // Set an empty list
    }

    /**
     * Called when the user performs the pull-to-refresh action.
     */
    @Override
    public void onRefresh() {
        // A non-null tag makes the load-more listener return early. Only the end of a refresh in
        // onPostExecute clears it.
        refreshLayout.setTag("onRefresh"); // Mark that a refresh is in progress
        // Single-page lists keep currentPage. onPostExecute then puts new items at the top once
        // the first page is loaded.
        if (isSinglePage()) {
            // Keep the current page and load again
            loadData(true);
        } else {
            // Reset paging and reload from page 1
            adapter.setLoadMoreEnabled(hasMore());
            // loadMoreEnd is called only when load-more has just been enabled.
            if (hasMore()) {
                adapter.loadMoreEnd();
            }
            // Must run before loadData so fetchItems sees page 1. A refresh that returns data then
            // moves currentPage to 2.
            resetPageIndex(); // Reset to page 1
            loadData(true);
        }
    }

    /**
     * Creates and configures the empty view to be shown when the list has no data.
     *
     * @return The configured empty view.
     */
    protected View createEmptyView() {
        // Inflated without a parent, so the layout params of the root element are not applied.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty, null, false);
        emptyTitle = emptyView.findViewById(R.id.empty_title);
        emptyRetryButton = emptyView.findViewById(R.id.empty_retry_btn);
        hideRetryButton(true); // Initially hide the retry button

        emptyRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onRefresh with the spinner shown, so a retry resets paging the same
                // way a pull does.
                refresh(true); // Trigger a refresh with visible indicator when retry is clicked
            }
        });
        return emptyView;
    }

    /**
     * Binds the XML views to the member variables.
     *
     * @param view The root view of the fragment's layout.
     */
    protected void bindViews(View view) {
        loadingView = view.findViewById(R.id.loading_view);
        loadingRecycler = view.findViewById(R.id.recycler_loading);
        progressView = view.findViewById(R.id.progress_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);

        ProgressBar progressBar = view.findViewById(R.id.progress_loading);
        // Set color filter for the indeterminate drawable of the progress bar
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.theme_color_accent), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Hides the initial loading view.
     */
    protected void hideLoading() {
        // Requires bindViews to have run and the layout to contain loading_view.
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the current page index to 1.
     */
    protected void resetPageIndex() {
        currentPage = 1;
    }

    /**
     * Resets the page load count to 1.
     */
    protected void resetPageLoadCount() {
        pageLoadCount = 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated comes after onCreateView, so bindViews has already set every view
        // field that setupList uses.
        setupList(); // Set up the RecyclerView and adapter
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        bindViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancel any ongoing background task
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Clear adapter reference
        if (adapter != null) {
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        getUserVisibleHint();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getUserVisibleHint();
    }

    /**
     * Configures the RecyclerView, adapter, and related components.
     */
    protected void setupList() {
        // Paging starts at page 1 before the first load, so the first load that returns data moves
        // currentPage to 2.
        resetPageIndex();
        resetPageLoadCount();
        refreshLayout.setEnabled(true);

        loadingRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setLayoutManager(createLayoutManager()); // Set the layout manager provided by the subclass

        // Returns null by default. That choice shows the plain progress bar instead of a loading
        // list, as the branch further down shows.
        BaseFeedAdapter<T, K> currAdapter = getCustomAdapter(); // Adapter for the loading RecyclerView

        adapter = this.createAdapter(); // Create the adapter instance

        // Disable load more for the loading adapter if it exists
        if (currAdapter != null) {
            currAdapter.setLoadMoreEnabled(false);
        }

        // Determine loading state for the new adapter
        adapter.setLoadMoreEnabled(hasMore());

        // Add header to the loading adapter if it exists
        if (currAdapter != null) {
            View headerView = getHeaderView();
            if (headerView != null) {
                currAdapter.addHeaderView(headerView);
            }
        }

        View headerView = getHeaderView();

        // Add header to the new adapter
        if (headerView != null) {
            adapter.addHeaderView(headerView);
        }

        // Create and set the empty view
        emptyView = createEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE); // Initially hidden
            adapter.setEmptyView(emptyView);
        }
        adapter.setUseEmpty(true); // Enable the empty view feature

        // Configure the loading RecyclerView based on whether a loading adapter exists
        if (currAdapter != null) {
            loadingRecycler.addItemDecoration(currAdapter.getSpanSizeLookup());
            loadingRecycler.setAdapter(currAdapter);
            loadingRecycler.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        } else {
            // If no loading adapter, show the simple progress bar
            loadingRecycler.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }

        recyclerView.addItemDecoration(adapter.getSpanSizeLookup()); // Add the adapter's item decoration
        recyclerView.setAdapter(adapter); // Set the new adapter

        refreshLayout.setOnRefreshListener(this); // Set up the pull-to-refresh listener

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Prevent load more if a refresh is in progress
                if (refreshLayout.getTag() != null) {
                    // The tag is set from the start of onRefresh until that refresh's
                    // onPostExecute, so load-more is skipped while a refresh is pending.
                    return;
                }
                loadData(false); // Load more data (not a refresh)
            }
        }, recyclerView); // Attach the load more listener to the main recycler view

        // Show or hide the initial loading indicator based on subclass flag
        if (shouldShowLoading()) {
            showLoading();
        } else {
            hideLoading();
        }

        // Trigger initial data load if auto-load is enabled
        if (shouldAutoLoad()) {
            // With false, onRefresh runs but the pull spinner is not shown. The loading view stays
            // as set just above.
            refresh(false); // Load data without showing the pull-to-refresh spinner initially
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isResumed();
    }

    /**
     * Initiates a background task to load data.
     * Cancels any existing loading task before starting a new one.
     *
     * @param isRefresh True if this is a refresh request, false if it's a load-more request.
     */
    public void loadData(boolean isRefresh) {
        // Cancel previous task if it exists
        if (loadTask != null) {
            // Only one task exists at a time. A refresh started while a load-more is running
            // cancels the load-more.
            loadTask.cancel(true);
            loadTask = null;
        }

        // The LoadTask constructor hides the empty view at once, on the calling thread, before any
        // fetch starts.
        loadTask = new LoadTask(isRefresh); // Create a new load task
        loadTask.execute(); // Execute the task
    }

    /**
     * Shows the initial loading view.
     */
    protected void showLoading() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Triggers the pull-to-refresh action programmatically.
     *
     * @param isLoading If true, shows the refresh spinner. If false, just triggers the onRefresh logic.
     */
    protected void refresh(boolean isLoading) {
        if (isLoading) {
            refreshLayout.setRefreshing(true); // Show the refresh spinner
        }
        onRefresh(); // Execute the onRefresh logic
    }

    /**
     * Increments the current page index.
     */
    protected void incrementCurrentPage() {
        currentPage++;
    }

    /**
     * @return The header view to be added to the adapter, or null if none.
     */
    protected View getHeaderView() {
        return null;
    }

    /**
     * @return Whether to show the initial loading indicator.
     */
    protected boolean shouldShowLoading() {
        return true;
    }

    /**
     * @return The footer view to be added to the adapter, or null if none.
     */
    protected View getFooterView() {
        return null;
    }

    /**
     * Abstract method to fetch data. Subclasses must implement this to provide data.
     *
     * @param isRefresh True if this is a refresh request, false if it's a load-more request.
     * @return A list of data items.
     */
    protected abstract List<T> fetchItems(boolean isRefresh);

    /**
     * Called when loading has finished, before the adapter is updated.
     *
     * @param isRefresh True if this was a refresh request.
     */
    protected void onLoadFinished(boolean isRefresh) {
    }

    /**
     * Called after new data has been added to the adapter.
     *
     * @param isRefresh True if this was a refresh request.
     * @param items     The newly loaded data items.
     */
    protected void onDataLoaded(boolean isRefresh, List<T> items) {
    }

    /**
     * @return The layout resource ID for the fragment's main view.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_base_recycler_view;
    }

    /**
     * @return An adapter for the loading RecyclerView, or null to show a plain progress bar instead.
     */
    protected BaseFeedAdapter<T, K> getCustomAdapter() {
        return null;
    }

    /**
     * @return True if the list should automatically load data on creation, false otherwise.
     */
    protected boolean shouldAutoLoad() {
        return true;
    }

    /**
     * @return True if there are more items to load (for paginated lists).
     */
    protected boolean hasMore() {
        return true;
    }

    /**
     * @return True if a refresh keeps the current page and inserts new items at the top of the list,
     * false if a refresh resets paging and replaces the data.
     */
    protected boolean isSinglePage() {
        return false;
    }

    /**
     * @return A LayoutManager instance for the RecyclerView.
     */
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * @return An instance of the BaseFeedAdapter for this fragment.
     */
    protected abstract BaseFeedAdapter<T, K> createAdapter();

    /**
     * A background task that loads the list data.
     */
    private class LoadTask extends AsyncTask<Void, Void, List<T>> {
        private boolean isNetworkConnected;
        private long startTime;
        private boolean isRefresh;

        /**
         * Constructor for the load task.
         *
         * @param isRefresh True if this is a refresh request, false if it's a load-more request.
         */
        public LoadTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // The one-second minimum in doInBackground is measured from this time.
            startTime = System.currentTimeMillis();
        }

        @Override
        protected List<T> doInBackground(Void... args) {
            // Capture network state before fetching
            isNetworkConnected = Utility.isNetworkConnected(getContext());

            // Call the subclass's implementation to fetch the data
            List<T> result = fetchItems(isRefresh);

            // Keep the loading state visible for at least one second
            long delta = System.currentTimeMillis() - startTime;
            // Example: a fetch that takes 300 ms sleeps another 700 ms, and one that takes 1500 ms
            // does not sleep. An interrupt during the sleep is only logged, and the result is
            // still returned.
            long minDisplayDuration = 1000; // Minimum duration in milliseconds
            if (delta < minDisplayDuration) {
                try {
                    Thread.sleep(minDisplayDuration - delta);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Re-check network state after the fetch and delay
            if (isNetworkConnected) {
                // The flag stays true only if the network was connected both before the fetch and
                // after the delay.
                isNetworkConnected = Utility.isNetworkConnected(getContext());
            }
            return result;
        }

        @Override
        protected void onPostExecute(final List<T> result) {
            // Runs before the detach check, so the list is made visible even when nothing else in
            // the UI gets updated.
            recyclerView.setVisibility(View.VISIBLE);
            if (getContext() == null) {
                // Fragment is detached, cannot update UI
                return;
            }

            onLoadFinished(isRefresh);

            // A null result and an empty result take the same path.
            if (result == null || result.size() == 0) {
                // Handling when the result list is empty
                if (isRefresh) {
                    // A single-page refresh that returns nothing keeps the current items and
                    // leaves the empty view hidden.
                    if (!isSinglePage()) {
                        adapter.setNewData(null); // Clear existing data
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                            hideRetryButton(isNetworkConnected); // Hide the retry button
                        }
                        adapter.setLoadMoreEnabled(false); // Disable load more on empty refresh
                    }
                } else if (hasMore()) {
                    // If loading more but no results, end loading more until the next refresh;
                    // beyond the known max page with no data, show the footer too.
                    if (currentPage > maxPage && adapter.getDataSize() == 0) {
                        View footerView = getFooterView();
                        if (footerView != null) adapter.addFooterView(footerView);
                    }
                    adapter.loadMoreComplete();
                    adapter.setLoadMoreEnabled(false);
                }
            } else {
                // Handling when the result list has data
                if (isRefresh) {
                    if (isSinglePage()) {
                        // currentPage is 1 only until the first load that returns data. After
                        // that, single-page refreshes put items at the top instead of replacing
                        // the list.
                        if (currentPage == 1) {
                            // On the first page, set the new data
                            adapter.setNewData(result);
                            adapter.setLoadMoreEnabled(true); // Allow loading more pages
                            incrementCurrentPage(); // Move to page 2 for the next load more
                        } else {
                            // Otherwise insert the data at the beginning of the list
                            adapter.addData(0, result);
                        }
                        // Lowered on every single-page refresh that returns data, including the
                        // first one, with no lower bound.
                        decrementPageLoadCount();
                    } else {
                        // For paginated lists, a refresh resets and loads page 1
                        adapter.setNewData(result);
                        adapter.setLoadMoreEnabled(true); // Allow loading more pages
                        incrementCurrentPage(); // Move to page 2 for the next load more
                    }

                } else {
                    // For a load-more request, append data to the adapter
                    adapter.addData(result);
                    // The page advances only when a load-more returns data. An empty one leaves
                    // currentPage as it is and ends loading more.
                    incrementCurrentPage(); // Move to the next page
                }

                onDataLoaded(isRefresh, result); // Notify subclass about the loaded data

                // Check if there are more items to load
                if (!hasMore()) {
                    // If hasMore() is false, end the load more sequence
                    if (adapter.getDataSize() == 0) {
                        View footerView = getFooterView();
                        if (footerView != null) adapter.addFooterView(footerView);
                    }
                    // When hasMore() is false, paging ends after this batch even if it was full.
                    adapter.loadMoreComplete();
                    adapter.setLoadMoreEnabled(false); // Disable further load more requests
                }
            }

            // After processing data (or lack thereof), handle loading indicators and state
            if (isRefresh) {
                // Clearing the tag lets load-more run again. This happens only for refresh
                // results, whether or not they held data.
                refreshLayout.setRefreshing(false); // Stop the refresh spinner
                refreshLayout.setTag(null); // Remove the refresh tag
                hideLoading(); // Ensure initial loading is hidden
            } else {
                // For load-more, just complete the loading more state
                adapter.loadMoreComplete();
            }
        }
    }
}
