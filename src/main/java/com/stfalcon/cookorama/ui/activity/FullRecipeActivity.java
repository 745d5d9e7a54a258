/*
 * Shows one recipe, loaded asynchronously by the id in the launching intent, inside a screen with
 * a navigation drawer, a tab pager of recipe sections and favorite, shopping, share and comment
 * actions. onCreate wires the drawer and views and calls getRecipeById, whose listener stores
 * fullItemRecipe and calls setViews to fill the header and build the pager; actions that read the
 * recipe do nothing until that field is set. A comment is posted through sendComment. A photo can
 * go first: the attach dialog leads to checkPermission and addPhoto, the content helper reports
 * back to onContentLoaded, and setImage uploads the image and then posts the comment. Shared
 * preferences count visits, total viewing time and a rate status, which together decide when the
 * rating prompt appears. The result code set on exit tells the caller whether the screen was left
 * by back, by the up button or by picking a drawer entry.
 */
package com.stfalcon.cookorama.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.DataBase;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.adapters.DrawerMenuAdapter;
import com.stfalcon.cookorama.adapters.FullRecipePagerAdapter;
import com.stfalcon.cookorama.entities.FullItemRecipe;
import com.stfalcon.cookorama.entities.Item_list;
import com.stfalcon.cookorama.entities.ResultTask;
import com.stfalcon.cookorama.entities.Retrofit.BaseResponse;
import com.stfalcon.cookorama.network.ApiEndpointInterface;
import com.stfalcon.cookorama.network.ApiManager;
import com.stfalcon.cookorama.services.SpiceDataService;
import com.stfalcon.cookorama.ui.dialog.AttachDialog;
import com.stfalcon.cookorama.ui.dialog.AuthorizationDialog;
import com.stfalcon.cookorama.ui.dialog.SelectLanguageDialog;
import com.stfalcon.cookorama.ui.dialog.ShareRecipeDialog;
import com.stfalcon.cookorama.ui.fragments.FragmentCommentsFullRecipe;
import com.stfalcon.cookorama.ui.fragments.FragmentIngredientsFullRecipe;
import com.stfalcon.cookorama.ui.views.ControllableAppBarLayout;
import com.stfalcon.cookorama.utils.ContentUtils;
import com.stfalcon.cookorama.utils.EmojiUtils;
import com.stfalcon.cookorama.utils.PreferencesManager;
import com.stfalcon.cookorama.utils.UrlBuilder;
import com.stfalcon.cookorama.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own ContentUtils pick listener, so captured or picked images come back
 * through onContentLoaded, onError and onCanceled.
 */
public class FullRecipeActivity extends BaseSpiceActivity implements ContentUtils.PickContentListener {

    /**
     * Style codes for setActionBarStyle: COMMON is passed when the drawer opens, RECIPE when the
     * overlay header comes back.
     */
    public static final int ACTION_BAR_COMMON = 0;
    public static final int ACTION_BAR_RECIPE = 1;
    /**
     * Name of the private preferences file that holds the visit counter, viewing time and
     * rate-dialog state.
     */
    private static final String APP_PREFERENCES = "reate";

    /**
     * Total viewing time in milliseconds, summed over visits by addReviewTime, that must be
     * exceeded before the first rating prompt; 1800000 ms is 30 minutes.
     */
    public static int TIME_SHOW_RATE_DIALOG = 1800000;  //30 min
    /**
     * The visit counter must be strictly greater than this, so with a value of 15 the prompt can
     * first appear on the 16th opening.
     */
    public static int COUNT_REVIEW_SHOW_RATE_DIALOG = 15;
    /**
     * After "not now" sets rate_status to 1, the prompt comes back once the stored returns value
     * is at least this.
     */
    public static int RETURNS_AFTER_RATE_CANCLE = 7;
    /**
     * These two codes serve three purposes: the choice returned by AttachDialog, the permission
     * request code, and the selector in addPhoto.
     */
    public static final int PHOTO_TAKE_PERMISSIONS_REQUEST = 1;
    public static final int PHOTO_PICK_PERMISSIONS_REQUEST = 2;
    /**
     * id of checked recipe
     */
    public static final String RECIPE_ID_EXTRA = "com.cookorama.views.FullRecipeActivity.recipe_id";
    /**
     * DRAWER_POSITION_EXTRA drawer position extra
     */
    public static final String DRAWER_POSITION_EXTRA = "com.cookorama.views.FullRecipeActivity.drawer_position";
    /**
     * Negative codes keep these results apart from drawer clicks, which return the non-negative
     * item position. -1 is the same value as Activity.RESULT_OK.
     */
    public static final int RESULT_CODE_BACK_PRESSED = -1;
    public static final int RESULT_CODE_HOME_AS_UP_PRESSED = -2;
    public static final int RESULT_CODE_ADDED_COMMENT = -3;
    private static final String LOG_TAG = "fragment_full_recipe";
    private UiLifecycleHelper uiHelper;
    private FullItemRecipe fullItemRecipe;

