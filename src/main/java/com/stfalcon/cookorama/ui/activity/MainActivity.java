/*
 * Hosts the app's main screens (catalog, new recipes, favorites, shopping list and search) as
 * fragments swapped into one container, with a navigation list shown in a sliding drawer or
 * inline, as a resource flag decides. Each screen switch is pushed onto the fragment back stack
 * under its tag. Each recipe opened in a separate activity adds an empty back-stack entry tagged
 * "recipe" and an id in recipesIds, so popping the stack can start that recipe again. A back-stack
 * listener recomputes currentFragment from the top entry, and currentFragment then decides which
 * options menu is built and which drawer row is checked. Notification intents, read on start and
 * in onNewIntent, open the new-recipes screen and, for a single recipe, that recipe, while
 * activity results go to BillingManager before the activity's own result codes.
 */
package com.stfalcon.cookorama.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.stfalcon.cookorama.CookoramaAPP;
import com.stfalcon.cookorama.R;
import com.stfalcon.cookorama.adapters.DrawerMenuAdapter;
import com.stfalcon.cookorama.entities.IngredientItem;
import com.stfalcon.cookorama.services.DataParser;
import com.stfalcon.cookorama.ui.dialog.NewCapabilityDialog;
import com.stfalcon.cookorama.ui.dialog.SelectLanguageDialog;
import com.stfalcon.cookorama.ui.dialog.SendListDialog;
import com.stfalcon.cookorama.ui.dialog.ShareAppDialog;
import com.stfalcon.cookorama.ui.fragments.FragmentCatalog;
import com.stfalcon.cookorama.ui.fragments.FragmentFavorites;
import com.stfalcon.cookorama.ui.fragments.FragmentSearch;
import com.stfalcon.cookorama.ui.fragments.FragmentShopping;
import com.stfalcon.cookorama.ui.views.SearchEditText;
import com.stfalcon.cookorama.utils.BillingManager;

import java.util.ArrayList;

public class MainActivity extends BaseSpiceActivity {
    /**
     * These tags serve both as fragment tags and as back-stack entry names, so one string finds
     * the fragment after restore and identifies the screen when the stack is read.
     */
    public static final String FRAGMENT_CATALOG_TAG = "catalog";
    public static final String FRAGMENT_FAVORITES_TAG = "favorites";
    public static final String FRAGMENT_SHOPPING_TAG = "shopping";
    public static final String FRAGMENT_UPDATES_TAG = "catalog_updates";
    public static final String FRAGMENT_SEARCH_TAG = "search";
    /**
     * Name for back-stack entries that carry no fragment; one is pushed per recipe opened through
     * openRecipeAndAddToBackStack, so findFragmentByTag never returns anything for it.
     */
    public static final String ACTIVITY_RECIPE_FAKE_TAG = "recipe";
    /**
     * Array order must match the FRAGMENT_TYPE_* values, because getFragmentPositionByTag returns
     * the array index as the type; for example "favorites" sits at index 2, which equals
     * FRAGMENT_TYPE_FAVORITES.
     */
    public static final String[] FRAGMENTS_TAGS = new String[]{
            FRAGMENT_UPDATES_TAG, FRAGMENT_CATALOG_TAG, FRAGMENT_FAVORITES_TAG, FRAGMENT_SHOPPING_TAG, FRAGMENT_SEARCH_TAG
    };
    /**
     * These positions are shared by drawer rows, currentFragment and the result codes that
     * onActivityResult passes on to openFragment.
     */
    public static final int FRAGMENT_TYPE_NEW = 0;
    public static final int FRAGMENT_TYPE_CATALOG = 1;
    public static final int FRAGMENT_TYPE_FAVORITES = 2;
    public static final int FRAGMENT_TYPE_SHOPPING = 3;
    public static final int FRAGMENT_TYPE_SEARCH = 4;
    private static final String TAG = MainActivity.class.getName();
    /**
     * Preferences file read and updated by initFragments for the rate counters.
     */
    private static final String APP_PREFERENCES = "reate";
    public static final String INSTANCE_STATE_CURRENT_FRAGMENT = "current_fragment";
    public static final String INSTANCE_STATE_RECIPES_IDS = "recipe_ids";
    /**
     * Shared static: the new-recipe count of the latest notification.
     */
    public static int count;

