/*
 * Registers a post layout (type 5) and a comment layout (type 6), both with the null emptySpan,
 * but binds only comments. bindComment splits an optional reply target out of the content. It
 * HTML-escapes the user name, the reply target and the text, inserts them into the
 * text_comment_content template, and renders the result with Html.fromHtml. The time is shown
 * formatted as "MM-dd".
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.util.Utility;

import bean.CommentBean;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Comment Adapter
 */
public class CommentAdapter extends BaseFeedAdapter<FeedItem, BaseViewHolder> {

  public CommentAdapter(Context context, String className) {
    super(context, className);
}

    @Override
    protected void initItemTypes() {
      addSpanType(5, R.layout.item_list_post, emptySpan);
      addSpanType(6, R.layout.item_list_comment, emptySpan);
}

    @Override
    protected void convert(BaseViewHolder helper, FeedItem item) {
      // Type 5 rows fall to the default case and are left unbound.
      switch (helper.getItemViewType()) {
        case 6:
          bindComment(helper, item);
          break;
        default:
          break;
        }
    }

  private void bindComment(BaseViewHolder helper, FeedItem<CommentBean> item) {
    final CommentBean comment = item.getEntity();
    if (null == comment) {
      return;
    }

    // 回复格式："#@回复对象|&|内容"
    String replyName = "";
    String commentContent;
    // The reply form needs both markers. For example, "#@Ann|&|hi" splits to ["#@Ann", "hi"], and
    // substring(1) gives the reply name "@Ann" with content "hi". "#@Ann|&|" splits to a single
    // element because split drops trailing empty strings, so the content stays "".
    if (comment.getContent().startsWith("#@") && comment.getContent().contains("|&|")) {
      String[] split = comment.getContent().split("\\|&\\|");
      replyName = split[0].substring(1);
      commentContent = "";
      if (split.length > 1) {
        commentContent = split[1];
    }
    } else {
    // Without both markers, the reply name stays "" and the full content is shown.
    commentContent = comment.getContent();
    }

    // Escaping each part first makes markup characters in user text show literally instead of
    // being parsed by fromHtml.
    helper.setText(R.id.text_content,
            Html.fromHtml(context
                          .getString(R.string.text_comment_content,
                                     htmlText(comment.getUserName()),
                                     htmlText(replyName),
                                     htmlText(commentContent))))
                    .setText(R.id.text_time,
                       Utility.formatDate(context, comment.getTime(), "MM-dd"));
}

  private static String htmlText(String text) {
    // A null input passes through as null instead of being escaped.
    return text == null ? null : TextUtils.htmlEncode(text);
}
}
