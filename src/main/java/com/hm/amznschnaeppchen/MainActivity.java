/*
 * Shows web pages one at a time in the container view, each a FragmentWebview built from a title
 * and a URL. A page comes from one of three places: the home page at a normal launch, a navigation
 * drawer entry, or a search query. Every page change replaces the container's fragment and adds
 * the change to the back stack, so Back steps through earlier pages; onBackPressed closes an open
 * drawer first and leaves the activity once one page is left. Search arrives as an ACTION_SEARCH
 * intent, at launch through onCreate or later through onNewIntent, and both paths go through
 * handleIntent.
 */
package com.hm.amznschnaeppchen;

import Fragments.FragmentWebview;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;

/**
 * Registers itself as the drawer's item listener in onCreate, so drawer taps arrive in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        FragmentWebview.OnFragmentInteractionListener {
    private Toolbar toolbar;
    /**
     * Set again from getSupportFragmentManager() on each Back press rather than kept between
     * calls.
     */
    FragmentManager fm;
    /**
     * Overwritten by every method that begins a transaction, so it only ever holds the last
     * transaction started; none is reused after commit.
     */
    FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so the options menu built in onCreateOptionsMenu, with
        // its search view, is shown in it.
        setSupportActionBar(toolbar);

        // Runs before the drawer setup so a launch by search puts the result page in place before
        // the home-page check below. A recreated activity gets its pages back from the saved state.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation button; syncState then makes that icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // On a search launch, handleIntent has already added the result fragment, so the home page
        // is skipped to keep it from replacing the result, as it is after a recreate, which restores
        // the pages seen.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            // The title is set only in this branch; on the other paths it is left to the shown
            // page.
            toolbar.setTitle(getResources().getString(R.string.search_result));
        } else if (savedInstanceState == null) {
            // The home page becomes the first back-stack entry, which onBackPressed treats as the
            // last page before leaving the activity.
            ft = getSupportFragmentManager().beginTransaction();
            FragmentWebview fgmntWv = FragmentWebview.newInstance(getResources().getString(R.string.app_name) , getResources().getString(R.string.home_url));
            ft.replace(R.id.container , fgmntWv);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        fm = getSupportFragmentManager();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes priority, so Back closes it without changing the page.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fm.getBackStackEntryCount() > 1){
            fm.popBackStack();
        } else{
            // With a back-stack entry left, the superclass call would pop that entry rather than
            // close the screen; finish() makes sure the activity ends either way.
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);

        //Suchvorschlaege mit Searchable initialisieren
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search item in options_menu must carry a SearchView as its action view for this cast
        // and the calls below to work.
        SearchView searchView =(SearchView) menu.findItem(R.id.search).getActionView();
        // Links the view to the searchable settings of this activity's component, so submitted
        // queries come back to this activity as ACTION_SEARCH intents.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        //Such-Button unten rechts im Keyboard
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Returning true marks the settings click as handled; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Defaults to the home page, so an item id without a case below still opens home.
        String url = getResources().getString(R.string.home_url);
        String mTitle = getResources().getString(R.string.app_name);

        // Each case pairs a fixed category address with that category's title resource; nav_home
        // repeats the defaults.
        switch(id){
            case R.id.nav_home:
                url = getResources().getString(R.string.home_url);
                mTitle = getResources().getString(R.string.app_name);
                break;
            case R.id.nav_appsoft:
                url = "http://deals-portal.example/category/apps-software/";
                mTitle = getResources().getString(R.string.menu_soft);
                break;
            case R.id.nav_auto:
                url = "http://deals-portal.example/category/auto-motorrad/";
                mTitle = getResources().getString(R.string.menu_auto);
                break;
            case R.id.nav_baby:
                url = "http://deals-portal.example/category/baby/";
                mTitle = getResources().getString(R.string.menu_baby);
                break;
            case R.id.nav_beauty:
                url = "http://deals-portal.example/category/beauty/";
                mTitle = getResources().getString(R.string.menu_beauty);
                break;
            case R.id.nav_offer:
                url = "http://deals-portal.example/category/bekleidung-schmuck/";
                mTitle = getResources().getString(R.string.menu_offer);
                break;
            case R.id.nav_beleuchtung:
                url = "http://deals-portal.example/category/beleuchtung/";
                mTitle = getResources().getString(R.string.menu_beleuchtung);
                break;
            case R.id.nav_buero:
                url = "http://deals-portal.example/category/buerobedarf/";
                mTitle = getResources().getString(R.string.menu_buero);
                break;
            case R.id.nav_comp:
                url = "http://deals-portal.example/category/computer-co/";
                mTitle = getResources().getString(R.string.menu_comp);
                break;
            case R.id.nav_dvd:
                url = "http://deals-portal.example/category/dvd-blu-ray/";
                mTitle = getResources().getString(R.string.menu_dvd);
                break;
            case R.id.nav_electronics:
                url = "http://deals-portal.example/category/elektronik/";
                mTitle = getResources().getString(R.string.menu_elec);
                break;
            case R.id.nav_foto:
                url = "http://deals-portal.example/category/foto-co/";
                mTitle = getResources().getString(R.string.menu_foto);
                break;
            case R.id.nav_gift:
                url = "http://deals-portal.example/category/geschenkideen/";
                mTitle = getResources().getString(R.string.menu_gift);
                break;
            case R.id.nav_living:
                url = "http://deals-portal.example/category/haus-garten/";
                mTitle = getResources().getString(R.string.menu_living);
                break;
            case R.id.nav_kindle:
                url = "http://deals-portal.example/category/kindle/";
                mTitle = getResources().getString(R.string.menu_kindle);
                break;
            case R.id.nav_koffer:
                url = "http://deals-portal.example/category/koffer-taschen/";
                mTitle = getResources().getString(R.string.menu_koffer);
                break;
            case R.id.nav_kueche:
                url = "http://deals-portal.example/category/kueche-haushalt/";
                mTitle = getResources().getString(R.string.menu_kueche);
                break;
            case R.id.nav_food:
                url = "http://deals-portal.example/category/lebensmittel/";
                mTitle = getResources().getString(R.string.menu_food);
                break;
            case R.id.nav_schuhe:
                url = "http://deals-portal.example/category/schuhe/";
                mTitle = getResources().getString(R.string.menu_schuhe);
                break;
            case R.id.nav_smartphone:
                url = "http://deals-portal.example/category/smartphone-zubehoer/";
                mTitle = getResources().getString(R.string.menu_smartphone);
                break;
            case R.id.nav_other:
                url = "http://deals-portal.example/category/sonstiges/";
                mTitle = getResources().getString(R.string.menu_other);
                break;
            case R.id.nav_fun:
                url = "http://deals-portal.example/category/spass-gadgets/";
                mTitle = getResources().getString(R.string.menu_fun);
                break;
            case R.id.nav_spielzeug:
                url = "http://deals-portal.example/category/spielzeug/";
                mTitle = getResources().getString(R.string.menu_spielzeug);
                break;
            case R.id.nav_sport:
                url = "http://deals-portal.example/category/sport-outdoor/";
                mTitle = getResources().getString(R.string.menu_sport);
                break;
            case R.id.nav_tv:
                url = "http://deals-portal.example/category/tv-audio/";
                mTitle = getResources().getString(R.string.menu_tv);
                break;
            case R.id.nav_uhr:
                url = "http://deals-portal.example/category/uhren/";
                mTitle = getResources().getString(R.string.menu_uhr);
                break;
        }

        //WEbview-Instanz ueber Fragment erzeugen
        ft = getSupportFragmentManager().beginTransaction();
        FragmentWebview fgmntWv = FragmentWebview.newInstance(mTitle , url);
        ft.replace(R.id.container , fgmntWv);
        ft.addToBackStack(null);
        ft.commit();

        //Menue-Drawer schliessen
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing the drawer here means the new page is visible as soon as the tap is handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() keeps returning the launching intent after a
        // later search.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent){
        // Calling equals on the constant keeps an intent with no action from throwing; such
        // intents are ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())){
            String query = intent.getStringExtra(SearchManager.QUERY);
            //Suchergebnis anzeigen
            if (query.length() > 0){
                ft = getSupportFragmentManager().beginTransaction();
                // The page address is the search_url resource with the query appended after
                // Uri.encode, which percent-escapes it. For example, "usb kabel" is appended as
                // "usb%20kabel".
                FragmentWebview fgmntWv = FragmentWebview.newInstance(getResources().getString(R.string.search_result) , getResources().getString(R.string.search_url) + Uri.encode(query));
                ft.replace(R.id.container , fgmntWv);
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    }
}
