/*
 * Keeps a private copy of the comments and turns each one into a row built from one inflated
 * layout. The ViewHolder looks up the row's views and sets their fonts once, when the row is
 * created. onBindViewHolder then sets every part of the row again: padding, author, date, text,
 * attached images and the reply click. A row is reused for other comments, so anything not set
 * there would keep its old content. setComments swaps the whole list and redraws all rows.
 */
package com.stfalcon.cookorama.adapters;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.User;
import com.stfalcon.cookorama.entities.Retrofit.Comment;
import com.stfalcon.cookorama.ui.views.ResizableImageView;
import com.stfalcon.cookorama.utils.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the comment thread. The list comes already in display order (each comment followed by
 * its replies); replies are indented. Each row has a reply control that hands its comment to the
 * listener.
 */
public class CommentsRecyclerAdapter extends RecyclerView.Adapter<CommentsRecyclerAdapter.ViewHolder> {

    /**
     * Receives the comment of the row whose reply control was tapped; with a null listener the
     * taps do nothing.
     */
    public interface Listener {
        void onReply(Comment comment);
    }

    /**
     * Filled only by copying, so changes to the caller's list show up only through setComments.
     */
    private final List<Comment> comments = new ArrayList<>();
    private final Listener listener;

    /**
     * Built only in onCreateViewHolder, so the view lookups and typeface calls run once per
     * inflated row, not on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivAvatar;
        final TextView tvUserLogin;
        final TextView tvDate;
        final TextView tvText;
        final LinearLayout llImages;
        final TextView tvReply;

        ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvUserLogin = (TextView) itemView.findViewById(R.id.tv_user_login);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvText = (TextView) itemView.findViewById(R.id.tv_comment_text);
            llImages = (LinearLayout) itemView.findViewById(R.id.ll_comment_images);
            tvReply = (TextView) itemView.findViewById(R.id.tv_reply);
            tvUserLogin.setTypeface(CookoramaAPP.museoSansCyrl700);
            tvDate.setTypeface(CookoramaAPP.museoSansCyrl500);
            tvText.setTypeface(CookoramaAPP.museoSansCyrl500);
            tvReply.setTypeface(CookoramaAPP.museoSansCyrl700);
        }
    }

    /**
     * The comments are copied; setComments replaces them.
     */
    public CommentsRecyclerAdapter(List<Comment> comments, Listener listener) {
        this.comments.addAll(comments);
        this.listener = listener;
    }

    public void setComments(List<Comment> newComments) {
        // Clearing first means the new list replaces the old one instead of being added to it.
        comments.clear();
        comments.addAll(newComments);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Comment comment = comments.get(position);
        Resources res = holder.itemView.getResources();

        int padding = res.getDimensionPixelSize(R.dimen.adapters_comment_padding);
        // For example, with a padding of 8 px and an indent of 24 px, a reply gets a left padding
        // of 32 px and a top-level comment gets 8 px.
        int indent = comment.isSecondLevel() ? res.getDimensionPixelSize(R.dimen.adapters_comment_indent) : 0;
        // Set on every bind, because a recycled row may last have shown a comment of the other
        // level.
        holder.itemView.setPadding(padding + indent, padding, padding, padding);

        User user = comment.getUser();
        // A missing author gives an empty login, so the row does not keep the name of the comment
        // it last showed.
        holder.tvUserLogin.setText(user != null ? user.getUserLogin() : "");
        ImageLoader.getInstance().displayImage(user != null ? user.getUserProfileAvatar() : null, holder.ivAvatar);

        // getFormatDate cannot parse a missing date.
        holder.tvDate.setText(comment.getDate() != null ? comment.getFormatDate() : "");
        // The text comes as HTML (line breaks as <br/>, entities); getContent has already turned
        // escaped emoji back into characters.
        String content = comment.getContent();
        holder.tvText.setText(content != null ? Html.fromHtml(content) : "");

        // A recycled row still holds the images of its previous comment.
        holder.llImages.removeAllViews();
        ArrayList<String> images = comment.getCommentImages();
        if (images != null) {
            int imageMargin = res.getDimensionPixelSize(R.dimen.adapters_comment_image_margin);
            for (String url : images) {
                // A null URL adds no image view, so it leaves no empty slot in the row.
                if (url == null) {
                    continue;
                }
                ResizableImageView imageView = new ResizableImageView(holder.itemView.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, imageMargin, 0, 0);
                holder.llImages.addView(imageView, params);
                // Sized for the screen width, as the images in the recipe text are.
                ImageLoader.getInstance().displayImage(UrlBuilder.getInstance().buildImageUrl(url,
                        CookoramaAPP.getInstance().calculateScreenWidth()), imageView);
            }
        }
        // Uses the number of views actually added, so a list of only null URLs also hides the
        // container. For example, [null] adds 0 views and gives GONE.
        holder.llImages.setVisibility(holder.llImages.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        // A new click listener is set on each bind and replaces the old one, so the tap reports
        // the comment now shown, held in the final local.
        holder.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReply(comment);
                }
            }
        });
    }
}