    /**
     * References are kept so that reselecting a screen reuses the same instance;
     * onRestoreInstanceState and findCurrentFragment refill them from the fragment manager.
     */
    private FragmentCatalog fragmentUpdates;
    private FragmentCatalog fragmentCatalog;
    private FragmentFavorites fragmentFavorites;
    private FragmentShopping fragmentShopping;
    private FragmentSearch fragmentSearch;
    private FragmentManager fragmentManager;
    private ActionBar actionBar;
    private String actionBarTitle;
    private DrawerLayout mDrawerLayout;
    private ListView lvDrawerMenu;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Starts at -1 so the first openFragment(FRAGMENT_TYPE_CATALOG) does not match the "already
     * open" early return.
     */
    private int currentFragment = -1;
    private boolean drawerEnabled;
    /**
     * Set by onBackPressed just before the pop and cleared by findCurrentFragment, so a "recipe"
     * entry reached by going back starts its recipe again, while one that was just pushed does
     * not.
     */
    private boolean isBackPressed = false;
    /**
     * Kept so initFragments, which runs later from onResume, can tell a first start (null) from a
     * recreation, where the fragment manager restores the screens itself.
     */
    private Bundle savedInstanceState;
    private Context context;
    /**
     * Ids of recipes opened through openRecipeAndAddToBackStack, appended in that order; the last
     * id is the one dropped and restarted when back lands on a "recipe" entry.
     */
    private ArrayList<Integer> recipesIds = new ArrayList<>();
    /**
     * Created with the activity; initHelper is called in onCreate and onDestroy at teardown.
     */
    public BillingManager billingManager = new BillingManager(this);
    private Toolbar toolbar;

