/*
 * Shows the comments of one recipe in a vertical list. getInstance stores the recipe as a
 * serialized string in the arguments. onCreateView restores it, builds the list and its reply
 * listener, and then requests the comments for the recipe id. The asynchronous callback replaces
 * the shared comments list, sorts it, hands it to the adapter and, for an update, scrolls to the
 * last item. A response received after the request completes hides the host activity's progress
 * dialog, while a network failure does so only when an activity is still attached. getComments is
 * public and relies on initViews having already set the adapter and the RecyclerView.
 */
package com.stfalcon.cookorama.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.adapters.CommentsRecyclerAdapter;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.Retrofit.BaseResponse;
import com.stfalcon.cookorama.entities.Retrofit.Collection;
import com.stfalcon.cookorama.entities.Retrofit.Comment;
import com.stfalcon.cookorama.network.ApiManager;
import com.stfalcon.cookorama.services.DataParser;
import com.stfalcon.cookorama.ui.activity.BaseActivity;
import com.stfalcon.cookorama.ui.activity.BaseSpiceActivity;
import com.stfalcon.cookorama.ui.activity.ReplyCommentActivity;
import com.stfalcon.cookorama.ui.dialog.AuthorizationDialog;
import com.stfalcon.cookorama.utils.PreferencesManager;
import com.stfalcon.cookorama.utils.UrlBuilder;
import com.stfalcon.cookorama.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCommentsFullRecipe extends Fragment {
    @SuppressWarnings("unused")
    public static final String TAG = FragmentCommentsFullRecipe.class.getName();

    /**
     * Restored from the arguments in onCreateView; its id keys both the comment request and the
     * reply screen.
     */
    private FullItemRecipe fullItemRecipe;
    private RecyclerView mRecyclerView;
    private CommentsRecyclerAdapter adapter;
    /**
     * The adapter starts with this empty list. getComments later replaces this reference instead
     * of filling it, so new data reaches the adapter only through setComments.
     */
    private List<Comment> comments = new ArrayList<>();
    private View mainView;

    /**
     * The recipe is stored under the key "recipe", which onCreateView reads back, so both places
     * must use the same key.
     */
    public static FragmentCommentsFullRecipe getInstance(FullItemRecipe recipe) {
        Bundle bundle = new Bundle();
        bundle.putString("recipe", Utils.serialize(recipe, FullItemRecipe.class));
        FragmentCommentsFullRecipe fragmentCommentsFullRecipe = new FragmentCommentsFullRecipe();
        fragmentCommentsFullRecipe.setArguments(bundle);
        return fragmentCommentsFullRecipe;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_recipe_comments, container, false);
        // getArguments() holds the recipe only when the fragment was created through getInstance.
        fullItemRecipe = Utils.deserialize(getArguments().getString("recipe"),
                FullItemRecipe.class);
        initViews();
        // false means this is the first load, so the list does not scroll to its end.
        getComments(fullItemRecipe.getId(), false);
        return mainView;
    }

    public void initViews() {

        mRecyclerView = (RecyclerView) mainView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(lm);

        adapter = new CommentsRecyclerAdapter(comments, new CommentsRecyclerAdapter.Listener() {
            @Override
            public void onReply(Comment comment) {
                // Replying needs a signed-in user. Otherwise an authorization dialog is built on
                // the host, which must be a BaseSpiceActivity or the cast fails.
                if (PreferencesManager.isAuthorizated()) {
                    ReplyCommentActivity.openActivity(getActivity(),
                            fullItemRecipe.getId(), fullItemRecipe.getRecipeTitle(), comment);
                } else {
                    new AuthorizationDialog((BaseSpiceActivity) getActivity());
                }
            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Get the list of comments
     */
    public void getComments(final int id, final boolean isUpdate) {

        // The id is sent as a string together with the current language. isUpdate only decides
        // whether the list scrolls once the data arrives.
        ApiManager.getService().getCommentList(UrlBuilder.getLanguage(), id + "")
                .enqueue(new Callback<BaseResponse<Collection<Comment>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<Collection<Comment>>> call, Response<BaseResponse<Collection<Comment>>> response) {
                        if (response.isSuccessful()) {
                            if (!response.body().isStateError()) {
                                // The values of the returned collection are copied into a fresh
                                // list. Their arrival order does not matter, because the next step
                                // sorts them.
                                comments = new ArrayList<>(response.body().getResponse().getCollection().values());

                                comments = DataParser.sortComments(comments);

                                adapter.setComments(comments);
                                // On an update the list scrolls to the last index: with 5
                                // comments, getItemCount is 5 and the target position is 4. post
                                // defers the scroll until the adapter change has been laid out.
                                if (isUpdate) {
                                    mRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRecyclerView.getLayoutManager().smoothScrollToPosition(mRecyclerView, null, adapter.getItemCount() - 1);
                                        }
                                    });
                                }
                            } else {
                                // The server can report an error inside a successful HTTP
                                // response; its message is shown as a toast.
                                Utils.showToast(getContext(), response.body().getErrorMassage());
                            }
                        }
                        // A non-successful HTTP status shows nothing, yet still reaches this
                        // point, which hides the dialog unless the fragment is detached.
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).hideProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<Collection<Comment>>> call, Throwable t) {
                        // A network failure shows a connection hint and hides the dialog, but only
                        // while an activity is attached.
                        if (getActivity() != null) {
                            Utils.showToast(getContext(),getString(R.string.check_internet_connection));
                            ((BaseActivity) getActivity()).hideProgressDialog();
                        }
                    }
                });
    }
}
