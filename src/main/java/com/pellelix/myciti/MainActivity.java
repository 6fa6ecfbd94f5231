package com.pellelix.myciti;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellelix.myciti.data.loader.MyCitiDataLoader;
import com.pellelix.myciti.about.AboutFragment;
import com.pellelix.myciti.builder.fragment.BuilderPagerFragment;
import com.pellelix.myciti.card.ui.CardFragment;
import com.pellelix.myciti.card.ui.CardRepository;
import com.pellelix.myciti.card.ui.NfcScanFragment;
import com.pellelix.myciti.fare.ui.FareCalculatorFragment;
import com.pellelix.myciti.hce.HceFragment;
import com.pellelix.myciti.map.RouteMapFragment;
import com.pellelix.myciti.settings.SettingsFragment;
import com.pellelix.myciti.timetable2.TimetableRouteListFragment;
import com.pellelix.myciti.wmb.search.WmbPagerFragment;
import com.pellelix.myciti.navdrawer.NavigationDrawerFragment;
import com.pellelix.myciti.navdrawer.NavigationItem;
import com.pellelix.myciti.util.ActivityHelper;
import com.pellelix.myciti.util.AndroidUtils;
import com.pellelix.myciti.util.Logger;

/**
 * Hosts every screen. Single-pane layouts swap fragments in R.id.container; layouts that contain
 * R.id.pane_container hand fragments to MultiPaneHandler instead. It also shows the loading
 * overlay while MyCitiDataLoader reports progress.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, MultiPaneHandler.MultiPaneHost,
        MyCitiDataLoader.LoadListener {

    private NavigationDrawerFragment drawerFragment;
    private CharSequence title;
    private boolean multiPane;
    private MultiPaneHandler multiPaneManager;
    private View loadingOverlay;
    private Bundle multiPaneBundle = new Bundle();

    public void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(this.title);
        actionBar.setSubtitle(null);
    }

    /**
     * Posting defers the runnable to a later pass of the main looper, so it runs after the current
     * callback has returned.
     */
    private void postToUiThread(Runnable runnable) {
        new Handler().post(() -> runOnUiThread(runnable));
    }

    /**
     * Does nothing unless the intent carries a "notificationType" extra. The type is read now but
     * switched on in a later main-thread pass.
     */
    private void handleNotificationIntent(Intent initialIntent) {
        Bundle bundle = initialIntent.getExtras();
        if (bundle == null) return;
        String notificationType = bundle.getString("notificationType");
        if (notificationType == null) return;

        new Handler().post(() -> runOnUiThread(() -> {
            switch (notificationType) {
                case "serviceUpdates":
                    break;
                case "gcmMessage":
                    break;
            }
        }));
    }

    /**
     * In multi-pane mode the answer comes from MultiPaneHandler. Otherwise it is the fragment in
     * R.id.container. Either way it may be null.
     */
    public Fragment getCurrentFragment() {
        if (multiPane) {
            Pair<Integer, Fragment> paneFragment =
                    MultiPaneHandler.getCurrentPaneFragment(getSupportFragmentManager());
            return paneFragment != null ? paneFragment.second : null;
        }
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * hideSoftInputFromWindow needs a window token. When nothing has focus, fall back to the
     * current fragment's root view, then the content root.
     */
    public void hideKeyboard() {
        View currentFocusView = getCurrentFocus();
        if (currentFocusView == null) {
            Fragment fragment = getCurrentFragment();
            if (fragment != null) {
                currentFocusView = fragment.getView();
                if (currentFocusView != null) {
                    currentFocusView = currentFocusView.getRootView();
                }
            }
            if (currentFocusView == null) { // if fragment's view wasn't found
                currentFocusView = findViewById(android.R.id.content).getRootView();
            }
            if (currentFocusView == null) {
                currentFocusView = new View(this);
            }
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
        }
    }

    public boolean isDrawerOpen() {
        return drawerFragment != null && drawerFragment.isDrawerOpen();
    }

    public boolean isMultiPane() {
        return multiPane;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press before the fragment or the back stack sees it.
        if (drawerFragment.isDrawerOpen()) {
            drawerFragment.closeDrawer();
        } else {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof MyCitiFragment
                    && ((MyCitiFragment) currentFragment).supportsMultiPane()) {
                // the fragment has taken the back press
            } else if (multiPane && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // The pane layout is popped together with the back stack entry, so the panes stay
                // in step with it.
                getSupportFragmentManager().popBackStack();
                multiPaneManager.popPaneLayout();
            } else {
                // The default handling can throw IllegalStateException, for example once state has
                // been saved. The error is logged rather than crashing the activity.
                try {
                    super.onBackPressed();
                } catch (IllegalStateException e) {
                    MyCitiApplication.logError(e);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The layout decides the mode: only layouts that include R.id.pane_container enable
        // multi-pane.
        if (findViewById(R.id.pane_container) != null) {
            multiPane = true;
            LinearLayout paneContainer = findViewById(R.id.pane_container);
            multiPaneManager = new MultiPaneHandler(this, paneContainer);
        }
        if (getSupportActionBar() != null) {
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setLogo(R.drawable.ic_action_bar_logo);
            actionBar.setElevation(0.0f);
        }
        ActivityHelper.checkPlayServices(this);
        if (savedInstanceState != null) {
            // getBundle returns null when the key is absent, and that null replaces the initial
            // empty bundle.
            multiPaneBundle = savedInstanceState.getBundle("multiPaneBundle");
            if(multiPane) {
                multiPaneManager.onRestoreState(multiPaneBundle);
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if(fragment != null) {
                    // With a null name this clears the whole back stack before the fragment is
                    // moved into the panes.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    multiPaneManager.restoreFragment(fragment);
                }
            } else {
                // A single-pane layout restored from multi-pane state recreates the fragment from
                // the current pane and shows it in the single container.
                Pair<Integer, Fragment> currentPaneFragment =
                        MultiPaneHandler.getCurrentPaneFragment(getSupportFragmentManager());
                if (currentPaneFragment != null) {
                    Fragment newFragment = MultiPaneHandler.recreateFragment(
                            getSupportFragmentManager(), currentPaneFragment.second, true);
                    if(newFragment != null) {
                        MultiPaneHandler.showFragmentAfterPop(this, newFragment);
                    }
                }
            }
        }
        loadingOverlay = findViewById(R.id.overlay_loading_data);
        // loadingOverlay is looked up first because the listener callbacks write to it.
        MyCitiDataLoader.getInstance().setListener(this);
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        title = getString(R.string.app_name);
        drawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout));
        // adding a listener to the fragment manager to tell when back stack changes
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            drawerFragment.updateIndicator(backStackCount > 0);
        });
        // The listener only fires on later changes, so a back stack restored from saved state is
        // reflected here once.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            drawerFragment.updateIndicator(true);
        }
        // handle the intent that started the activity
        handleIntent(getIntent(), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open the action bar is left alone. Otherwise the stored title is
        // reapplied.
        if (!isDrawerOpen()) {
            setupActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNewIntent(Intent intent){
        handleIntent(intent, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuItem = item.getItemId();
        // Home pops one level, mirrored in the pane layout, only when there is something to pop.
        // Otherwise default handling applies.
        if (menuItem == android.R.id.home) {
            int entries = getSupportFragmentManager().getBackStackEntryCount();
            if (entries > 0) {
                getSupportFragmentManager().popBackStack();
                if (multiPane) {
                    multiPaneManager.popPaneLayout();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // reset the NFC card scan
        Fragment fragment = getCurrentFragment();
        // An NFC scan screen still showing when the activity restarts has its status reset.
        if(fragment instanceof NfcScanFragment) {
            ((NfcScanFragment) fragment).resetStatus();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.checkPlayServices(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (multiPane) {
            multiPaneManager.onSaveState(multiPaneBundle);
            multiPaneManager.onPause();
        }
        super.onSaveInstanceState(outState);
        // onCreate reads this bundle back under the same "multiPaneBundle" key.
        outState.putBundle("multiPaneBundle", multiPaneBundle);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void supportInvalidateOptionsMenu() {
        // Posting defers the menu rebuild to a later main-loop pass instead of running it inside
        // the caller.
        new Handler().post(() -> MainActivity.super.supportInvalidateOptionsMenu());
    }

    /**
     * Major items use positions 0 to 6 and minor items 0 to 1. Any other position, or major item 6
     * without NFC HCE, leaves fragment null and nothing changes.
     */
    @Override
    public void onNavigationDrawerItemSelected(NavigationItem navigationItem) {
        Fragment fragment = null;
        if (!navigationItem.minor) {
            switch (navigationItem.position) {
                case 0:
                    fragment = WmbPagerFragment.newInstance();
                    break;
                case 1:
                    fragment = TimetableRouteListFragment.newInstance();
                    break;
                case 2:
                    fragment = FareCalculatorFragment.newInstance();
                    break;
                case 3:
                    fragment = RouteMapFragment.newInstance();
                    break;
                case 4:
                    fragment = CardFragment.newInstance();
                    break;
                case 5:
                    fragment = BuilderPagerFragment.newInstance();
                    break;
                case 6:
                    if (AndroidUtils.hasNfcHce(this)) {
                        fragment = HceFragment.newInstance();
                    }
                    break;
            }
        }
        if (navigationItem.minor) {
            switch (navigationItem.position) {
                case 0:
                    fragment = SettingsFragment.newInstance();
                    break;
                case 1:
                    fragment = AboutFragment.newInstance();
                    break;
            }
        }
        if(fragment != null) {
            try {
                // Top-level navigation clears the whole back stack first, so the chosen screen
                // becomes the root and gets no back entry.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showFragmentSimple(fragment);
            } catch (IllegalStateException e) {
                MyCitiApplication.logError(new RuntimeException("Nav drawer selection failed", e));
            }
        }
    }

    /**
     * The title is stored so setupActionBar can reapply it later.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        this.title = title;
        if (!isDrawerOpen() && getActionBar() != null) {
            getActionBar().setTitle(this.title);
        }
    }

    @Override
    public void onFinished() {
        // View changes go through runOnUiThread because loader callbacks need not arrive on the
        // main thread.
        runOnUiThread(() -> loadingOverlay.setVisibility(View.GONE));
    }

    /**
     * isOnNewIntent is false for the launching intent and true for later ones. Handled intents are
     * cleared with setIntent(null), so getIntent() does not report them again.
     */
    private void handleIntent(Intent intent, boolean isOnNewIntent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        if (action == null) return;
        switch (action) {
            case NfcAdapter.ACTION_TECH_DISCOVERED:
                // The preference defaults to true. When it is off and no scan screen is showing,
                // the NFC component is disabled so later tags are not delivered. A launch caused
                // by this tag finishes the activity; a new intent is simply ignored.
                if (!PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean(getString(R.string.pref_key_nfc_scan_anywhere), true)
                        && !(getCurrentFragment() instanceof NfcScanFragment)) {
                    MyCitiApplication.setNfcScanAnywhere(this, false);
                    if (!isOnNewIntent) {
                        finish();
                        MyCitiApplication.logError(new RuntimeException("NFC scan started app even "
                                + "though setting is disabled."));
                    }
                    return;
                }
                // a tag has been discovered
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                if(tag != null) {
                    Fragment fragment = getCurrentFragment();
                    // A visible scan screen gets the tag directly. Otherwise a new scan screen is
                    // opened in a later main-loop pass and handed the tag right after it is queued
                    // for display.
                    if(fragment instanceof NfcScanFragment) {
                        ((NfcScanFragment) fragment).onTagDiscovered(tag);
                    } else {
                        // open a new scan fragment and hand it the tag
                        postToUiThread(() -> {
                            NfcScanFragment scanFragment = NfcScanFragment.newInstance();
                            showFragment(scanFragment, true);
                            scanFragment.setPendingTag(tag);
                        });
                    }
                }
                setIntent(null);
                break;
            case Intent.ACTION_MANAGE_NETWORK_USAGE:
                drawerFragment.selectMinorItem(0);
                break;
            case "notificationActionTap":
                if (extras == null || extras.getString("notificationType") == null)
                    break;
                handleNotificationIntent(intent);
                setIntent(null);
                break;
            case "showCard":
                // Missing extras give an empty tag rather than null.
                String nfcTag = extras != null ? extras.getString("cardNfcTag") : "";
                // Major drawer position 4 is CardFragment. It is selected only when not already
                // showing.
                if(!(getCurrentFragment() instanceof CardFragment)) {
                    drawerFragment.selectItem(4);
                }
                // Posting lets the specific card screen be pushed with a back entry after the
                // drawer selection has run.
                postToUiThread(() -> showFragment(CardRepository.createFragment(nfcTag), true));
                setIntent(null);
                break;
        }
    }

    public void showFragmentSimple(Fragment fragment) {
        showFragment(fragment, false);
    }

    @Override
    public void showFragment(Fragment fragment, boolean canGoBack) {
        // The tag is the screen title for a MyCitiFragment, otherwise the class simple name. It
        // names both the fragment and its back stack entry.
        String fragmentTag = fragment.getClass().getSimpleName();
        if(fragment instanceof MyCitiFragment) {
            fragmentTag = ((MyCitiFragment)fragment).getScreenTitle(this);
        }
        Logger.debug(MainActivity.class.getSimpleName(), "ShowFragment: " + fragmentTag
                + ", isMultiPane: " + multiPane);
        if (multiPane) {
            try {
                multiPaneManager.showInMultiPane(fragment, canGoBack, fragmentTag);
            } catch (IllegalStateException e) {
                MyCitiApplication.logError(new RuntimeException("Failed to show multi-pane fragment: "
                        + e.getMessage(), e));
            }
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container, fragment, fragmentTag);
            // Only back-navigable screens get a back stack entry and the open transition. Others
            // replace the container outright.
            if (canGoBack) {
                transaction.addToBackStack(fragmentTag);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            try {
                // commitAllowingStateLoss still runs after onSaveInstanceState, but the change may
                // be lost if the activity is recreated.
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                MyCitiApplication.logError(new RuntimeException("Failed to show fragment: "
                        + e.getMessage(), e));
            }
        }
    }

    /**
     * Shows the overlay with the step's message; the step number is not used.
     */
    @Override
    public void onStepStarted(int step, String message) {
        runOnUiThread(() -> {
            loadingOverlay.setVisibility(View.VISIBLE);
            ((TextView) loadingOverlay.findViewById(R.id.overlay_loading_data_text)).setText(message);
        });
    }

    public void onStepComplete(int step) {

    }

    /**
     * The activity itself serves as the context for the pane and loader callbacks.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
