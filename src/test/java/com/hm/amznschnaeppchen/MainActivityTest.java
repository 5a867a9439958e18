/*
 * Robolectric tests drive MainActivity through its own UI: launching by launcher or search intent,
 * opening the drawer with the toolbar toggle, picking menu items, submitting searches, pressing
 * back and recreating. Each check reads the FragmentWebview in the container, its last loaded URL,
 * the toolbar title and the back stack count. The helpers share the controller and activity
 * fields, so launch must run before any other helper. Searches are caught as the activity the
 * SearchView starts and then handed back through newIntent.
 */
package com.hm.amznschnaeppchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Fragments.FragmentWebview;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Installs the search shadow for every test so the toolbar SearchView can find its searchable
 * config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ManifestSearchManager.class)
public class MainActivityTest {
    /**
     * Expected prefix of every loaded URL; assertPage appends a path, such as "" for the home page
     * or "?s=lego" for a search.
     */
    private static final String PORTAL = "http://deals-portal.example/";

    /** Robolectric's SearchManager finds no searchable config; this one parses the manifest's. */
    @Implements(SearchManager.class)
    public static class ManifestSearchManager {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // GET_META_DATA is needed because without it the activity info comes back with no
            // meta-data to read the searchable config from.
            return SearchableInfo.getActivityMetaData(context,
                    context.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA), 0);
        }
    }

    /**
     * Kept so recreate and newIntent act on the same activity lifecycle; activity must be reread
     * after each recreate.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void launch(Intent intent) {
        // setClass points the given action and extras at MainActivity; setup then takes the
        // activity through to resumed.
        controller = Robolectric.buildActivity(MainActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        activity = controller.get();
        // Runs posted work, such as fragment transactions, before any assertion.
        ShadowLooper.idleMainLooper();
    }

    /** Rebuilds the activity from its saved state, as a rotation does. */
    private void recreate() {
        // The old instance is destroyed, so the field is refreshed from the controller.
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private void launch() {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private String url() {
        // Fails unless the container holds a FragmentWebview whose WebView has a client set, then
        // returns the URL it last loaded.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof FragmentWebview);
        ShadowWebView web = shadowOf((WebView) page.getView());
        assertTrue(web.getWebViewClient() != null);
        return web.getLastLoadedUrl();
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    /** Lets the drawer's slide run to its end, as the display's frames would. */
    private void settle() {
        // Advances the clock by one second, and a draw pass onto an off-screen bitmap stands in
        // for the frame that moves the slide on; the last idle runs whatever the draw posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    private void openDrawerFromToolbar() {
        ArrayList<View> toggle = new ArrayList<>();
        // The toggle is found by its content description; get(0) throws if no view has it.
        toolbar().findViewsWithText(toggle, activity.getString(R.string.navigation_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick();
        settle();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
    }

    private void pick(int id) {
        openDrawerFromToolbar();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The drawer menu must hold exactly 26 items, so adding or removing one breaks every pick.
        assertEquals(26, menu.size());
        menu.performIdentifierAction(id, 0);
        settle();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        // Picking an item must close the drawer and set the toolbar title to that item's title.
        assertEquals(menu.findItem(id).getTitle().toString(), toolbar().getTitle().toString());
    }

    private SearchView searchView() {
        return (SearchView) toolbar().getMenu().findItem(R.id.search).getActionView();
    }

    private void search(String query) {
        // Submitting does not load a page directly; it starts a search intent, which must target
        // this activity and is then delivered to it as a new intent.
        searchView().setQuery(query, true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getComponentName(), started.getComponent());
        controller.newIntent(started);
        ShadowLooper.idleMainLooper();
    }

    /**
     * pages counts back stack entries: the home page is 1, and each pick or search adds one, so
     * two picks give 3.
     */
    private void assertPage(String path, int title, int pages) {
        assertEquals(PORTAL + path, url());
        assertEquals(activity.getString(title), toolbar().getTitle().toString());
        assertEquals(pages, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void launchShowsHomePage() {
        launch();
        assertPage("", R.string.app_name, 1);
        openDrawerFromToolbar();
    }

    @Test
    public void drawerCategoriesLoadTheirPages() {
        launch();
        pick(R.id.nav_appsoft);
        assertPage("category/apps-software/", R.string.menu_soft, 2);
        pick(R.id.nav_uhr);
        assertPage("category/uhren/", R.string.menu_uhr, 3);
        // Page, title and stack depth all survive a rebuild from saved state.
        recreate();
        assertPage("category/uhren/", R.string.menu_uhr, 3);
    }

    @Test
    public void backClosesDrawerThenWalksPagesThenFinishes() {
        launch();
        pick(R.id.nav_baby);
        openDrawerFromToolbar();
        // The first back only closes the drawer, the second pops to the home page, and the third
        // finishes the activity because only the home entry remains.
        activity.onBackPressed();
        settle();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertPage("category/baby/", R.string.menu_baby, 2);

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertPage("", R.string.app_name, 1);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarSearchLoadsEncodedQueryAndIgnoresEmptyOne() {
        launch();
        search("usb stick");
        // A space becomes %20 rather than +, and "&" becomes %26, so the query cannot split the
        // parameter.
        assertPage("?s=usb%20stick", R.string.search_result, 2);
        search("a&b");
        assertPage("?s=a%26b", R.string.search_result, 3);

        // An empty query is ignored: the URL and the depth stay as they were.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, ""));
        ShadowLooper.idleMainLooper();
        assertPage("?s=a%26b", R.string.search_result, 3);
    }

    @Test
    public void launchBySearchShowsOnlyTheResult() {
        // A search launch puts the result as the only entry, with no home page beneath it.
        launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "lego"));
        assertPage("?s=lego", R.string.search_result, 1);
        recreate();
        assertPage("?s=lego", R.string.search_result, 1);
    }

    @Test
    public void optionsMenuHasLinkedSearchAndInertSettings() {
        launch();
        // Reads the SearchView's private searchable field to check it is linked to this activity.
        SearchableInfo info = ReflectionHelpers.getField(searchView(), "mSearchable");
        assertEquals(activity.getComponentName(), info.getSearchActivity());
        assertEquals(EditorInfo.IME_ACTION_SEARCH, searchView().getImeOptions());
        // Settings reports the item as handled but loads no page and leaves the stack alone.
        assertTrue(activity.onOptionsItemSelected(toolbar().getMenu().findItem(R.id.action_settings)));
        ShadowLooper.idleMainLooper();
        assertPage("", R.string.app_name, 1);
    }
}