    private TextView tvTitle;
    private TextView tvCategory;
    private ImageView imageView2;


    private ImageView btnFavorite;
    private ImageView arrow;
    private EditText etComment;
    /**
     * startTime is set in onResume and stopTime in onStop; their difference is each foreground
     * stretch passed to addReviewTime.
     */
    private long startTime, stopTime;
    /**
     * Total viewing time read from preferences in onCreate for the rate-prompt check.
     */
    private int allTime;
    private int returns;
    /**
     * isFromFavs is loaded from the database in getRecipeById and flipped by
     * addOrRemoveFromFavorites. isFromShop is set by the shopping button.
     */
    private boolean isFromFavs, isFromShop;
    private View btnAddToShop;
    private View viewComment;
    private FullRecipePagerAdapter pagerAdapter;

    private boolean isTablet;
    /**
     * Value the upload endpoint returns for a photo. sendComment sends it with the next comment
     * and then clears it.
     */
    private String imageForUpload;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target; a local one could
     * be collected before onBitmapLoaded runs.
     */
    private Target target;
    /**
     * Tab index restored from saved state and selected at the end of setViews; it stays 0 when
     * there is no saved state.
     */
    private int currentTab;
    // responsible for the navigation drawer
    private ListView lvDrawerMenu;
    private TextView tvSettings;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * Drawer row to highlight, taken from the intent. A drawer click overwrites it and returns it
     * as the result code.
     */
    private int drawerPosition;
    private Toolbar actionBar;
    private TextView toolBarTitle;
    /**
     * Resource flags. slidePaneEnabled is only stored. actionBarOverlayEnabled decides whether the
     * title is cleared and the recipe style applied.
     */
    private boolean slidePaneEnabled, actionBarOverlayEnabled;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ContentUtils contentUtils;
    private int recipeId;
    private int rateStatus;
    private SharedPreferences preferences;
    /**
     * One listener instance receives the result of the recipe request started in getRecipeById.
     */
    private FullRecipeActivity.OnResultTaskListener onResultTaskListener = new FullRecipeActivity.OnResultTaskListener();
    /**
     * Read by onDrawerClosed: when false and the overlay is enabled, the toolbar title is cleared
     * instead of set to the recipe name.
     */
    boolean mIsHeaderSticked = false;
    private DataBase dataBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_recipe);

        // Tablets drop the Ingredients tab and the phone-only title views, and show ingredients in
        // a separate container.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // The helper is created before onRestoreInstanceState and onActivityResult, which both
        // forward to it.
        contentUtils = new ContentUtils(this, this);
        // The share helper needs every lifecycle call forwarded to it: onCreate here, then
        // onResume, onPause, onSaveInstanceState, onDestroy and onActivityResult below.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        // With no extra the id is 0, and that 0 is still sent as the recipe request.
        recipeId = getIntent().getIntExtra(RECIPE_ID_EXTRA, 0);
        // With no extra, the drawer highlights the catalog entry.
        drawerPosition = getIntent().getIntExtra(DRAWER_POSITION_EXTRA, MainActivity.FRAGMENT_TYPE_CATALOG);

        // get variables from resources
        if (!getResources().getBoolean(R.bool.orientation_change_enabled)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        slidePaneEnabled = getResources().getBoolean(R.bool.slide_panel_enabled);
        actionBarOverlayEnabled = getResources().getBoolean(R.bool.action_bar_overlay_enabled);

        actionBar = (Toolbar) findViewById(R.id.toolbar);
        actionBar.setTitle(null);

        // The visit counter goes up on every onCreate before the checks below read it, so the
        // current visit already counts.
        preferences = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        int reviews = preferences.getInt("reviews", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("reviews", reviews + 1);
        editor.apply();

        // rate_status 0 means not answered yet, 1 means "not now" was chosen, 2 means the store or
        // mail option was chosen.
        rateStatus = preferences.getInt("rate_status", 0);
        allTime = preferences.getInt("all_time", 0);
        int reviewCount = preferences.getInt("reviews", 0);
        returns = preferences.getInt("returns", 0);
        int currentVersion = preferences.getInt("current_version", 0);
        // Stays -1 if the package lookup fails. It then differs from any stored version, so a user
        // with status 2 gets the prompt again.
        int appVersion = -1;

        PackageManager manager = this.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            appVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Three ways to show the prompt: first time after more than 30 minutes and 15 visits,
        // after "not now" once returns reaches 7, or after rating once the installed version code
        // differs from the one saved then. For example allTime 2000000, reviewCount 16 and status
        // 0 take the first branch.
        if (allTime > TIME_SHOW_RATE_DIALOG && reviewCount > COUNT_REVIEW_SHOW_RATE_DIALOG && rateStatus == 0) {
            showRateDialog();
        } else if (rateStatus == 1 && returns >= RETURNS_AFTER_RATE_CANCLE) {
            showRateDialog();
        } else if (rateStatus == 2 && appVersion != currentVersion) {
            showRateDialog();
        }

        // Runs before the list listener below is set, because that listener and the settings click
        // use mDrawerLayout.
        initDrawer();
        lvDrawerMenu = (ListView) findViewById(R.id.lv_drawer_menu);
        try {
            // A dedicated top padding is used when the resource exists; if the lookup throws
            // NotFoundException, the action bar height is used instead.
            final int topPadding = getResources().getDimensionPixelSize(R.dimen.recipe_drawer_menu_top_padding);
            lvDrawerMenu.setPadding(0, topPadding, 0, 0);
        } catch (Resources.NotFoundException ignored) {
            lvDrawerMenu.setPadding(0, CookoramaAPP.getActionBarSize(this), 0, 0);
        }
        lvDrawerMenu.setAdapter(new DrawerMenuAdapter(this));
        // A drawer entry does not navigate here: the drawer closes, the position becomes the
        // result code, and the activity finishes so the caller can open that section.
        lvDrawerMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                drawerPosition = i;
                setResult(drawerPosition);
                finish();
            }
        });
        // An empty footer view is appended below the last drawer item.
        lvDrawerMenu.addFooterView(new View(this));
        // Highlights the entry the caller passed, or the catalog entry when no extra was given.
        lvDrawerMenu.setItemChecked(drawerPosition, true);
        tvSettings = (TextView) findViewById(R.id.tv_settings);
        tvSettings.setTypeface(CookoramaAPP.museoSansCyrl500);
        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectLanguageDialog(FullRecipeActivity.this);
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        // The database wrapper must exist before initViews attaches click handlers and before
        // getRecipeById reads the favorites flag.
        dataBase = new DataBase(this);
        initViews();

        if (actionBarOverlayEnabled) {
            setActionBarStyle(ACTION_BAR_RECIPE);
        }
        // The request completes asynchronously. setViews later builds the pager from tabLayout, so
        // the tabs added below are in place when the adapter reads the tab count.
        getRecipeById(recipeId);
        tabLayout = (TabLayout) findViewById(R.id.detail_tabs);
        // Phones get three tabs (ingredients, description, comments) and tablets two, so the tab
        // index of each section depends on the device.
        if (!isTablet) {
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.full_recipe_tab_ingredients)));
        }
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.full_recipe_tab_description)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.full_recipe_tab_comments)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the index written by onSaveInstanceState; setViews applies it once the recipe
        // has loaded.
        currentTab = savedInstanceState.getInt("tab");
        contentUtils.onRestoreInstanceState(savedInstanceState);
    }

    private void createPager() {



        viewPager = (ViewPager) findViewById(R.id.viewpager);


        // A limit of 3 keeps every page (three at most) alive, so the comments fragment can still
        // be looked up after the user swipes away from it.
        viewPager.setOffscreenPageLimit(3);
        // Together with the tab listener this keeps the two widgets in step: swipes move the tab
        // indicator, and tab taps move the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // On phones the shopping button shows only on tab 0 (ingredients) and the comment
                // bar only on tab 2. On tablets the button always shows and comments are tab 1.
                if (!isTablet) {
                    btnAddToShop.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                    viewComment.setVisibility(tab.getPosition() == 2 ? View.VISIBLE : View.GONE);
                } else {
                    btnAddToShop.setVisibility(View.VISIBLE);
                    viewComment.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
                }
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The adapter takes the loaded recipe and the tab count, so this must run after
        // fullItemRecipe is set and all tabs are added.
        pagerAdapter = new FullRecipePagerAdapter(fragmentManager, tabLayout.getTabCount(), this, fullItemRecipe);
        viewPager.setAdapter(pagerAdapter);
        if (isTablet) {
            // On tablets the tab frame is raised above views that would otherwise cover it.
            findViewById(R.id.frame_tabs).bringToFront();
        }
    }

    /**
     * initializing navigation drawer
     */
    private void initDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle supplies drawer callbacks that switch the toolbar title and style between
        // drawer mode and recipe mode.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_menu_white_24dp, R.string.open_drawer, R.string.close_drawer) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerClosed(View view) {

                // With the overlay style and the header not stuck, the title is cleared so it does
                // not cover the header image. Otherwise the recipe title is shown, once loaded.
                if (actionBarOverlayEnabled && !mIsHeaderSticked) {
                    actionBar.setTitle(null);
                    setActionBarStyle(ACTION_BAR_RECIPE);
                } else {
                    // Before the recipe loads there is no title to show, so null is set.
                    actionBar.setTitle(fullItemRecipe != null ? fullItemRecipe.getRecipeTitle() : null);
                }

                // Rebuilds the options menu so onCreateOptionsMenu sees the new drawer state.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // While the drawer is open the toolbar shows the drawer title instead of the
                // recipe.
                actionBar.setTitle(R.string.action_bar_title_drawer);

                if (actionBarOverlayEnabled) {
                    setActionBarStyle(ACTION_BAR_COMMON);
                }
                supportInvalidateOptionsMenu();
            }
        };

        // hide default icon
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        // Registers the toggle so its open and close overrides above receive the drawer events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void initViews() {

        // These views exist only in the phone layout; setViews also checks isTablet before using
        // them.
        if (!isTablet) {
            tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setTypeface(CookoramaAPP.museoSansCyrl500);
            tvCategory = (TextView) findViewById(R.id.tv_category);
            tvCategory.setTypeface(CookoramaAPP.museoSansCyrl500);
        }


        btnAddToShop = findViewById(R.id.btn_add_to_shop);
        TextView tv = (TextView) btnAddToShop.findViewById(R.id.btn_add_to_shop_text);
        tv.setTypeface(CookoramaAPP.museoSansCyrl700);
        btnAddToShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until the recipe has loaded.
                if (fullItemRecipe != null) {
                    // Checks the database on every click instead of trusting a cached flag, so a
                    // recipe added elsewhere is reported as already present.
                    dataBase.open();
                    isFromShop = dataBase.isRecipeInShopping(fullItemRecipe.getId());
                    dataBase.close();

                    // Already in the shopping list: the button is disabled and a toast says so;
                    // nothing is written.
                    if (isFromShop) {
                        btnAddToShop.setEnabled(false);
                        CookoramaAPP.toast(getString(R.string.ingredients_isShoping));
                    } else {
                        CookoramaAPP.getInstance().trackEvent("FullRecipe", "ADD_TO_SHOPING", "name", fullItemRecipe.getRecipeTitle()+ " recipeID " + String.valueOf(recipeId), 1L);
                        isFromShop = true;
                        isFromFavs = true;

                        dataBase.open();
                        // Each database access is wrapped in open and close, the pattern used
                        // throughout this class.
                        dataBase.addRecipeToShopping(fullItemRecipe);
                        dataBase.close();

                        supportInvalidateOptionsMenu();
                        // Sets an app-wide flag that the ingredients-by-goods data needs updating
                        // after this addition.
                        CookoramaAPP.getInstance().setNeedUpdateIngredientsByGoods(true);
                        CookoramaAPP.toast(getString(R.string.toast_added_to_shopping));
                        btnAddToShop.setEnabled(false);
                    }
                }
            }
        });
        viewComment = findViewById(R.id.comment_layout);
        final View btnSendComment = findViewById(R.id.btn_send_comment);
        etComment = (EditText) findViewById(R.id.et_comment);
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the field holds at least one character; it
                // starts disabled further below.
                if (s.length() > 0) {
                    btnSendComment.setEnabled(true);
                } else {
                    btnSendComment.setEnabled(false);
                }
            }
        });
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the comment field without being logged in opens the login dialog and
                // drops focus, so nothing can be typed.
                if (hasFocus) {
                    if (!PreferencesManager.isAuthorizated()) {
                        new AuthorizationDialog(FullRecipeActivity.this);
                        etComment.clearFocus();
                    }
                } else if (v.getId() == R.id.et_comment) {
                    try {
                        InputMethodManager imm = (InputMethodManager) FullRecipeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        btnSendComment.setEnabled(false);
        btnSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked again at send time, because the state can change after the
                // field gained focus.
                if (PreferencesManager.isAuthorizated()) {
                    sendComment();
                } else {
                    new AuthorizationDialog(FullRecipeActivity.this);
                }
            }
        });
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        // The header image height is limited to a value the application computes for this
        // activity.
        imageView2.setMaxHeight(CookoramaAPP.calculateRecipeTitleImageMaxHeight(this));

        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up button returns a result code that differs from the back button's, so the
                // caller can tell them apart.
                setResult(RESULT_CODE_HOME_AS_UP_PRESSED);
                finish();
            }
        });

        btnFavorite = (ImageView) findViewById(R.id.btn_favorite);
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrRemoveFromFavorites();
            }
        });

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs the loaded recipe; before that the click does nothing.
                if (fullItemRecipe != null) {
                    new ShareRecipeDialog(FullRecipeActivity.this, uiHelper, fullItemRecipe);
                }
            }
        });

        toolBarTitle = (TextView) findViewById(R.id.toolbar_title);

        findViewById(R.id.btn_attachment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachDialog();
            }
        });
    }

    /**
     * show dialog window, returns result (PHOTO_TAKE_PERMISSIONS_REQUEST or PHOTO_PICK_PERMISSIONS_REQUEST)
     */
    public void showAttachDialog() {
        new AttachDialog(this, new AttachDialog.ResultCallback() {
            @Override
            public void onResult(int requestCode) {
                // Each choice goes to the permission check with the same code, which later selects
                // camera or gallery in addPhoto; other codes are ignored.
                switch (requestCode) {
                    case PHOTO_TAKE_PERMISSIONS_REQUEST: {
                        checkPermission(PHOTO_TAKE_PERMISSIONS_REQUEST);
                        break;
                    }
                    case PHOTO_PICK_PERMISSIONS_REQUEST: {
                        checkPermission(PHOTO_PICK_PERMISSIONS_REQUEST);
                        break;
                    }
                }
            }
        });
    }

    /**
     * send comment for Api
     */
    private void sendComment() {
        // Both response callbacks hide this dialog, so it closes on success, on failure and on a
        // server error.
        showProgressDialog(getString(R.string.dialog_posting));
        ApiEndpointInterface apiEndpointInterface = ApiManager.getService();
        // The list holds the uploaded photo value when setImage ran first, and is empty otherwise.
        ArrayList<String> images = new ArrayList<>();
        if (imageForUpload != null)
            images.add(imageForUpload);

        // The emoji conversion is applied to the text before it is sent.
        String text= EmojiUtils.replaceEmojiForSend(etComment.getText().toString());
        Log.i("TAG", "sendComment: " + text);

        // The recipe id is made a string by concatenation. The access token and current language
        // travel with every comment.
        Call<BaseResponse<Boolean>> call = apiEndpointInterface.sendComment(
                "" + recipeId,
                text,
                "0",
                PreferencesManager.getAccessToken(),
                images,
                UrlBuilder.getLanguage());
        call.enqueue(new Callback<BaseResponse<Boolean>>() {
            @Override
            public void onResponse(Call<BaseResponse<Boolean>> call, Response<BaseResponse<Boolean>> response) {
                // A response with an unsuccessful HTTP status shows nothing; only the dialog is
                // hidden and the photo value cleared.
                if (response.isSuccessful()) {
                    // When the server reports no error, the comments fragment is found through the
                    // adapter and reloaded with true. Any exception, such as a missing fragment,
                    // is printed and ignored.
                    if (!response.body().isStateError()) {
                        try {
                            ((FragmentCommentsFullRecipe) pagerAdapter.getFragment(FragmentCommentsFullRecipe.TAG)).getComments(recipeId, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        // When the server reports an error, its message is shown as a toast and
                        // written to the log.
                        Utils.showToast(FullRecipeActivity.this, response.body().getErrorMassage());
                        Log.i("TAG", "onResponse: "+ response.body().getErrorMassage());


                    }
                }

                imageForUpload = null;
                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<BaseResponse<Boolean>> call, Throwable t) {
                Utils.showToast(FullRecipeActivity.this, getString(R.string.check_internet_connection));
                hideProgressDialog();
                imageForUpload = null;
            }
        });
        // These run right after the request is queued, not after the reply: the field is emptied,
        // the photo value is dropped and the keyboard is hidden.
        etComment.setText("");
        imageForUpload = null;
        Utils.hideSoftKeyboard(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after onCreate and state restore brings the toggle indicator in line with the
        // drawer's open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle gets the new configuration before the superclass handles it.
        mDrawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only while the drawer is open is the superclass asked to build the menu; otherwise it
        // returns true and adds no items.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    /**
     * Add or remove recipe from favorites
     */
    public void addOrRemoveFromFavorites() {
        // Toggles on isFromFavs, which starts from the database in getRecipeById. Before the
        // recipe loads, neither branch runs.
        if (isFromFavs && fullItemRecipe != null) {
            dataBase.open();
            dataBase.deleteRecipeFromFavorites(fullItemRecipe);
            dataBase.close();

            isFromFavs = false;
            CookoramaAPP.toast(getString(R.string.tost_deleted_from_favorites));
            btnFavorite.setImageResource(R.drawable.ic_ab_addtofavs_not_added);
        } else if (fullItemRecipe != null) {
            // Only additions are tracked as analytics events; removals are not.
            CookoramaAPP.getInstance().trackEvent("FullRecipe", "ADD_TO_FAVORITES", "name", fullItemRecipe.getRecipeTitle() + " recipeID" + String.valueOf(recipeId), 1L);

            isFromFavs = true;

            dataBase.open();
            dataBase.addRecipeToFavorites(fullItemRecipe);
            dataBase.close();

            CookoramaAPP.toast(getString(R.string.toast_added_to_favorites));
            btnFavorite.setImageResource(R.drawable.ic_ab_addtofavs_added);
        }
    }

    /**
     * Load and set image from server for recipe's avatar
     */
    private void loadAvatarRecipe(ImageView imageView) {
        // Needs fullItemRecipe, so it is called only from setViews after the recipe has loaded.
        ImageLoader.getInstance().displayImage(fullItemRecipe.getBitmapURL(), imageView);
    }

    /**
     * set title, image and category
     */
    private void setViews() {
        // The favorite icon reflects the flag read from the database when the request started.
        btnFavorite.setImageResource(isFromFavs ? R.drawable.ic_ab_addtofavs_added : R.drawable.ic_ab_addtofavs_not_added);

        // The toolbar is raised above the header image that loads into imageView2.
        actionBar.bringToFront();
        loadAvatarRecipe(imageView2);
        if (!isTablet) {
            tvTitle.setText(fullItemRecipe.getRecipeTitle());
            tvCategory.setText(fullItemRecipe.getBlogs());
            tvCategory.setTypeface(CookoramaAPP.museoSansCyrl500);

            ControllableAppBarLayout mAppBar = (ControllableAppBarLayout) findViewById(R.id.appbar);
            // With the header fully expanded the toolbar is transparent and its title empty; fully
            // collapsed, it gets the header color and shows the recipe title.
            mAppBar.setOnStateChangeListener(new ControllableAppBarLayout.OnStateChangeListener() {
                @Override
                public void onStateChange(ControllableAppBarLayout.State state) {
                    if (state == ControllableAppBarLayout.State.EXPANDED) {
                        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_ab_ts));
                        toolBarTitle.setText("");
                        Log.i("logger", "onOffsetChanged: expand");
                    } else if (state == ControllableAppBarLayout.State.COLLAPSED) {

                        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_header_color)));
                        toolBarTitle.setText(fullItemRecipe.getRecipeTitle());
                        Log.i("logger", "onOffsetChanged: collapse");
                    }
                }
            });
        }


        // The pager is built only now, because its adapter needs the loaded recipe.
        createPager();
        // The container exists only in the tablet layout. It is emptied and given a fresh
        // ingredients fragment for this recipe.
        if (findViewById(R.id.fragment_ingredients) != null) {
            ((ViewGroup) findViewById(R.id.fragment_ingredients)).removeAllViews();
            FragmentIngredientsFullRecipe ingredientsFullRecipe = FragmentIngredientsFullRecipe.getInstance(fullItemRecipe);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_ingredients, ingredientsFullRecipe)
                    .commit();
        }
        // Selecting the tab fires the tab listener, which moves the pager and sets the shopping
        // and comment views. The saved index must be below the tab count of the current layout.
        tabLayout.getTabAt(currentTab).select();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Screen tracking happens here in onStart and again in onResume under another screen name.
        CookoramaAPP.getInstance().trackScreen("Recipe_Screen");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Adds the time since the last onResume, so each foreground stretch counts once toward the
        // rate-prompt threshold.
        stopTime = System.currentTimeMillis();
        addReviewTime(stopTime - startTime);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CODE_BACK_PRESSED);
        finish();
        // A reverse transition is played for back navigation.
        overridePendingTransition(R.anim.animation_back_enter, R.anim.animation_back_leave);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the start of the foreground stretch that onStop measures.
        startTime = System.currentTimeMillis();
        CookoramaAPP.getInstance().trackScreen("FullRecipe");
        uiHelper.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        uiHelper.onSaveInstanceState(outState);
        contentUtils.onSaveInstanceState(outState);
        try {
            // viewPager exists only after the recipe loads, so an earlier save throws and is
            // caught, and no tab is stored. Page 1 is saved as 0 in landscape and as 2 in
            // portrait; other pages are saved as they are.
            int orientation = getResources().getConfiguration().orientation;
            int position = viewPager.getCurrentItem();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && position == 1){position--;}
            if (orientation == Configuration.ORIENTATION_PORTRAIT && position == 1){position++;}
            outState.putInt("tab", position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The superclass saves last, after the helpers and the tab index are added to the bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    private void addReviewTime(long time) {
        // Reads the stored total again rather than using the field, which still holds the value
        // read in onCreate. For example 1750000 plus a 60000 ms visit stores 1810000, which passes
        // the 30-minute threshold on a later launch.
        int allTime = preferences.getInt("all_time", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("all_time", allTime + (int) time);
        editor.apply();
    }

    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The custom layout supplies title, message and two text buttons. With cancel disabled,
        // only the buttons dismiss the dialog.
        final View rateDialog = inflater.inflate(R.layout.rate_dialog, null);
        builder.setView(rateDialog)
                .setCancelable(false);


        final AlertDialog alert = builder.create();
        TextView title = (TextView)rateDialog.findViewById(R.id.tv_title);
        title.setTypeface(CookoramaAPP.museoSansCyrl500);
        title.setText(getString(R.string.rate_application));

        TextView message = (TextView)rateDialog.findViewById(R.id.tv_message);
        message.setTypeface(CookoramaAPP.museoSansCyrl500);
        message.setText(getString(R.string.if_you_like));

        TextView neutralButton = (TextView) rateDialog.findViewById(R.id.tv_neutral_button);
        neutralButton.setText(getString(R.string.up_to_four_stars));
        neutralButton.setTypeface(CookoramaAPP.museoSansCyrl700);
        // "Up to four stars" closes this dialog and opens the feedback dialog instead of going to
        // the store.
        neutralButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.cancel();
                showLowRateDialog();
            }
        });

        TextView positiveButton = (TextView) rateDialog.findViewById(R.id.tv_positive_button);
        positiveButton.setText(getString(R.string.fifth_stars));
        positiveButton.setTypeface(CookoramaAPP.museoSansCyrl700);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.cancel();

                CookoramaAPP.getInstance().trackEvent("FullRecipe", "RATE", "rate_result","5 stars", 0L);

                // Five stars opens the app's store listing. Status 2 and the current version code
                // are stored, so the prompt returns only after an update.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.stfalcon.cookorama"));
                startActivity(intent);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("rate_status", 2);

                PackageManager manager = getPackageManager();
                try {
                    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                    editor.putInt("current_version", info.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If the version lookup fails, only the status is saved; current_version then
                // stays at its old value.
                editor.apply();
            }
        });

        alert.show();
    }

    private void showLowRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View rateDialog = inflater.inflate(R.layout.rate_dialog, null);
        builder.setView(rateDialog)
                .setCancelable(false);


        final AlertDialog alert = builder.create();
        TextView title = (TextView)rateDialog.findViewById(R.id.tv_title);
        title.setTypeface(CookoramaAPP.museoSansCyrl500);
        title.setText(getString(R.string.rate_dialog_your_response));

        TextView message = (TextView)rateDialog.findViewById(R.id.tv_message);
        message.setTypeface(CookoramaAPP.museoSansCyrl500);
        message.setText(getString(R.string.rate_dialog_we_want_to_hear));

        TextView neutralButton = (TextView) rateDialog.findViewById(R.id.tv_neutral_button);
        neutralButton.setText(getString(R.string.rate_dialog_not_now));
        neutralButton.setTypeface(CookoramaAPP.museoSansCyrl700);
        // "Not now" sets status 1 and resets returns to 0, so onCreate waits until returns reaches
        // RETURNS_AFTER_RATE_CANCLE.
        neutralButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CookoramaAPP.getInstance().trackEvent("FullRecipe", "RATE", "rate_result","not now", 0L);
                alert.cancel();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("rate_status", 1);
                editor.putInt("returns", 0);
                editor.apply();
            }
        });

        TextView positiveButton = (TextView) rateDialog.findViewById(R.id.tv_positive_button);
        positiveButton.setText(getString(R.string.rate_dialog_mail_to));
        positiveButton.setTypeface(CookoramaAPP.museoSansCyrl700);
        // Choosing mail counts as an answer: two analytics events are sent, status 2 and the
        // version are saved, and a mail chooser opens addressed to the email string resource.
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.cancel();

                CookoramaAPP.getInstance().trackEvent("FullRecipe", "RATE", "rate_result","1-4 stars", 0L);
                CookoramaAPP.getInstance().trackEvent("FullRecipe", "RATE", "rate_result","mail", 0L);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("rate_status", 2);

                PackageManager manager = getPackageManager();
                try {
                    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                    editor.putInt("current_version", info.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                editor.apply();


                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getString(R.string.stfalcon_email), null));
                startActivity(Intent.createChooser(mailIntent, getString(R.string.rate_dialog_we_want_to_hear)));
            }
        });

        alert.show();
    }

    @Override
    public void onLoadContentProgress(int progress) {
    }

    @Override
    public void onContentLoaded(Uri contentUri, String url) {
        // Each delivered image goes to the upload flow, which posts a comment when the upload
        // succeeds.
        setImage(contentUri);
    }

    @Override
    public void onError(String error) {
        // Failure and cancellation both show the same pick-error toast and start no upload.
        Toast.makeText(this, R.string.error_pick, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCanceled() {
        Toast.makeText(this, R.string.error_pick, Toast.LENGTH_SHORT).show();
    }

    /**
     * upload image on server
     */
    private void setImage(final Uri uri) {
        // The dialog stays up until one of the Picasso or upload callbacks below hides it.
        showProgressDialog("Upload photo");
        Log.i("TAG", "setImage: " + uri);
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The loaded bitmap and the source uri are passed to the rotate helper before the
                // file is read from the uri's path.
                ContentUtils.rotateImage(uri, bitmap);
                // The file is read from the uri path; with no path the upload is skipped and a
                // pick-error toast is shown.
                if (uri.getPath() != null) {
                    File file = new File(uri.getPath());
                    // The request body is built straight from the file with the image media type,
                    // together with the language and access token.
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
                    ApiManager.getService().upload(requestFile, UrlBuilder.getLanguage(), PreferencesManager.getAccessToken()).enqueue(new Callback<BaseResponse<String>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                            // An unsuccessful status or an empty body ends the flow here with an
                            // upload error, and no comment is sent.
                            if (!response.isSuccessful() || response.body() == null) {
                                Toast.makeText(FullRecipeActivity.this, R.string.error_upload, Toast.LENGTH_SHORT).show();
                                hideProgressDialog();
                                return;
                            }
                            if (!response.body().isStateError()) {
                                Log.i("TAG", "onResponse: " + response.body().getResponse());
                                // The stored value is read by sendComment, which also posts
                                // whatever text is in the comment field.
                                imageForUpload = response.body().getResponse();
                                sendComment();
                            } else {
                                Log.i("TAG", "onResponse: "+ response.body().getErrorMassage());
                                Utils.showToast(FullRecipeActivity.this, response.body().getErrorMassage());
                            }
                            hideProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                            Toast.makeText(FullRecipeActivity.this, R.string.error_upload, Toast.LENGTH_SHORT).show();
                            hideProgressDialog();
                        }
                    });
                } else {
                    Toast.makeText(FullRecipeActivity.this, R.string.error_pick, Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Toast.makeText(FullRecipeActivity.this, R.string.error_pick, Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

        };
        // Picasso decodes the uri scaled and center-cropped to 1024 by 1024 and delivers the
        // bitmap to the held target.
        Picasso.get().load(uri).centerCrop().resize(1024, 1024).into(target);
    }

    /**
     * get recipe from Api
     *
     * @param id recipe's id
     */
    private void getRecipeById(int id) {

        dataBase.open();
        // Uses the recipeId field instead of the parameter; onCreate passes that same value.
        isFromFavs = dataBase.isRecipeInFavorites(recipeId);
        dataBase.close();
        // The options menu is rebuilt after the favorites flag is read.
        supportInvalidateOptionsMenu();

        Bundle bundle = new Bundle();
        bundle.putInt(SpiceDataService.DATA, id);
        // The bundle key DATA carries the recipe id to the service.
        SpiceDataService recipeRequest = new SpiceDataService(this, SpiceDataService.GET_RECEIPE_BY_ID, bundle);
        // The result arrives in onResultTaskListener; a failure only logs and shows a connection
        // toast.
        getSpiceManager().execute(recipeRequest, onResultTaskListener);

    }

    /**
     * on result from task
     */
    private final class OnResultTaskListener implements RequestListener<ResultTask> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.i(LOG_TAG, "Error: " + spiceException.getMessage());
            Utils.showToast(FullRecipeActivity.this, getString(R.string.check_internet_connection));
        }

        @Override
        public void onRequestSuccess(ResultTask task) {
            // Only results of the recipe-by-id type are handled; other task types are ignored.
            if (task.getType() == SpiceDataService.GET_RECEIPE_BY_ID) {
                Item_list result = (Item_list) task.getResult();
                try {
                    // The cast and setViews are inside one try block, so a wrong result type or
                    // any exception while filling views is printed and the screen stays unfilled.
                    fullItemRecipe = (FullItemRecipe) result;
                    CookoramaAPP.getInstance().trackEvent("FullRecipe", "RECIPE", "name", fullItemRecipe.getRecipeTitle() + " recipeID " + String.valueOf(recipeId), 1L);
                    setViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Results for the share dialogs go to the helper; both outcomes are only logged.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");
            }
        });
        // This code comes from another activity that added a comment. The comments fragment
        // reloads with false, and a missing fragment is caught.
        if (resultCode == RESULT_CODE_ADDED_COMMENT){
            try {
                ((FragmentCommentsFullRecipe) pagerAdapter.getFragment(FragmentCommentsFullRecipe.TAG)).getComments(recipeId, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Every result is also passed to the content helper, which reports back through the pick
        // listener methods.
        contentUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply custom fonts to views in
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Check permission and upload image on server
     *
     * @param requestCode (PHOTO_TAKE_PERMISSIONS_REQUEST or PHOTO_PICK_PERMISSIONS_REQUEST)
     */
    public void checkPermission(int requestCode) {

        // With both storage permissions already granted, the chosen action starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            addPhoto(requestCode);
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // Otherwise both permissions are requested under the attach request code, which
            // onRequestPermissionsResult hands to addPhoto.
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    /**
     * callback on permission granted
     *
     * @param requestCode  (PHOTO_TAKE_PERMISSIONS_REQUEST or PHOTO_PICK_PERMISSIONS_REQUEST)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Both results must be granted, in the order of the request array (write, then read). A
        // denial or a shorter array leaves the request without any action.
        if ((grantResults.length > 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            addPhoto(requestCode);
        }
    }

    private void addPhoto(int requestCode) {
        // Code 1 opens the camera and code 2 the image picker; other codes do nothing.
        switch (requestCode) {
            case PHOTO_TAKE_PERMISSIONS_REQUEST: {
                contentUtils.takePhoto();
                break;
            }
            case PHOTO_PICK_PERMISSIONS_REQUEST: {
                contentUtils.pickContent(ContentUtils.Content.IMAGE);
                break;
            }
        }
    }

    public void setActionBarStyle(int style) {
    }

}
