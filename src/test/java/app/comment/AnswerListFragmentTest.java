/*
 * Robolectric tests of the answer list, on OverlayHarness's activity and fake server. Two answers
 * for level 12 sit side by side in a two-column grid, each showing its own views and stars. A like
 * counts once, and a video takes only one vote. Tapping a row opens its video and sends a play
 * report.
 */
package app.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.belbera.sim.game.cash.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AnswerListFragmentTest extends OverlayHarness {
    private View first;
    private View second;

    /**
     * Seeds Ann's answer with full stats and Bob's with zero counts, then waits until both are in
     * the adapter before taking the first two rows.
     */
    private void show() throws Exception {
        server.addAnswer("12", new JSONObject().put("id", 1).put("userName", "Ann").put("viewCount", 1500)
                .put("rating", 2).put("likeCount", 3).put("unlikeCount", 1).put("videoUrl", "http://127.0.0.1/1.mp4"));
        server.addAnswer("12", new JSONObject().put("id", 2).put("userName", "Bob").put("viewCount", 0).put("rating", 0));
        activity.showAnswers("12", "", "", false, 1, 0);
        idle();
        AnswerListFragment fragment = (AnswerListFragment) activity.getSupportFragmentManager().findFragmentByTag("answers");
        waitFor(() -> fragment.adapter.getData().size() == 2);
        assertEquals(2, ((GridLayoutManager) fragment.recyclerView.getLayoutManager()).getSpanCount());
        first = row(fragment.recyclerView, 0);
        second = row(fragment.recyclerView, 1);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static int filledStars(View cell) {
        int filled = 0;
        for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3}) {
            ImageView star = cell.findViewById(id);
            // A star counts as filled only when its drawable was created from the full rating
            // resource.
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ratingbar_full_filled) {
                filled++;
            }
        }
        return filled;
    }

    /**
     * Waits for at least count reports, then pauses so that a late extra report would show up and
     * fail the exact-count check.
     */
    private void waitForReports(int count) throws Exception {
        waitFor(() -> server.reports.size() >= count);
        Thread.sleep(200);
        idle();
        assertEquals(count, server.reports.size());
    }

    @Test
    public void showsALevelsAnswersAndTakesALike() throws Exception {
        show();
        // An equal top and a larger left put both cells in one row of the grid.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getLeft());
        assertEquals("Ann", text(first, R.id.user_name));
        // 1500 views are shown as 1.5K.
        assertEquals("1.5K", text(first, R.id.view_num));
        assertEquals(View.VISIBLE, first.findViewById(R.id.view_container).getVisibility());
        // Bob's zero views hide his views section.
        assertEquals(View.GONE, second.findViewById(R.id.view_container).getVisibility());
        assertEquals(2, filledStars(first));
        // A zero rating hides the stars entirely.
        assertEquals(View.GONE, second.findViewById(R.id.star_container).getVisibility());

        first.findViewById(R.id.like_btn).performClick();
        assertEquals("4", text(first, R.id.like_count));
        assertTrue(first.findViewById(R.id.like_btn).isSelected());
        // A second tap on like changes nothing: the count stays 4 and only one report follows.
        first.findViewById(R.id.like_btn).performClick();
        assertEquals("4", text(first, R.id.like_count));
        waitForReports(1);
        assertEquals("1", server.reports.get(0).getString("videoId"));
        // Action 1 is the like report; opening the video below sends action 3.
        assertEquals(1, server.reports.get(0).getInt("action"));

        first.findViewById(R.id.root_view).performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("http://127.0.0.1/1.mp4", played.getDataString());
        waitForReports(2);
        assertEquals(3, server.reports.get(1).getInt("action"));
    }

    @Test
    public void aVideoTakesOneVote() throws Exception {
        show();
        first.findViewById(R.id.like_btn).performClick();
        // After a like, the unlike tap is ignored, leaving the unlike count at its seeded 1.
        first.findViewById(R.id.unlike_btn).performClick();
        assertEquals("1", text(first, R.id.unlike_count));
        second.findViewById(R.id.unlike_btn).performClick();
        second.findViewById(R.id.unlike_btn).performClick();
        // Bob's repeated unlike counts once and blocks the later like, so each video sends exactly
        // one report.
        second.findViewById(R.id.like_btn).performClick();
        assertEquals("1", text(second, R.id.unlike_count));
        assertEquals("0", text(second, R.id.like_count));
        waitForReports(2);
        Set<String> votes = new HashSet<>();
        for (JSONObject report : server.reports) {
            votes.add(report.getString("videoId") + ":" + report.getInt("action"));
        }
        // Compared as a set because the two reports may arrive in either order.
        assertEquals(new HashSet<>(Arrays.asList("1:1", "2:2")), votes);
    }
}
