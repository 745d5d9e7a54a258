/*
 * Shows a grid that lists either blogs, the recipes of one blog, search results or the newest
 * recipes, and loads each through a SpiceDataService request run by the activity's spice manager.
 * The download methods set the mode flags (isRecipes, isNewRecipes, isCategory), clear or keep the
 * recipes list and send a typed request. The shared OnResultTaskListener then branches on the
 * result type: it fills the CatalogAdapter and sets the column count and the item-click action.
 * EndlessScrollListener asks for the next recipe page when the scroll view reaches its end, and
 * nextPage, worked out from each result's total count, stops paging. An interstitial ad is
 * preloaded in onActivityCreated and shown after recipe pages load, unless the no-ads preference
 * is set.
 */
package com.stfalcon.cookorama.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.adapters.CatalogAdapter;
import com.stfalcon.cookorama.entities.CatalogItem;
import com.stfalcon.cookorama.entities.ResultTask;
import com.stfalcon.cookorama.services.SpiceDataService;
import com.stfalcon.cookorama.ui.activity.MainActivity;
import com.stfalcon.cookorama.ui.dialog.DonateDialog;
import com.stfalcon.cookorama.ui.views.EndlessScrollView;
import com.stfalcon.cookorama.ui.views.ProgressBarWithBackground;
import com.stfalcon.cookorama.ui.views.QuickReturnGridView;
import com.stfalcon.cookorama.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Calls setRetainInstance in onCreate. The instance whose view was created last is kept in the
 * static self field and returned by getInstans.
 */
public class FragmentCatalog extends Fragment {

    private final String LOG_TAG = FragmentCatalog.class.getName();

    /**
     * Start modes stored in flag. SIMPLE_START makes onActivityCreated open the catalog, and any
     * other value opens new recipes. UPDATED_START makes openCatalog fall back to the blog list.
     * NOTIFICATION_START turns into SIMPLE_START once a recipe opens or new recipes arrive.
     */
    public static final int NOTIFICATION_START = 1;

    public static final int SIMPLE_START = 2;

    public static final int UPDATED_START = 3;
    /**
     * Message codes for handler. A TRIGGER_SEARCH message carries its query under the "text" key
     * of its data bundle.
     */
    private final int TRIGGER_SEARCH = 1;
    private final int TRIGGER_BLOGS = 2;
    /**
     * Collects recipe items across pages. It is cleared when a first page, a search or the blog
     * list is requested.
     */
    private ArrayList<CatalogItem> recipes = new ArrayList<CatalogItem>();
    /**
     * Blog list from the last blog result. Item clicks index into it by grid position, so its
     * order must match the adapter's.
     */
    private ArrayList<CatalogItem> blogs;
    private EndlessScrollView scrollView;
    /**
     * True while one blog's recipes or the new-recipe feed is shown. It gates paging in
     * EndlessScrollListener and lets needChangeFragment return to the blog list.
     */
    private boolean isRecipes = false;
    private OnResultTaskListener onResultTaskListener = new OnResultTaskListener();
    /**
     * Null means the next setEndlessScrollListener call builds a fresh listener whose page counter
     * starts at 2. Nulling it is how a new first page restarts paging.
     */
    private EndlessScrollListener endlessScrollListener = null;
    /**
     * Bound to the looper of the thread that constructs the fragment. Pending messages of both
     * kinds are removed in onActivityCreated.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TRIGGER_SEARCH) {
                String queryStr = msg.getData().getString("text");
                // Short queries and the hint text itself are ignored. For example "egg" (3
                // characters) starts a search, while "eg" does not.
                if (queryStr.length() > 2 && !queryStr.equals(getString(R.string
                        .searchHint))) {
                    endlessScrollListener = null;
                    getSearchRecipesInBackground(queryStr);
                }

            } else if (msg.what == TRIGGER_BLOGS) {
                downloadBlogFromCacheSpise();
            }

        }
    };

    private ProgressBar progressBar;
    private int catalogCellsCount;
    private int categoryCellsCount;
    private int catalogItemHeight;
    private int catalogItemWidth;
    private int categoryItemHeightAndWidth;
    private int catalogId;
    private boolean needRecalculateImages = false;
    private boolean isNewRecipes = false;
    private CatalogAdapter adapter;
    private String catalogTitle;
    private QuickReturnGridView gridView;
    private ProgressBarWithBackground footerProgressBar;
    private RelativeLayout.LayoutParams progressBarparams;
    private RelativeLayout rl_main;
    private Context context;
    private int flag;
    private int allRecipesCount;
    private boolean nextPage;
    public static final int PER_PAGE = 24;
    /**
     * Set in onCreateView, so it points at the instance whose view was built last.
     */
    public static FragmentCatalog self;
    /**
     * Counts failed interstitial loads for the retry limit in onAdFailedToLoad. Nothing in this
     * class resets it.
     */
    private int tryLoadCounter = 0;
    private InterstitialAd interstitial;
    /**
     * True once a recipe page has loaded. onAdLoaded shows a freshly loaded ad only in that state.
     */
    private boolean isCategory = false;