    /**
     * Caches the support fragment manager on first use.
     */
    private FragmentManager getFManager() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        return fragmentManager;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the reference is kept here; the first screen is built in onResume through
        // initFragments, not during creation.
        this.savedInstanceState = savedInstanceState;
        this.context = this;

        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.action_bar_title_drawer);
        if (!getResources().getBoolean(R.bool.orientation_change_enabled))
            //переводим экран в вертикальную ориентацию, для телефона та и планшета.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // обновляем продукты для экрана покупок
        CookoramaAPP.getInstance().refreshIngredientsForShoppingByGoodsIfNeed();

        // меню в Drawer или обычное? Флаг берем из ресурсов
        drawerEnabled = getResources().getBoolean(R.bool.menu_drawer_enabled);
        // In drawer mode the toolbar icon opens the drawer; otherwise a back arrow is shown. The
        // list is looked up in both modes because the same list is the inline menu.
        if (drawerEnabled) {
            setNavigationToolbarMenu();
            initDrawer();
        } else
            setNavigationToolbarBack();
        lvDrawerMenu = (ListView) findViewById(R.id.lv_drawer_menu);

        // настраиваем меню в Drawer или обычное
        FrameLayout flFooterView = new FrameLayout(this); // Фьюшка чтобы не затягивало листвиев под общей футер
        // The settings and share group is detached from its parent before being added as a list
        // footer, since a view can have only one parent; it takes the list's layout params so it
        // fills the footer frame.
        View bottomView = findViewById(R.id.bottom_group);
        ((ViewGroup) bottomView.getParent()).removeView(bottomView);
        bottomView.setLayoutParams(lvDrawerMenu.getLayoutParams());
        flFooterView.addView(bottomView);
        lvDrawerMenu.addFooterView(flFooterView);
        lvDrawerMenu.setAdapter(new DrawerMenuAdapter(this)); // настраиваем меню

        //слушаем нажатие на пункты в меню
        lvDrawerMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
                // The row position is used directly as a FRAGMENT_TYPE_* value; positions with no
                // case in openFragment, such as FRAGMENT_TYPE_SEARCH, return there without a
                // transaction.
                openFragment(position);
                tryCloseDrawer();
            }
        });
        TextView tvSettings = (TextView) findViewById(R.id.tv_settings);
        tvSettings.setTypeface(CookoramaAPP.museoSansCyrl500);
        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Settings open as a separate activity with the same enter and leave animation
                // used for recipes.
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                tryCloseDrawer();
            }
        });

        TextView tvShare = (TextView) findViewById(R.id.tv_share);
        tvShare.setTypeface(CookoramaAPP.museoSansCyrl500);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new ShareAppDialog(MainActivity.this);
                tryCloseDrawer();
            }
        });

        setActionBarTitle(getString(R.string.action_bar_title_drawer));
        //выбор языка интерфейса при первом запуске
        if (!CookoramaAPP.getInstance().getIsApplicationLanguageEnabledFromPrefs()) {
            new SelectLanguageDialog(this);
        } else if (CookoramaAPP.getInstance().getIsHaveNewCapabilities()) { // новые возможности
            CookoramaAPP.getInstance().saveIsHaveNewCapabilities(false);
            new NewCapabilityDialog(this);
        }

        // Billing setup must precede onActivityResult, which hands results to billingManager
        // first.
        billingManager.initHelper();

        // Added once here, not on every resume, so each back stack change runs it once.
        getFManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // An empty stack means the last screen was popped, so the activity finishes;
                // findCurrentFragment still runs and, with no top tag, falls back to the catalog.
                if(getFManager().getBackStackEntryCount() == 0){finish();}
                findCurrentFragment();
            }
        });
    }

    /**
     * задаем кнопку трех линий как меню открытия drawer menu
     */
    private void setNavigationToolbarMenu() {
        // Tablets get no navigation icon; other devices get the three-line menu icon.
        if (getResources().getBoolean(R.bool.isTablet)){
            toolbar.setNavigationIcon(null);
        }else {
            toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        }
    }

    /**
     * задаем стрелочку как меню возврата назад
     */
    private void setNavigationToolbarBack(){
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Billing resources are released after the activity's own teardown.
        billingManager.onDestroy();
    }

    /**
     * инициализируем фрагменты
     */
    private void initFragments() {

        if (savedInstanceState == null) {
            // When rate_status is 1, each fresh start raises the "returns" counter by one, for
            // example from 3 to 4; other statuses leave it untouched.
            int rateStatus;
            SharedPreferences rate = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
            rateStatus = rate.getInt("rate_status", 0);
            if (rateStatus == 1) {
                int returns = rate.getInt("returns", 0);
                SharedPreferences.Editor edit = rate.edit();
                edit.putInt("returns", returns + 1);
                edit.apply();

            }
            //через бек стек определяем какой фрагмент у нас показывается в данный момент
            if (getFManager().getBackStackEntryCount() == 0) {
                openFragment(FRAGMENT_TYPE_CATALOG);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The id list is saved alongside the position so that, after rotation, the "recipe"
        // back-stack entries the manager restores still have their ids.
        outState.putIntegerArrayList(INSTANCE_STATE_RECIPES_IDS, recipesIds);
        outState.putInt(INSTANCE_STATE_CURRENT_FRAGMENT, currentFragment);
        super.onSaveInstanceState(outState);
    }

    /**
     * после смены ориентации телефона находим фрагменты по тегам и загоняем в них все что нужно
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored fragments are new instances, so the fields are refreshed from the manager;
        // both catalog variants recompute item sizes for the new orientation.
        fragmentCatalog = (FragmentCatalog) getFManager().findFragmentByTag(FRAGMENT_CATALOG_TAG);
        if (fragmentCatalog != null)             fragmentCatalog.recalculateItemsSize();
        fragmentUpdates = (FragmentCatalog) getFManager().findFragmentByTag(FRAGMENT_UPDATES_TAG);
        if (fragmentUpdates != null)             fragmentUpdates.recalculateItemsSize();
        fragmentFavorites = (FragmentFavorites) getFManager().findFragmentByTag(FRAGMENT_FAVORITES_TAG);
        fragmentShopping = (FragmentShopping) getFManager().findFragmentByTag(FRAGMENT_SHOPPING_TAG);
        fragmentSearch = (FragmentSearch) getFManager().findFragmentByTag(FRAGMENT_SEARCH_TAG);
        // Defaults to the catalog when no position was saved.
        currentFragment = savedInstanceState.getInt(INSTANCE_STATE_CURRENT_FRAGMENT, FRAGMENT_TYPE_CATALOG);
        recipesIds = savedInstanceState.getIntegerArrayList(INSTANCE_STATE_RECIPES_IDS);
        lvDrawerMenu.setItemChecked(currentFragment, true);
    }

    /**
     * The drawer layout exists only in drawer mode, so closing is skipped otherwise.
     */
    private void tryCloseDrawer() {
        if (drawerEnabled)
            mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * при необходимости создаем инструменты для выдвигаюшегося меню
     */
    private void initDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar button and swaps the action bar title on open
        // and close.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                           // mHost
                mDrawerLayout,                  // mDrawerLayout
                R.drawable.ic_menu_white_24dp,  // icon
                R.string.open_drawer,           // desc
                R.string.close_drawer) {        // close
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            public void onDrawerClosed(View view) {
                // The title set by setActionBarTitle is restored, and the menu is rebuilt so the
                // screen's items come back.
                setActionBarTitle(actionBarTitle);
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                // The drawer title is set straight on the action bar, leaving actionBarTitle
                // intact for onDrawerClosed; onCreateOptionsMenu adds no screen items while the
                // drawer is open.
                actionBar.setTitle(R.string.action_bar_title_drawer);
                supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    /**
     * ищем нужный фрагмент по имени и делаем его текущим
     */
    private void findCurrentFragment() {
        // Called from the back-stack listener after every change, so it runs for pushes as well as
        // pops.
        final String tag = getFragmentTagFromBackStack(1);
        Fragment fragment;
        // Null means the stack is empty; the catalog row is marked as current.
        if (tag == null) {
            currentFragment = FRAGMENT_TYPE_CATALOG;
            lvDrawerMenu.setItemChecked(FRAGMENT_TYPE_CATALOG, true);
            return;
        }
        final int lastIndex = recipesIds.size();
        // Back landed on a recipe entry. The last stored id is dropped and that recipe is
        // reopened. The drawer is marked from the entry beneath it, or the one beneath that when
        // it is search, falling back to the catalog.
        if (ACTIVITY_RECIPE_FAKE_TAG.equals(tag) && lastIndex > 0 && isBackPressed) {
            // With ids [12, 40] and a "recipe" entry on top after a back press, 40 is removed and
            // recipe 40 is started again; the entry itself stays on the stack.
            final int index = recipesIds.get(lastIndex - 1);
            recipesIds.remove(lastIndex - 1);
            if (getFManager().getBackStackEntryCount() > 1) {

                // Offset 2 reads the entry below the top, so the drawer row matches the screen
                // under the recipe.
                currentFragment = getFragmentPositionByTag(getFragmentTagFromBackStack(2));
                if (currentFragment != FRAGMENT_TYPE_SEARCH)
                    lvDrawerMenu.setItemChecked(currentFragment, true);
                else if (getFManager().getBackStackEntryCount() > 2) {
                    final int previousPosition = getFragmentPositionByTag(getFragmentTagFromBackStack(3));
                    if (previousPosition != FRAGMENT_TYPE_SEARCH)
                        lvDrawerMenu.setItemChecked(previousPosition, true);
                } else {
                    lvDrawerMenu.setItemChecked(FRAGMENT_TYPE_CATALOG, true);
                }
            }
            openRecipe(index);
            isBackPressed = false;
            return;
        } else if (ACTIVITY_RECIPE_FAKE_TAG.equals(tag)) {
            isBackPressed = false;
            return;
        }

        // находим текущий фрагмент
        fragment = getFManager().findFragmentByTag(tag);
        // Unknown tags map to the catalog, so currentFragment always holds a valid type here.
        currentFragment = getFragmentPositionByTag(tag);

        // The field is replaced with the instance the manager holds, which after recreation
        // differs from the one created earlier.
        switch (currentFragment) {
            case FRAGMENT_TYPE_NEW:
                fragmentUpdates = (FragmentCatalog) fragment;
                break;
            case FRAGMENT_TYPE_CATALOG:
                fragmentCatalog = (FragmentCatalog) fragment;
                break;
            case FRAGMENT_TYPE_FAVORITES:
                fragmentFavorites = (FragmentFavorites) fragment;
                break;
            case FRAGMENT_TYPE_SHOPPING:
                fragmentShopping = (FragmentShopping) fragment;
                break;
            case FRAGMENT_TYPE_SEARCH:
                fragmentSearch = (FragmentSearch) fragment;
                break;

        }

        // The search screen has no drawer row of its own, so the row from before the search stays
        // checked.
        if (currentFragment != FRAGMENT_TYPE_SEARCH)
            lvDrawerMenu.setItemChecked(currentFragment, true);
        // The menu is rebuilt because its content depends on currentFragment.
        supportInvalidateOptionsMenu();
    }

    /**
     * пытаемся получить тег фрагмента по смещению от последнего до первого добавленным в бэк стек
     *
     * @param offset смещение
     * @return тег фрагмента
     */
    private String getFragmentTagFromBackStack(final int offset) {
        final int backStackEntryCount = getFManager().getBackStackEntryCount();
        // Offset 1 is the top entry. It returns null unless at least offset entries exist. With 3
        // entries, offset 1 gives entry 2; with 1 entry, offset 1 gives entry 0.
        return backStackEntryCount < offset ?
                null :
                getFManager().getBackStackEntryAt(
                        backStackEntryCount - offset).getName();
    }

    /**
     * получаем номер позиции фрагмента дел таг//0-новые//1-каталог//2-избранное//3-покупки//4-поиск
     *
     * @param tag тег фрагмента
     * @return позиция фрагмента
     */
    private int getFragmentPositionByTag(final String tag) {
        // Returns the array index of the tag; null, "recipe" and any unlisted tag fall back to
        // FRAGMENT_TYPE_CATALOG, while for example "shopping" gives 3.
        final int count = FRAGMENTS_TAGS.length;
        for (int i = 0; i < count; i++) {
            if (FRAGMENTS_TAGS[i].equals(tag)) return i;
        }
        return FRAGMENT_TYPE_CATALOG;
    }

    /**
     * при событии переключения на предыдущий фрагмент, обновляем если нужно
     */
    @Override
    public void onBackPressed() {

        // When the catalog is shown and its needChangeFragment returns false, back is consumed
        // there and nothing is popped.
        if (currentFragment == FRAGMENT_TYPE_CATALOG && fragmentCatalog != null && !fragmentCatalog.needChangeFragment()) {
            return;
        }

        // With one entry left, popping would empty the stack, so the activity finishes; the pop
        // below still runs and the listener's zero-count check calls finish too.
        if (getFManager().getBackStackEntryCount() == 1) {
            finish();
        }

        // Set before the pop so the listener call triggered by it sees a user back press.
        isBackPressed = true;
        super.onBackPressed();
    }

    /**
     * включаем/выключаем drawer menu
     *
     * @param enabled true - включить, false - выключить
     */
    public void setDrawerIndicatorEnabled(boolean enabled) {
        // The toggle exists only in drawer mode; the toolbar icon is switched in either mode.
        if (drawerEnabled)
            mDrawerToggle.setDrawerIndicatorEnabled(enabled);

        if(enabled){
            setNavigationToolbarMenu();
        } else {
            setNavigationToolbarBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BillingManager returns true when the result was a purchase it handled; only other
        // results reach the code below.
        if (!billingManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            // The switch is on resultCode, not requestCode, which openRecipe sets to the recipe
            // id; any result code other than the two back codes is treated as a screen position
            // for openFragment.
            switch (resultCode){
                // Both result codes pop the top recipe entry and its id, keeping recipesIds the same
                // length as the recipe entries.
                case FullRecipeActivity.RESULT_CODE_HOME_AS_UP_PRESSED:
                    // needChangeFragment is called only for its effect on the catalog; its return
                    // value is not used here.
                    if (currentFragment == FRAGMENT_TYPE_CATALOG && fragmentCatalog != null) {
                        fragmentCatalog.needChangeFragment();
                    }
                    // удаляем фрагмент из бэк стека
                    getFManager().popBackStack();
                    // Each back code pops the top recipe entry and drops its id, keeping the list
                    // the same length as the recipe entries.
                    if (!recipesIds.isEmpty()) recipesIds.remove(recipesIds.size() - 1);
                    break;
                case FullRecipeActivity.RESULT_CODE_BACK_PRESSED:
                    getFManager().popBackStack();
                    if (!recipesIds.isEmpty()) recipesIds.remove(recipesIds.size() - 1);
                    break;
                default:
                    openFragment(resultCode);
                    break;
            }
        }
    }

    /**
     * Задаем название экрана
     *
     * @param title имя
     */
    public void setActionBarTitle(String title) {
        // Stored so onDrawerClosed can restore it after the drawer title replaced it.
        actionBarTitle = title;
        actionBar.setTitle(actionBarTitle);
    }

    /**
     * превращаем открытие фрагмента в отдельный метод для возможности программной активации фрагмента
     *
     * @param position позиция фрагмента
     */
    private void openFragment(final int position) {

        try {
            // проверяем, не открыт ли уже выбранный фрагмент
            lvDrawerMenu.setItemChecked(currentFragment, true);
            // Reselecting the shown screen does nothing further.
            if (currentFragment == position)
                return;

            final Fragment fragment;
            final String tag;
            boolean drawerIndicatorEnabled = true;
            switch (position) {
                case FRAGMENT_TYPE_NEW:
                    if (fragmentUpdates == null) {
                        // The new-recipes screen is a FragmentCatalog started in notification
                        // mode; an existing instance is told to show the new recipes instead of
                        // being recreated.
                        fragmentUpdates = new FragmentCatalog(FragmentCatalog.NOTIFICATION_START);
                    } else {
                        fragmentUpdates.openNewRecipes();
                    }
                    fragment = fragmentUpdates;
                    tag = FRAGMENT_UPDATES_TAG;

                    break;
                case FRAGMENT_TYPE_CATALOG:
                    if (fragmentCatalog == null) {
                        fragmentCatalog = new FragmentCatalog(FragmentCatalog.SIMPLE_START);
                    } else {
                        fragmentCatalog.openCatalog();
                    }
                    // The drawer indicator follows isRecipes on the catalog; the other screens
                    // always enable it.
                    drawerIndicatorEnabled = fragmentCatalog.isRecipes();
                    fragment = fragmentCatalog;
                    tag = FRAGMENT_CATALOG_TAG;
                    break;
                case FRAGMENT_TYPE_FAVORITES:
                    if (fragmentFavorites == null) {
                        fragmentFavorites = new FragmentFavorites();
                    }
                    fragment = fragmentFavorites;
                    tag = FRAGMENT_FAVORITES_TAG;

                    break;
                case FRAGMENT_TYPE_SHOPPING:
                    if (fragmentShopping == null) {
                        fragmentShopping = new FragmentShopping();
                    }
                    fragment = fragmentShopping;
                    tag = FRAGMENT_SHOPPING_TAG;
                    break;
                default:
                    return;
            }

            // Set before the transaction; the back-stack listener then derives it again from the
            // new top tag.
            currentFragment = position;
            // включаем/выключаем кнопку меню drawer (если drawer вкл)
            setDrawerIndicatorEnabled(drawerIndicatorEnabled);

            // добавляем фрагмент
            final FragmentTransaction tr = getFManager().beginTransaction();
            // The fragment tag and the back-stack entry name are the same, which lets
            // findCurrentFragment find the fragment from the entry name.
            tr.replace(R.id.fragment_container, fragment, tag);
            tr.addToBackStack(tag);
            tr.commit();

            // Running the transaction now makes the listener and the menu rebuild below see the
            // new screen.
            getFManager().executePendingTransactions();

            supportInvalidateOptionsMenu(); // обновляем меню активити
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Loger", ("TransectionError"));
        }
    }

    /**
     * открываем рецепт и добавляем его в бек стек, чтобы можно было открывать рецепты переходами друг за дружкой
     *
     * @param id id рецепта
     */
    public void openRecipeAndAddToBackStack(final int id) {
        // The recipe activity is started first, then an empty transaction records a "recipe"
        // entry; the id is appended before the commit, so list and entries grow together when the
        // listener runs.
        openRecipe(id);
        recipesIds.add(id);
        final FragmentTransaction tr = getFManager().beginTransaction();
        tr.addToBackStack(ACTIVITY_RECIPE_FAKE_TAG);
        tr.commit();
        getFManager().executePendingTransactions();
    }

    /**
     * открываем выбранный рецепт
     *
     * @param id уникальный номер рецепта
     */
    private void openRecipe(final int id) {
        Intent intent = new Intent(this, FullRecipeActivity.class);
        intent.putExtra(FullRecipeActivity.RECIPE_ID_EXTRA, id);
        // The checked drawer row goes to the recipe activity, and the recipe id doubles as the
        // request code.
        intent.putExtra(FullRecipeActivity.DRAWER_POSITION_EXTRA, lvDrawerMenu.getCheckedItemPosition());
        startActivityForResult(intent, id);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle icon is synced after the drawer restored its open or closed state.
        if (drawerEnabled) mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The toggle is told about the new configuration so its icon stays in step.
        if (drawerEnabled) mDrawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; initFragments builds the first screen only on a fresh start with
        // an empty stack.
        initFragments();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // если выдвигающе меню открыто, то ВЕРХНЕЕ меню его не касается
        if (drawerEnabled && mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            return super.onCreateOptionsMenu(menu);

        // The shopping screen gets the list menu whose share item onOptionsItemSelected handles;
        // catalog, new and search get the search field; favorites and any other position add no
        // items.
        switch (currentFragment) {
            case FRAGMENT_TYPE_SHOPPING:
                getMenuInflater().inflate(R.menu.action_bar_goads_list, menu);
                return true;
            case FRAGMENT_TYPE_CATALOG:
            case FRAGMENT_TYPE_NEW:
            case FRAGMENT_TYPE_SEARCH:

                getMenuInflater().inflate(R.menu.action_bar_menu_search, menu);
                final SearchEditText editSearch = (SearchEditText) menu.findItem(R.id.menu_search).getActionView().findViewById(R.id.searchView);
                MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.menu_search), new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(final MenuItem item) {
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                        editSearch.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(final MenuItem item) {
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editSearch, 0);
                        // Both calls are made so the keyboard appears as soon as the search field
                        // expands.
                        imm.toggleSoftInput(0, 0);
                        editSearch.requestFocus();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        return true;
                    }
                });
                initSearchEditText(editSearch);

                return true;
            default:
                return super.onCreateOptionsMenu(menu);
        }
    }

    /**
     * настраиваем поиск по соответствующему рецепту
     *
     * @param editSearch поле для ввода текста
     */
    private void initSearchEditText(final SearchEditText editSearch) {
        editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                }
            }
        });
        // Присваиваем обработчик нажатия кнопки поиска
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A query must be longer than 2 characters and differ from the hint text; for
                    // example "egg" is searched and "eg" is ignored.
                    if (editSearch.getText().length() > 2 && !editSearch.getText().toString().equals(getString(R.string.searchHint))) {
                        final String mSearchStr = editSearch.getText().toString();
                        setActionBarTitle(getString(R.string.searchHint));
                        // The search fragment is created and pushed only when search is not
                        // already shown; otherwise the shown instance is reused for the new query.
                        if (currentFragment != FRAGMENT_TYPE_SEARCH) {
                            final FragmentTransaction tr = getFManager().beginTransaction();
                            fragmentSearch = new FragmentSearch();
                            tr.replace(R.id.fragment_container, fragmentSearch, FRAGMENT_SEARCH_TAG);
                            tr.addToBackStack(FRAGMENT_SEARCH_TAG);
                            tr.commit();
                            getFManager().executePendingTransactions();
                            currentFragment = FRAGMENT_TYPE_SEARCH;
                        }
                        // The adapter is reset before each search so results from the previous
                        // query are replaced.
                        fragmentSearch.initAdapter();

                        fragmentSearch.getSearchRecipesInBackground(mSearchStr);

                    }
                    // The search action is consumed whether or not the query was accepted, and
                    // IME_NULL is consumed as well.
                    return true;
                }
                return actionId == EditorInfo.IME_NULL;
            }
        });

        // слушаем изменение текста в вводе
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                // Non-empty text shows the remove icon on the right; empty text shows the search
                // icon on the left, set both on the custom view and as compound drawables.
                if (s.length() > 0) {
                    editSearch.setDrawables(null, null,
                            getResources().getDrawable(R.drawable.ic_search_remove_salector), null);
                    editSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.ic_search_remove_salector), null);
                } else {
                    editSearch.setDrawables(getResources()
                            .getDrawable(R.drawable.ic_search), null, null, null);
                    editSearch.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.ic_search), null, null, null);
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // обработка нажатия на кнопку In/Out drawer
                if (!drawerEnabled) {
                    // включаем/выключаем кнопку Home/Back (если drawer выкл)
                    // проверяем, есть ли флаг DISPLAY_HOME_AS_UP
                    if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
                        onBackPressed();
                    }
                } else {
                    // включаем/выключаем кнопку In/Out drawer (если drawer вкл)
                    if (!mDrawerToggle.isDrawerIndicatorEnabled()) {
                        onBackPressed();
                    } else {
                        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            mDrawerLayout.closeDrawer(Gravity.LEFT); // закрываем drawer
                        } else {
                            mDrawerLayout.openDrawer(Gravity.LEFT); // открываем drawer
                        }
                    }
                }
                return true;
            case R.id.share:
                // The share item exists only in the shopping screen's menu.
                sendIngredientsByGoads();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start so a notification that launched the activity opens its screen.
        tryCatchNotification();

    }

    /**
     * обновляем список продуктов для покупок там где нужно
     */
    public void updateShoppingIngredients() {
        // The shopping fragment is looked up by tag each time rather than taken from the field.
        final FragmentShopping fragmentShopping = (FragmentShopping) getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_SHOPPING_TAG);
        fragmentShopping.updateIngredients();
    }

    /**
     * функция комбинации продуктов и отправки их из шоппинга
     */
    private void sendIngredientsByGoads() {
        // Builds one line per ingredient: name, count and the unit declined for that count by
        // DataParser, each ending in a newline.
        String message = "";
        final FragmentShopping fragmentShopping = (FragmentShopping) getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_SHOPPING_TAG);
        // Without a shopping fragment nothing happens; a null ingredient list shows a toast, while
        // an empty list sends an empty message.
        if (fragmentShopping != null) {

            final ArrayList<IngredientItem> allIngredients = fragmentShopping.getIngredients();

            if (allIngredients != null) {
                for (final IngredientItem ingredient : allIngredients) {
                    message += (ingredient.getIngredient() + " " + ingredient.getCount() + " "
                            + DataParser.getInstance().declinationFromValue(ingredient.getCount(), ingredient.getDimension())) + "\n";

                }

                new SendListDialog(MainActivity.this, message);
            } else {
                Toast.makeText(context, getString(R.string.no_recipes_in_todo), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * обновляет списки продуктов после удаления или изменения кол-ва рецептов
     */
    public void updateShoppingIngredientsAfterDeletingOrEditingPortion() {
        final FragmentShopping fragmentShopping = (FragmentShopping) getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_SHOPPING_TAG);
        // Skipped when the shopping screen has not been created.
        if (fragmentShopping != null) fragmentShopping.updateRecipesAfterDeleting();
    }

    private void tryCatchNotification() {
        try {
            if (getIntent().getExtras() != null) {
                final Bundle bundle = getIntent().getExtras();
                if (bundle.containsKey("count")) {
                    // The extra is removed from the intent so later onStart calls do not open the
                    // new-recipes screen again.
                    getIntent().removeExtra("count");
                    count = bundle.getInt("count");
                    Log.i("Loger", ("COUNT " + count));
                    // The new-recipes screen opens first, so a single recipe is stacked above it.
                    openFragment(FRAGMENT_TYPE_NEW);
                    lvDrawerMenu.setItemChecked(currentFragment, true);

                    // A count of 1 means one new recipe, whose id comes from the "id" extra and is
                    // opened and pushed as a recipe entry.
                    if (count == 1) {


                        final int recipeId = bundle.getInt("id");

                        openRecipeAndAddToBackStack(recipeId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so tryCatchNotification reads its extras.
        setIntent(intent);

        tryCatchNotification();
    }



    public void buyNoAds() {
        // Starts the purchase of the "no_ads" item through the billing manager.
        billingManager.purchase("no_ads");
    }

}
