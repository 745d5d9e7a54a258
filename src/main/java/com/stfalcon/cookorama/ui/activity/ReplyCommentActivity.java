/*
 * Shows one comment of a recipe and posts the user's reply to it. openActivity packs the recipe
 * id, recipe title and comment into intent extras and starts this screen for a result. onCreate
 * reads them back, fills the header views and enables the send button only while the field holds
 * text. sendReply posts the reply asynchronously: on success it sets the result and finishes; on
 * any failure it re-enables the button and shows a toast.
 */
package com.stfalcon.cookorama.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.entities.Retrofit.BaseResponse;
import com.stfalcon.cookorama.entities.Retrofit.Comment;
import com.stfalcon.cookorama.network.ApiManager;
import com.stfalcon.cookorama.utils.EmojiUtils;
import com.stfalcon.cookorama.utils.PreferencesManager;
import com.stfalcon.cookorama.utils.UrlBuilder;
import com.stfalcon.cookorama.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answers one comment of a recipe. After a successful post it finishes with
 * FullRecipeActivity.RESULT_CODE_ADDED_COMMENT, so the recipe screen reloads its comments.
 */
public class ReplyCommentActivity extends BaseActivity {

    /**
     * Differs from 0 (Google+ share), the ContentUtils and Facebook codes and billing's 10001.
     */
    public static final int REQUEST_CODE_REPLY = 2201;
    /**
     * Keys for the extras that openActivity writes and onCreate reads back.
     */
    private static final String EXTRA_RECIPE_ID = "ReplyCommentActivity.recipe_id";
    private static final String EXTRA_RECIPE_TITLE = "ReplyCommentActivity.recipe_title";
    private static final String EXTRA_COMMENT = "ReplyCommentActivity.comment";

    /**
     * Set in onCreate; once onCreate gets past its early finish, comment is never null, and
     * sendReply relies on that.
     */
    private int recipeId;
    private Comment comment;
    private EditText etReply;
    private View btnSend;

    /**
     * The comment travels as Gson JSON, because Comment is neither Serializable nor Parcelable.
     */
    public static void openActivity(Activity activity, int recipeId, String recipeTitle, Comment comment) {
        Intent intent = new Intent(activity, ReplyCommentActivity.class);
        intent.putExtra(EXTRA_RECIPE_ID, recipeId);
        intent.putExtra(EXTRA_RECIPE_TITLE, recipeTitle);
        intent.putExtra(EXTRA_COMMENT, Utils.serialize(comment, Comment.class));
        // The caller sees this code in its onActivityResult, which lets it tell a reply result
        // apart from its other results.
        activity.startActivityForResult(intent, REQUEST_CODE_REPLY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_comment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.reply_comment_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If the extra is missing, the id is 0 and is still sent as "0".
        recipeId = getIntent().getIntExtra(EXTRA_RECIPE_ID, 0);
        String json = getIntent().getStringExtra(EXTRA_COMMENT);
        // A missing extra, or JSON that deserializes to null, leaves comment null.
        comment = json != null ? Utils.deserialize(json, Comment.class) : null;
        if (comment == null) {
            // The return stops the views below from being filled from a null comment.
            finish();
            return;
        }

        TextView tvRecipeTitle = (TextView) findViewById(R.id.tv_reply_recipe_title);
        tvRecipeTitle.setTypeface(CookoramaAPP.museoSansCyrl700);
        tvRecipeTitle.setText(getIntent().getStringExtra(EXTRA_RECIPE_TITLE));

        TextView tvAuthor = (TextView) findViewById(R.id.tv_reply_author);
        tvAuthor.setTypeface(CookoramaAPP.museoSansCyrl700);
        // A comment without a user shows an empty author instead of throwing.
        tvAuthor.setText(comment.getUser() != null ? comment.getUser().getUserLogin() : "");

        TextView tvText = (TextView) findViewById(R.id.tv_reply_text);
        tvText.setTypeface(CookoramaAPP.museoSansCyrl500);
        tvText.setText(comment.getContent());

        etReply = (EditText) findViewById(R.id.et_reply);
        etReply.setTypeface(CookoramaAPP.museoSansCyrl500);
        btnSend = findViewById(R.id.btn_reply_send);
        // Sending is possible only while the field holds more than blanks.
        btnSend.setEnabled(false);
        etReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps blank input disabled: "   " trims to length 0, so the button is
                // disabled, while " hi " trims to "hi" (length 2), so it is enabled.
                btnSend.setEnabled(s.toString().trim().length() > 0);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
    }

    /**
     * Posts the text as a reply to the comment, in the same form as the recipe screen posts a
     * comment, but with the comment's id as "reply" and no images.
     */
    private void sendReply() {
        String text = etReply.getText().toString();
        // The button state already blocks blank text; this check also covers a direct call.
        if (text.trim().length() == 0) {
            return;
        }
        // Disabled while the request runs so a second tap cannot post twice. Each failure path
        // below turns it back on.
        btnSend.setEnabled(false);
        showProgressDialog(getString(R.string.dialog_posting));
        // The ids go as strings: recipe 15 and comment 42 become "15" and "42".
        ApiManager.getService().sendComment(
                "" + recipeId,
                EmojiUtils.replaceEmojiForSend(text),
                "" + comment.getId(),
                PreferencesManager.getAccessToken(),
                new ArrayList<String>(),
                UrlBuilder.getLanguage())
                .enqueue(new Callback<BaseResponse<Boolean>>() {
                    // Runs on the main thread, so the views and the dialog can be touched here.
                    @Override
                    public void onResponse(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response) {
                        hideProgressDialog();
                        BaseResponse<Boolean> body = response.body();
                        // Success needs an HTTP success code, a body and no error state. A 200
                        // response whose body reports an error falls through to the toast.
                        if (response.isSuccessful() && body != null && !body.isStateError()) {
                            // The keyboard is hidden before finish so it does not stay open over
                            // the previous screen.
                            Utils.hideSoftKeyboard(ReplyCommentActivity.this);
                            // The result is set before finish so that the caller receives it.
                            setResult(FullRecipeActivity.RESULT_CODE_ADDED_COMMENT);
                            finish();
                            return;
                        }
                        btnSend.setEnabled(true);
                        // The server's own error text is shown when it has one. A missing body, or
                        // an error without a message, gets the generic connection message instead.
                        if (body != null && body.isStateError() && body.getErrorMassage() != null) {
                            Utils.showToast(ReplyCommentActivity.this, body.getErrorMassage());
                        } else {
                            Utils.showToast(ReplyCommentActivity.this, getString(R.string.check_internet_connection));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<Boolean>> call, Throwable t) {
                        // Reached when the request cannot complete at all, for example with no
                        // connection, so only the generic message is available.
                        hideProgressDialog();
                        btnSend.setEnabled(true);
                        Utils.showToast(ReplyCommentActivity.this, getString(R.string.check_internet_connection));
                    }
                });
    }
}