    public static FragmentCatalog getInstans() {
        return self;
    }

    /**
     * Does nothing when the no-ads preference is set. Otherwise it waits one second, then shows
     * the interstitial if it has loaded, or else starts a new load so a later call can show it.
     */
    public void displayInterstitial() {
        if (!PreferencesManager.isNoAds()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interstitial.isLoaded()) {
                        try {
                        interstitial.show();
                        // This listener replaces the one set in onActivityCreated. From here on,
                        // closing an ad triggers the donate dialog check and a reload, while the
                        // load-failure and open handlers set there no longer run.
                        interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // The donate dialog appears only while CookoramaAPP reports no ad
                                // shown yet, and the flag is then set to true, so later closes
                                // skip it.
                                if (!CookoramaAPP.getInstance().isADShown()) {
                                    new DonateDialog(getActivity(),
                                            new DonateDialog.ResultCallback() {
                                        @Override
                                        public void onResult(boolean isBuy) {
                                            // Only a purchase answer leads to the activity's
                                            // no-ads purchase flow.
                                            if (isBuy) {
                                                ((MainActivity) getActivity()).buyNoAds();
                                            }
                                        }
                                    }, ((MainActivity) getActivity()).billingManager.price);
                                    CookoramaAPP.getInstance().setADShown(true);
                                }
                                // Preloads the next interstitial so the following
                                // displayInterstitial call finds one ready.
                                AdRequest adRequest = new AdRequest.Builder().build();
                                interstitial.loadAd(adRequest);
                            }
                        });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitial.loadAd(adRequest);
                    }
                }
            }, 1000);
        }

    }

    /**
     * No-argument constructor used when the framework recreates the fragment. flag stays 0, so
     * onActivityCreated opens new recipes unless setFlag sets SIMPLE_START first.
     */
    public FragmentCatalog() {
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Sets the start mode directly. A fragment the framework recreates goes through the empty
     * constructor and does not get this value.
     */
    @SuppressLint("ValidFragment")
    public FragmentCatalog(int flag) {
        this.flag = flag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        catalogCellsCount = getActivity().getResources().getInteger(R.integer.catalog_cells_count);
        categoryCellsCount = getActivity().getResources().getInteger(R.integer.category_cells_count);
        catalogItemWidth = CookoramaAPP.calculateImagesWidth(getActivity(), 1);
        categoryItemHeightAndWidth = CookoramaAPP.calculateImagesWidth(getActivity(), 2);

        interstitial = new InterstitialAd(getActivity());
        // The ad unit id comes from a string resource.
        interstitial.setAdUnitId(getString(R.string.premium));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                CookoramaAPP.getInstance().trackEvent("Catalog_Screen",
                        "Ad_A-B_TEST", "ad_click", "premium", 1L);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Retries follow the first failure until the count reaches 6. Failures 1 to 5
                // leave it at 1 to 5, which passes the < 6 test and reloads. The sixth failure
                // makes it 6 and stops, so a load is tried six times in all.
                tryLoadCounter++;
                if (tryLoadCounter < 6) {
                    interstitial.loadAd(adRequest);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // An ad that finishes loading while a recipe list is shown is displayed at once,
                // after displayInterstitial's one-second delay.
                if (isCategory) {
                    displayInterstitial();
                }
            }
        });


        // Drops searches or blog reloads queued before this point, so they cannot act on the view
        // being set up now.
        handler.removeMessages(TRIGGER_BLOGS);
        handler.removeMessages(TRIGGER_SEARCH);
        // Set by recalculateItemsSize when it was called while the fragment was detached.
        if (needRecalculateImages) {
            recalculateItemsSize();
        }
        // Depends on catalogCellsCount, so it comes after any recalculation above.
        catalogItemHeight = CookoramaAPP.calculateImagesHeight(getActivity(), catalogCellsCount);

        if (flag == SIMPLE_START) {
            openCatalog();
            ((MainActivity) getActivity()).setActionBarTitle((isRecipes) ? catalogTitle : getString(R.string
                    .action_bar_title_catalog));
        } else {
            openNewRecipes();
        }


    }

    /**
     * Publishes this instance through self, inflates the layout, and keeps the activity as context
     * before initViews, which reads resources through it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        self = this;
        View rootView = inflater.inflate(
                R.layout.fragment_catalog, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_catalog);

        context = getActivity();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance, with its lists, adapter and flags, outlives configuration changes; only
        // its views are rebuilt through onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Sets up the grid's columns, spacing and background. It adds a hidden 70 by 70 px footer
     * spinner at bottom centre with a 50 px bottom margin, which shows while a further page loads.
     * Last, it attaches the endless scroll listener.
     */
    private void initViews(View rootView) {
        scrollView = (EndlessScrollView) rootView.findViewById(R.id.scroll_view);
        rl_main = (RelativeLayout) rootView.findViewById(R.id.rl_main);
        gridView = (QuickReturnGridView) rootView.findViewById(R.id.grid_view_catalog);
        gridView.setExpanded(true);
        gridView.setNumColumns(catalogCellsCount);
        gridView.setHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.catalog_items_spasing));
        gridView.setVerticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.catalog_items_spasing));
        gridView.setBackgroundColor(context.getResources().getColor(R.color.catalog_grid_view_background_color));
        footerProgressBar = new ProgressBarWithBackground(getActivity());
        progressBarparams = new RelativeLayout.LayoutParams(70, 70);
        progressBarparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressBarparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressBarparams.setMargins(0, 0, 0, 50);
        footerProgressBar.setVisibility(View.GONE);
        rl_main.addView(footerProgressBar, progressBarparams);
        setEndlessScrollListener();

    }

    /**
     * Restores what the catalog screen last showed. In recipe mode it reattaches the adapter it
     * already has, or refetches page 1 of blog catalogId when there is none; otherwise it loads
     * the blog list. Coming from UPDATED_START always leads to the blog list because isRecipes is
     * cleared first. When the fragment is not attached nothing is shown, but flag still becomes
     * SIMPLE_START.
     */
    public void openCatalog() {

        if (flag == UPDATED_START) {
            isRecipes = false;
        }
        flag = SIMPLE_START;

        if (isAdded()) {
            if (isRecipes) {
                ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
                if (adapter != null) {
                    gridView.setAdapter(adapter);
                    // Recipe grids use categoryCellsCount columns, while the blog grid uses
                    // catalogCellsCount.
                    gridView.setNumColumns(categoryCellsCount);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            openFullRecipe((adapter.getItem(position)).id);
                        }
                    });
                    ((MainActivity) getActivity()).setActionBarTitle(catalogTitle);
                    // Reuses the existing listener if there is one, so paging continues from its
                    // page counter.
                    setEndlessScrollListener();
                } else {
                    ((MainActivity) getActivity()).setActionBarTitle(catalogTitle);
                    recipes.clear();
                    endlessScrollListener = null;
                    getRecipesOfBlogFromCacheInBackground(catalogId, 1);
                }
            } else {
                ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.action_bar_title_catalog));
                ((MainActivity) getActivity()).setDrawerIndicatorEnabled(true);
                downloadBlogFromCacheSpise();
            }
        }
    }

    /**
     * Switches to the new-recipe feed and requests page 1. It then empties the current adapter and
     * detaches the scroll listener. The result branch for this feed reattaches the listener, and
     * paging resumes from there.
     */
    public void openNewRecipes() {
        flag = UPDATED_START;
        isNewRecipes = true;
        Log.i("Loger", "isAdded ");
        if (isAdded()) {
            Log.i("Loger", "openNewRecipes ");
            catalogTitle = getString(R.string.new_recipes);
            ((MainActivity) getActivity()).setActionBarTitle(catalogTitle);
            getNewReceipeByURL(1);
            if (adapter != null)
                adapter.clear();
            scrollView.setEndlessScrollListener(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CookoramaAPP.getInstance().trackScreen("Catalog_Screen");
    }

    /**
     * Runs only when one blog's recipes are shown (not the new-recipe feed) and the fragment is
     * attached: it swaps back to the blog list and returns false. In every other case it changes
     * nothing and returns true.
     */
    public boolean needChangeFragment() {
        if (isRecipes && flag != UPDATED_START && getActivity() != null) {
            // Clears the grid's own scroll listener, separate from the scroll view's endless
            // listener.
            gridView.setOnScrollListener(null);
            endlessScrollListener = null;
            recipes.clear();
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string
                    .action_bar_title_catalog));
            recipes.clear();
            downloadBlogFromCacheSpise();
            isRecipes = false;
            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(true);
            return false;
        }
        return true;
    }

    /**
     * Page 1 resets paging and the collected list, while later pages append. isRecipes is set
     * before the request so a GET_RECEIPES_FROM_BLOG result keeps the adapter's items instead of
     * clearing them. It needs an attached activity for the drawer call.
     */
    public void getRecipesOfBlogFromCacheInBackground(final int id, final int page) {
        isRecipes = true;
        if (page==1) {
            endlessScrollListener = null;
            recipes.clear();
        }
        downloadRecipesFromBlogSpise(id, page);
        ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        isRecipes = true;
    }

    public void getSearchRecipesInBackground(final String query) {
        downloadSearchResultSpice(query);
    }

    public boolean isRecipes() {
        return isRecipes;
    }

    /**
     * Keeps the current listener so its page counter carries on. Only after the field was nulled
     * does a new listener start again at page 2 and set nextPage back to true.
     */
    private void setEndlessScrollListener() {
        if (endlessScrollListener == null) {
            endlessScrollListener = new EndlessScrollListener();
        }

        scrollView.setEndlessScrollListener(endlessScrollListener);
    }

    public void setActionBar() {
        ((MainActivity) getActivity()).setActionBarTitle(catalogTitle);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * When detached, it only marks the work for onActivityCreated. Otherwise it rereads the column
     * counts and item sizes from resources and passes them to the adapter if one exists.
     */
    public void recalculateItemsSize() {
        if (!isAdded()) {
            needRecalculateImages = true;
            return;
        }
        catalogCellsCount = getActivity().getResources().getInteger(R.integer.catalog_cells_count);
        categoryCellsCount = getActivity().getResources().getInteger(R.integer.category_cells_count);
        catalogItemHeight = CookoramaAPP.calculateImagesHeight(getActivity(), catalogCellsCount);
        catalogItemWidth = CookoramaAPP.calculateImagesWidth(getActivity(), 1);
        categoryItemHeightAndWidth = CookoramaAPP.calculateImagesWidth(getActivity(), 2);

        if (adapter != null) {
            adapter.recalculateImagesSize(catalogItemWidth, catalogItemHeight, categoryItemHeightAndWidth);
        }
        needRecalculateImages = false;
    }

    public void hideFooterView() {
        footerProgressBar.setVisibility(View.GONE);
    }

    public void showFooterView() {
        footerProgressBar.setVisibility(View.VISIBLE);
    }

    //Spise Methods
    private void downloadBlogFromCacheSpise() {
        // Loads the blog list. It empties the grid, shows the main spinner and requests
        // GET_BLOGS_FROM_CACHE. Because the grid's adapter is now null, the result handler builds
        // a new one. With no activity it returns early, after clearing only isNewRecipes.
        isNewRecipes = false;
        if (getActivity() == null)
            return;
        isCategory = false;
        progressBar.setVisibility(View.VISIBLE);
        recipes.clear();
        gridView.setAdapter(null);
        gridView.setBackgroundColor(getResources().getColor(R.color.catalog_grid_view_background_color));
        endlessScrollListener = null;
        SpiceDataService service = new SpiceDataService(getActivity(), SpiceDataService.GET_BLOGS_FROM_CACHE, null);
        ((MainActivity) getActivity()).getSpiceManager().execute(service, onResultTaskListener);
    }

    /**
     * The main spinner shows only when the grid is empty. Later pages rely on the footer spinner
     * shown by onEnd.
     */
    private void downloadRecipesFromBlogSpise(int id, int page) {
        isNewRecipes = false;
        isCategory=false;
        if (gridView.getAdapter() == null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Sent as blog id, page and page size; the second page of a blog, for example, sends that
        // id with 2 and 24.
        int[] data = new int[]{id, page, PER_PAGE};
        Bundle bundle = new Bundle();
        bundle.putIntArray(SpiceDataService.DATA, data);
        SpiceDataService service = new SpiceDataService(getActivity(), SpiceDataService.GET_RECEIPES_FROM_BLOG, bundle);
        ((MainActivity) getActivity()).getSpiceManager().execute(service, onResultTaskListener);

    }

    /**
     * Leaves recipe mode, so search results are never paged. Emptying the grid makes the result
     * handler create a fresh adapter.
     */
    private void downloadSearchResultSpice(String query) {
        progressBar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.action_bar_title_catalog));
        isRecipes = false;
        isNewRecipes = false;
        isCategory = false;
        endlessScrollListener = null;
        recipes.clear();
        gridView.setAdapter(null);
        Bundle bundle = new Bundle();
        bundle.putString(SpiceDataService.DATA, query);
        SpiceDataService service = new SpiceDataService(getActivity(), SpiceDataService.GET_SEARCH_RESULT, bundle);
        ((MainActivity) getActivity()).getSpiceManager().execute(service, onResultTaskListener);
    }

    public void openFullRecipe(int recpesID) {
        Log.i("logerr", "openFullRecipe FRAGMENT");
        isRecipes = true;
        // A recipe opens when the network is up or the recipe is cached; otherwise a toast appears
        // and nothing opens. isRecipes is set in both cases.
        if (!CookoramaAPP.isInternetEnabled() && !CookoramaAPP.getInstance().isRecipeInCache(recpesID)) {
            CookoramaAPP.showToastMessage(context.getString(R.string.check_internet));
            progressBar.setVisibility(View.GONE);
        } else {
            ((MainActivity) getActivity()).openRecipeAndAddToBackStack(recpesID);
            // After a recipe opens, a start from a notification counts as a normal start from then
            // on.
            if (flag == NOTIFICATION_START) {
                flag = SIMPLE_START;
            }
        }
    }

    /**
     * Requests one page of the new-recipe feed. Only the page number goes in the bundle, with no
     * page size. Page 1 resets paging and the collected list, as for blog recipes.
     */
    public void getNewReceipeByURL(int page) {
        if (gridView.getAdapter() == null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (page == 1) {
            endlessScrollListener = null;
            recipes.clear();
        }
        Bundle bundle = new Bundle();
        bundle.putInt(SpiceDataService.DATA, page);
        SpiceDataService service = new SpiceDataService(getActivity(), SpiceDataService.GET_NEW_RECEIPE_BY_URL, bundle);
        ((MainActivity) getActivity()).getSpiceManager().execute(service, onResultTaskListener);

    }

    /**
     * Handles every request type. Before the switch it takes the grid's adapter, or creates and
     * attaches an empty one when the grid has none, so every branch can add to adapter.
     */
    private final class OnResultTaskListener implements RequestListener<ResultTask> {
        @SuppressWarnings("unchecked")
        @Override
        public void onRequestSuccess(ResultTask result) {
            final int taskType = result.getType();
            adapter = (CatalogAdapter) gridView.getAdapter();
            if (adapter == null) {
                adapter = new CatalogAdapter(catalogItemWidth, catalogItemHeight, categoryItemHeightAndWidth, 1, context, new ArrayList<CatalogItem>());
                gridView.setAdapter(adapter);
            }
            switch (taskType) {
                case SpiceDataService.GET_BLOGS: {
                    Log.i("Loger", "GET_BLOGS");
                    ArrayList<CatalogItem> blogList = (ArrayList<CatalogItem>) result.getResult();
                    progressBar.setVisibility(View.GONE);
                    blogs = blogList;
                    endlessScrollListener = null;
                    // Across the branches, blog items are added with 1 and recipe items with 2.
                    adapter.add(1, blogs);
                    gridView.setNumColumns(catalogCellsCount);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Indexes blogs by grid position. The adapter is dropped and the grid
                            // emptied so the recipe result builds a fresh adapter and the main
                            // spinner shows meanwhile.
                            catalogId = blogs.get(position).id;
                            recipes.clear();
                            adapter = null;
                            gridView.setAdapter(null);
                            getRecipesOfBlogFromCacheInBackground(catalogId, 1);
                            TextView title = (TextView) view.findViewById(R.id.tv_title);
                            // The action bar title comes from the clicked cell's title view, not
                            // from the blog item.
                            catalogTitle = title.getText().toString();
                            ((MainActivity) getActivity()).setActionBarTitle(catalogTitle);
                        }
                    });
                    break;
                }
                case SpiceDataService.GET_BLOGS_FROM_CACHE: {
                    Log.i("Loger", "GET_BLOGS_FROM_CACHE");
                    // Copies the result into a new list, so later changes to blogs do not touch
                    // the list the request returned.
                    ArrayList<CatalogItem> blogList = new ArrayList<>();
                    blogList.addAll((ArrayList<CatalogItem>) result.getResult());
                    progressBar.setVisibility(View.GONE);
                    blogs = blogList;
                    // Removes anything a reused adapter still holds before the blogs are added.
                    adapter.clear();
                    endlessScrollListener = null;
                    adapter.add(1, blogs);
                    gridView.setNumColumns(catalogCellsCount);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            catalogId = blogs.get(position).id;
                            CookoramaAPP.getInstance().trackEvent("Catalog_Screen",
                                    "CATALOG", blogs.get(position).getTitlesByLang("ukr"), "catalogID " + String.valueOf(catalogId), 1L );
                            recipes.clear();
                            adapter = null;
                            gridView.setAdapter(null);
                            getRecipesOfBlogFromCacheInBackground(catalogId, 1);
                            TextView title = (TextView) view.findViewById(R.id.tv_title);
                            catalogTitle = title.getText().toString();
                            ((MainActivity) getActivity()).setActionBarTitle(catalogTitle);
                        }
                    });
                    break;
                }
                case SpiceDataService.GET_RECEIPES_FROM_BLOG: {
                isCategory = true;
                    HashMap<String, Object> resultRecipes = (HashMap<String, Object>) result.getResult();
                    progressBar.setVisibility(View.GONE);
                    // count is the total over all pages and feeds the nextPage test below.
                    allRecipesCount = (int) resultRecipes.get("count");
                    recipes.addAll((ArrayList<CatalogItem>) resultRecipes.get("recipes"));
                    // In recipe mode pages keep appending. Outside it the adapter is emptied
                    // before this page is added.
                    if (!isRecipes) {
                        adapter.clear();
                    }
                    adapter.add(2, (ArrayList<CatalogItem>) resultRecipes.get("recipes"));
                    if (gridView.getAdapter() == null) {
                        gridView.setAdapter(adapter);
                    }
                    gridView.setNumColumns(categoryCellsCount);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            openFullRecipe((adapter.getItem(position)).id);
                        }
                    });
                    setEndlessScrollListener();
                    // With 24 per page and a count of 50, the grid holds 48 after two pages, so
                    // nextPage stays true; after the third page it holds 50, and paging stops.
                    nextPage = gridView.getCount() < allRecipesCount;
                    hideFooterView();
                    isRecipes = true;
                    isCategory = true;
                    // Each loaded recipe page may show an interstitial, after the one-second delay
                    // and only while ads are on.
                    displayInterstitial();

                    break;
                }
                case SpiceDataService.GET_SEARCH_RESULT: {
                    HashMap<String, Object> recipeMap = (HashMap<String, Object>) result.getResult();
                    progressBar.setVisibility(View.GONE);
                    // Search results replace the list, and isRecipes turns false so onEnd never
                    // pages them. A click opens the recipe directly, without openFullRecipe's
                    // network or cache check.
                    recipes.clear();
                    recipes.addAll((ArrayList<CatalogItem>) recipeMap.get("recipes"));
                    adapter.add(2, (ArrayList<CatalogItem>) recipeMap.get("recipes"));
                    gridView.setNumColumns(categoryCellsCount);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ((MainActivity) getActivity()).openRecipeAndAddToBackStack(adapter.getItem(position).id);
                        }
                    });
                    isRecipes = false;
                    break;
                }
                case SpiceDataService.GET_NEW_RECEIPE_BY_URL: {

                    // Once new recipes arrive, a start from a notification counts as a normal
                    // start.
                    if (flag == NOTIFICATION_START) {
                        flag = SIMPLE_START;
                    }
                    isCategory = true;
                    displayInterstitial();

                }
                // falls through: new recipes are shown like GET_RECEIPES_FROM_BLOG_CACHE
                case SpiceDataService.GET_RECEIPES_FROM_BLOG_CACHE:{


                // Same handling as a blog page, except the adapter is never cleared, so items
                // always append.
                HashMap<String, Object> resultRecipes = (HashMap<String, Object>) result.getResult();
                progressBar.setVisibility(View.GONE);
                allRecipesCount = (int) resultRecipes.get("count");
                recipes.addAll((ArrayList<CatalogItem>) resultRecipes.get("recipes"));

                adapter.add(2, (ArrayList<CatalogItem>) resultRecipes.get("recipes"));
                if (gridView.getAdapter() == null) {
                    gridView.setAdapter(adapter);
                }
                gridView.setNumColumns(categoryCellsCount);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        openFullRecipe((adapter.getItem(position)).id);
                    }
                });
                setEndlessScrollListener();
                // Compares what the grid holds with the total count; for example, 24 shown of 30
                // means one more page is asked for at the end.
                nextPage = gridView.getCount() < allRecipesCount;
                hideFooterView();
                isRecipes = true;
                break;
            }
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.i(LOG_TAG, "Error: " + spiceException.getMessage());
            // The spinners go and the user is told; a failed further page is asked for again at
            // the next scroll to the end.
            progressBar.setVisibility(View.GONE);
            hideFooterView();
            if (endlessScrollListener != null) endlessScrollListener.page--;
            CookoramaAPP.showToastMessage(context.getString(R.string.check_internet_connection));
        }
    }

    /**
     * The counter starts at 2 because page 1 is always requested by the method that opened the
     * list. Creating a listener also sets nextPage to true, and the first result then corrects it.
     */
    public class EndlessScrollListener implements EndlessScrollView.EndlessScrollListener {

        private int page = 2;

        public EndlessScrollListener() {
            nextPage = true;
        }

        @Override
        public void onEnd(int distanceToEnd) {

            // Loads the next page only at the end (zero distance), and only while a recipe list (not
            // blogs or search) is shown and more items remain.
            if (distanceToEnd == 0) {
                Log.i("Loger", "end");
                if (nextPage && isRecipes) {
                    if (page > 1) {
                        showFooterView();
                    }
                    // isNewRecipes picks the feed, and catalogId picks the blog, so both share
                    // this one counter.
                    if (isNewRecipes)
                        getNewReceipeByURL(page);
                    else
                        getRecipesOfBlogFromCacheInBackground(catalogId, page);
                    // Advanced as soon as a request is sent rather than when it returns, so a
                    // second onEnd that comes while it is still loading asks for the page after.
                    page++;
                }
            }
        }
    }


}
