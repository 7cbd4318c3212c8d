/*
 * Robolectric tests of the comment screen and its CommentAdapter, on OverlayHarness's activity and
 * fake server. They cover loading and posting a level's comments, and a post answered after the
 * screen is gone. They also check how reply text is parsed and shown, that paging stops on an
 * empty page, and that an empty level shows the empty view. Posting must need non-blank text and a
 * sign-in, the input must follow the keyboard, and a tapped comment must get a reply.
 */
package app.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CommentAdapter;
import app.adapter.FeedItem;
import app.cash.helpers.PrefsHelper;
import bean.CommentBean;

import com.belbera.sim.game.cash.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest extends OverlayHarness {

    /**
     * Opens a level's comments with 7 as the header count, then waits for the loading view to go,
     * meaning the first page is in.
     */
    private CommentFragment show(String level) throws Exception {
        activity.showComments(level, 7, "title", "des", false, 0, 0);
        idle();
        CommentFragment fragment = (CommentFragment) activity.getSupportFragmentManager().findFragmentByTag("comments");
        waitFor(() -> fragment.loadingView.getVisibility() == View.GONE);
        return fragment;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Fetches page 1 straight from the server over HTTP and returns its first item, the newest
     * comment.
     */
    private JSONObject newestOnServer(String level) throws Exception {
        String page = new OkHttpClient().newCall(new Request.Builder()
                .url(server.url() + "comments?level=" + level + "&page=1").build()).execute().body().string();
        return new JSONObject(page).getJSONArray("items").getJSONObject(0);
    }

    @Test
    public void showsALevelsCommentsAndPostsOne() throws Exception {
        // the server answers newest first: Ann's comment, then Bob's reply to it
        server.addComment("12", "Bob", "#@Ann|&|hi");
        server.addComment("12", "Ann", "first");
        CommentFragment fragment = show("12");

        assertEquals(2, fragment.adapter.getData().size());
        // Row 0 is the header with the summary, so comments start at row 1.
        assertEquals(activity.getString(R.string.comment_head_summary, 7), text(row(fragment.recyclerView, 0), R.id.summary));
        assertEquals("Ann: first", text(row(fragment.recyclerView, 1), R.id.text_content));
        // The stored #@Ann|&|hi reply shows as @Ann, a space and its text.
        assertEquals("Bob: @Ann hi", text(row(fragment.recyclerView, 2), R.id.text_content));
        assertEquals(activity.getString(R.string.text_just_now), text(row(fragment.recyclerView, 2), R.id.text_time));

        // Marks the player as signed in, with id 5 and name Cat, so the post is sent instead of
        // asking for sign-in.
        PrefsHelper.putBoolean2(activity, "got_gp_info", true);
        PrefsHelper.putInt2(activity, "user_id", 5);
        PrefsHelper.putString2(activity, "gp_user_name", "Cat");
        fragment.commentInput.setText("hello");
        fragment.postButton.performClick();
        waitFor(() -> fragment.adapter.getData().size() == 3);

        assertEquals("hello", newestOnServer("12").getString("content"));
        assertEquals(activity.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        // The new comment is inserted at the top of the list, right under the header.
        assertEquals("Cat: hello", text(row(fragment.recyclerView, 1), R.id.text_content));
    }

    @Test
    public void leavingWhileAPostIsUnderwayStillTellsThePlayer() throws Exception {
        CommentFragment fragment = show("12");
        PrefsHelper.putBoolean2(activity, "got_gp_info", true);
        fragment.commentInput.setText("late");
        // Holding the server's monitor keeps its reply back until hideOverlay has removed the
        // screen; the toast must still appear afterwards.
        synchronized (server) { // the server can't answer until the screen is gone
            fragment.postButton.performClick();
            activity.hideOverlay();
        }
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void repliesAreParsedAndEveryPieceEscaped() {
        CommentAdapter adapter = new CommentAdapter(activity, "");
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        List<FeedItem> rows = new ArrayList<>();
        // Each pair is a user name and raw content: a #@name|&| reply, a reply with empty text,
        // and one without the leading #.
        for (String[] c : Arrays.asList(new String[]{"<Z&>", "#@<i>A</i>|&|x<b>y"}, new String[]{"Q", "#@x|&|"},
                new String[]{"R", "@x|&|y"})) {
            CommentBean bean = new CommentBean();
            bean.setUserName(c[0]);
            bean.setContent(c[1]);
            rows.add(CommentBean.toFeedItem(bean));
        }
        adapter.setNewData(rows);
        // Markup stays literal text, a reply becomes @name, a space and its text, and content
        // without the # is shown as it is.
        String[] expected = {"<Z&>: @<i>A</i> x<b>y", "Q: @x ", "R: @x|&|y"};
        for (int i = 0; i < expected.length; i++) {
            // Each item is bound into a fresh holder of view type 6, whose layout has
            // text_content.
            BaseViewHolder holder = adapter.createViewHolder(parent, 6);
            adapter.bindViewHolder(holder, i);
            assertEquals(expected[i], text(holder.itemView, R.id.text_content));
        }
    }

    @Test
    public void pagesOnAndAnEmptyRefreshShowsTheEmptyView() throws Exception {
        for (int i = 0; i < 25; i++) {
            server.addComment("12", "U" + i, "c" + i);
        }
        CommentFragment fragment = show("12");
        // 25 comments fill a first page of 20.
        assertEquals(20, fragment.adapter.getData().size());
        assertEquals(View.GONE, fragment.emptyView.getVisibility());

        fragment.recyclerView.scrollToPosition(fragment.adapter.getItemCount() - 1);
        waitFor(() -> fragment.adapter.getData().size() == 25);
        // Page 2 brings the last 5, and c0 ends the list because the server answers newest first.
        assertEquals("c0", ((CommentBean) fragment.adapter.getData().get(24).getEntity()).getContent());
        fragment.recyclerView.scrollToPosition(fragment.adapter.getItemCount() - 1);
        waitFor(() -> fragment.adapter.getLoadMoreViewCount() == 0); // page 3 is empty: paging ends

        // Switching to level 13, which has no comments, refreshes the same fragment to an empty
        // list.
        activity.showComments("13", 8, "", "", false, 0, 0);
        waitFor(() -> fragment.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(0, fragment.adapter.getData().size());
        assertEquals(BaseQuickAdapter.EMPTY_VIEW, fragment.adapter.getItemViewType(0));
        assertTrue(fragment.emptyView.isShown());
    }

    @Test
    public void postingNeedsTextAndASignInAndTheInputFollowsTheKeyboard() throws Exception {
        server.addComment("12", "Ann", "first");
        CommentFragment fragment = show("12");
        assertFalse(fragment.postButton.isEnabled());
        assertFalse(fragment.bottomPostText.isEnabled());
        // Whitespace-only text keeps both controls disabled; any non-space character enables them,
        // and the bottom input mirrors the text unchanged.
        fragment.commentInput.setText("   ");
        assertFalse(fragment.postButton.isEnabled() || fragment.bottomPostText.isEnabled());
        fragment.commentInput.setText(" a ");
        assertTrue(fragment.postButton.isEnabled() && fragment.bottomPostText.isEnabled());
        assertEquals(" a ", fragment.bottomEditText.getText().toString());

        // not signed in: the host starts sign-in, with the level, and nothing is sent
        fragment.postButton.performClick();
        // Without a listener, the activity starts sign-in with request code 9001.
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        String[] asked = new String[1];
        // Once a listener is set, the sign-in request goes to it with the level instead.
        fragment.setListener(level -> asked[0] = level);
        fragment.bottomPostText.performClick();
        assertEquals("12", asked[0]);
        // The pause and idle give any stray request time to reach the server before the check that
        // none was sent.
        Thread.sleep(200);
        idle();
        assertFalse(server.requests.contains("POST /comments"));

        // A keyboard height of 300 becomes the input panel's bottom margin.
        activity.onKeyboardHeightChanged(300, 1);
        idle();
        assertEquals(300, ((RelativeLayout.LayoutParams) fragment.keyboardView.getLayoutParams()).bottomMargin);

        // a tapped comment is replied to
        row(fragment.recyclerView, 1).performClick();
        assertEquals(View.VISIBLE, fragment.keyboardView.getVisibility());
        // A tapped comment puts @name: in the hint, and the sent text gets the #@name|&| prefix.
        assertEquals("@Ann:", fragment.commentInput.getHint().toString());
        // The got_fb_info flag alone also lets the post go out.
        PrefsHelper.putBoolean2(activity, "got_fb_info", true);
        fragment.commentInput.setText("yo");
        fragment.postButton.performClick();
        waitFor(() -> fragment.adapter.getData().size() == 2);
        assertEquals("#@Ann|&|yo", newestOnServer("12").getString("content"));
        // A successful post hides the input panel again.
        assertEquals(View.GONE, fragment.keyboardView.getVisibility());
    }
}
