package com.pellelix.myciti;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.pellelix.myciti.card.ui.CardFragment;
import com.pellelix.myciti.card.ui.CardRepository;
import com.pellelix.myciti.card.ui.NfcScanFragment;
import com.pellelix.myciti.fare.ui.FareCalculatorFragment;
import com.pellelix.myciti.fare.ui.FareDisplayFragment;
import com.pellelix.myciti.map.RouteMapFragment;
import com.pellelix.myciti.timetable2.TimetableRouteListFragment;
import com.pellelix.myciti.timetable2.TimetableStopPagerFragment;
import com.pellelix.myciti.wmb.search.WmbPagerFragment;
import com.pellelix.myciti.wmb.search.WmbResultsFragment;
import com.pellelix.myciti.modules.wmb.models.SearchResult;
import com.pellelix.myciti.util.FloatArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * A handler class for managing multi-pane fragment display
 */
public class MultiPaneHandler {
  private final MultiPaneHost host;

  private final LinearLayout paneLayout;

  private final View paneOne;
  private final View paneTwo;
  private final View paneThree;
  private final View paneFour;

  /**
   * Both stacks are always pushed together and replaced together. They stay the same size, and
   * each title belongs to the layout at the same depth.
   */
  private Stack<CharSequence> titleStack = new Stack<>();
  private Stack<List<Float>> layoutStack = new Stack<>();

  /**
   * Empty until the first layout is applied, so the first setPaneWeights call never matches it.
   */
  private float[] paneWeights = new float[0];

  /**
   * Throws when the layout is null or lacks any of the four pane containers, so later methods use
   * the pane views without null checks.
   */
  MultiPaneHandler(MultiPaneHost host, LinearLayout multiPaneLinearLayout)
      throws IllegalStateException {
    this.host = host;
    this.paneLayout = multiPaneLinearLayout;

    if (paneLayout == null) {
      throw new IllegalStateException("Layout not valid for multi-pane mode.");
    }

    paneOne = paneLayout.findViewById(R.id.container_pane_one);
    paneTwo = paneLayout.findViewById(R.id.container_pane_two);
    paneThree = paneLayout.findViewById(R.id.container_pane_three);
    paneFour = paneLayout.findViewById(R.id.container_pane_four);

    if (paneOne == null || paneTwo == null || paneThree == null || paneFour == null) {
      throw new IllegalStateException("Layout not valid for multi-pane mode.");
    }
  }

  /**
   * Rebuilds the master state for a detail fragment being restored. It resets both stacks, queues
   * the master panes and pushes their layout as the base entry.
   */
  private void setupLayoutFor(Fragment fragment) {
    clearLayoutStacks();
    // add the layout for this fragment to the start of our layout stack and make the layout
    // change
    FragmentTransaction ft = host.getSupportFragmentManager().beginTransaction();
    if (fragment instanceof WmbResultsFragment) {
      setDefaultPaneOneMap(ft);
      setPaneFragment(ft, paneTwo, WmbPagerFragment.newInstance());
      // pushPaneLayout also sets paneWeights to these values. They are reset to zeros below so the
      // later setPaneWeights call sees a change and animates.
      pushPaneLayout(new float[] { 3f, 2f, 0f, 0f });
      host.setTitle(host.getString(R.string.title_screen_wmb_search));
    } else if (fragment instanceof TimetableStopPagerFragment) {
      setDefaultPaneOneMap(ft);
      setPaneFragment(ft, paneTwo, TimetableRouteListFragment.newInstance());
      pushPaneLayout(new float[] { 3f, 2f, 0f, 0f });
      host.setTitle(host.getString(R.string.title_screen_timetable));
    } else if (fragment instanceof FareDisplayFragment) {
      setDefaultPaneOneMap(ft);
      setPaneFragment(ft, paneTwo, FareCalculatorFragment.newInstance());
      pushPaneLayout(new float[] { 3f, 2f, 0f, 0f });
      host.setTitle(host.getString(R.string.title_screen_fare_calculator));
    } else if (fragment instanceof CardRepository) {
      // No layout is pushed for a card repository, so its stacks stay empty.
      setPaneFragment(ft, paneOne, CardFragment.newInstance());
      host.setTitle(host.getString(R.string.title_screen_myciti_cards));
    }

    ft.commitAllowingStateLoss();

    // now set the new layout pane weights to force the layout animation
    paneWeights = new float[] { 0f, 0f, 0f, 0f };
  }

  // A wrapper for the show fragment in multipane method to allow recreation of existing fragments
  // when we need to change layouts and recreate the fragments
  void restoreFragment(Fragment fragment) {
    logDebug("onRestore: must show frag: " + fragment.getClass().getSimpleName());

    setupLayoutFor(fragment);

    // The old instance is removed and a copy with its arguments and saved state takes its place.
    // Null means recreation failed and nothing is shown.
    Fragment recreatedFragment = recreateFragment(host.getSupportFragmentManager(), fragment, true);
    if (recreatedFragment == null) {
      return;
    }
    String tag = recreatedFragment.getClass().getSimpleName();
    // recreatedFragment has the same class as fragment, so the MyCitiFragment check on the
    // original covers the cast.
    showInMultiPane(recreatedFragment, false,
        (fragment instanceof MyCitiFragment)
            ? ((MyCitiFragment) recreatedFragment).getScreenTitle(host.getContext()) : tag);
  }

  /**
   * Pops the whole back stack (null name with POP_BACK_STACK_INCLUSIVE), then shows the master
   * without a back-stack entry and the detail with one, so back returns to the master.
   */
  static void showFragmentAfterPop(MultiPaneHost host, Fragment fragment) {
    final FragmentManager fm = host.getSupportFragmentManager();
    boolean addToBackStack = true;
    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    // show the matching master fragment first, then the fragment itself on top of it
    if (fragment instanceof WmbResultsFragment) {
      host.showFragment(WmbPagerFragment.newInstance(), false);
    } else if (fragment instanceof TimetableStopPagerFragment) {
      host.showFragment(TimetableRouteListFragment.newInstance(), false);
    } else if (fragment instanceof FareDisplayFragment) {
      host.showFragment(FareCalculatorFragment.newInstance(), false);
    } else if (fragment instanceof CardRepository) {
      host.showFragment(CardFragment.newInstance(), false);
    } else {
      // Fragments without a master become the only screen, so there is nothing under them to go
      // back to.
      addToBackStack = false;
    }
    host.showFragment(fragment, addToBackStack);
  }

  /**
   * Class.newInstance needs a public no-arg constructor. Any exception, including saving the state
   * of a fragment not held by fm, yields null.
   */
  static Fragment recreateFragment(FragmentManager fm, Fragment fragment, boolean removeOld) {
    try {
      Fragment.SavedState savedState = fm.saveFragmentInstanceState(fragment);
      Fragment newFragment = fragment.getClass().newInstance();
      newFragment.setArguments(fragment.getArguments());
      newFragment.setInitialSavedState(savedState);

      if (removeOld) {
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
      }

      return newFragment;
    } catch (Exception e) {
      Log.e("MultiPaneHandler", "That also failed: " + e.getMessage());
      return null;
    }
  }

  /**
   * Takes exactly four weights, one per pane from one to four; any other count throws.
   */
  private void setPaneWeights(float... newWeights) {
    if (newWeights.length != 4) {
      throw new IllegalArgumentException("Invalid weights supplied for setPaneLayoutWeights()");
    }

    // Equal weights skip the animation. Callers that need a forced redraw reset paneWeights first.
    if (Arrays.equals(paneWeights, newWeights)) {
      logDebug("setPaneLayoutWeights: NO LAYOUT CHANGE");
      return;
    }

    // Child weights change at once. Only weightSum animates over 300 ms, from the layout's current
    // value to the new total (5 for every layout set here, e.g. 3+2+0+0), with a relayout on each
    // frame.
    final float weightSumCurrent = paneLayout.getWeightSum();
    final float weightSumNew = FloatArrayUtils.sumFloats(newWeights);

    LinearLayout.LayoutParams paneOneParams = (LinearLayout.LayoutParams) paneOne.getLayoutParams();
    paneOneParams.weight = newWeights[0];
    paneOne.setLayoutParams(paneOneParams);
    LinearLayout.LayoutParams paneTwoParams = (LinearLayout.LayoutParams) paneTwo.getLayoutParams();
    paneTwoParams.weight = newWeights[1];
    paneTwo.setLayoutParams(paneTwoParams);
    LinearLayout.LayoutParams paneThreeParams = (LinearLayout.LayoutParams) paneThree.getLayoutParams();
    paneThreeParams.weight = newWeights[2];
    paneThree.setLayoutParams(paneThreeParams);
    LinearLayout.LayoutParams paneFourParams = (LinearLayout.LayoutParams) paneFour.getLayoutParams();
    paneFourParams.weight = newWeights[3];
    paneFour.setLayoutParams(paneFourParams);

    ObjectAnimator animation = ObjectAnimator.ofFloat(paneLayout, "weightSum", weightSumCurrent, weightSumNew);
    animation.setDuration(300); // milliseconds
    animation.addUpdateListener(animator -> {
      // force the layout to redraw
      paneLayout.requestLayout();
    });
    animation.start();
  }

  /**
   * Scans from pane four down to one and returns the container id and fragment of the first
   * occupied pane, i.e. the rightmost. Returns null when all four are empty.
   */
  static Pair<Integer, Fragment> getCurrentPaneFragment(FragmentManager fm) {
    logDebug("getCurrentFragment");
    Fragment foundFrag;

    // go through the panes, starting from the last one, and return the first that has a fragment
    // (that should be the current one)
    int[] paneIds =  {R.id.container_pane_four, R.id.container_pane_three, R.id.container_pane_two, R.id.container_pane_one};
    // paneCount only labels the log line, counting 4 down to 1 alongside paneIds.
    int paneCount = paneIds.length;
    for (int paneId : paneIds) {
      foundFrag = fm.findFragmentById(paneId);
      if (foundFrag != null) {
        logDebug("Found frag in pane " + paneCount + ": " + foundFrag.getClass().getSimpleName() + ", :isAdded: " + foundFrag.isAdded()+ ", isVisible: " + foundFrag.isVisible());
        return new Pair<>(paneId, foundFrag);
      }
      paneCount--;
    }

    return null;
  }

  /**
   * Place the given fragment in the "master" pane and fill/clear other panes appropriately
   */
  void showInMultiPane(Fragment fragment, boolean addToPanelStack, String tag) {
    // A null fragment is ignored: nothing is queued or committed.
    if (fragment == null) {
      return;
    }

    final long paneStart = System.currentTimeMillis();

    logDebug("showFragmentInMultiPane: " + fragment.getClass().getSimpleName());

    // create a new transaction in which to change the layout panes
    FragmentTransaction ft = host.getSupportFragmentManager().beginTransaction();

    // whether to reset the multi-panel layout stack, and whether to push this change onto it
    boolean clearPanelStack = false;
    // pushPanelChange adds this transaction to the fragment back stack and pushes a layout entry
    // in the same step, keeping the two in line. clearPanelStack makes these weights the new base
    // entry.
    boolean pushPanelChange = true;
    float[] weights;

    // map view
    if (fragment instanceof RouteMapFragment) {
      Bundle args = fragment.getArguments();
      // A positive stopId focuses an existing map on that stop instead of replacing it, and the
      // detail pane already showing keeps its place.
      if (args != null && args.getInt("stopId") > 0) {
        Fragment paneOneFragment = host.getSupportFragmentManager().findFragmentById(paneOne.getId());
        if (paneOneFragment instanceof RouteMapFragment) {
          ((RouteMapFragment) paneOneFragment).showStop(args);
        } else {
          setPaneOneMapFragment(ft, fragment);
        }

        Fragment paneFourFragment = host.getSupportFragmentManager().findFragmentById(paneFour.getId());
        if (paneFourFragment instanceof WmbResultsFragment && paneFourFragment.isVisible()) {
          weights = new float[] { 3f, 0f, 0f, 2f };
        } else {
          Fragment paneThreeFragment = host.getSupportFragmentManager().findFragmentById(paneThree.getId());
          if (paneThreeFragment != null && paneThreeFragment.isVisible()) {
            weights = new float[] { 3f, 0f, 2f, 0f };
          } else {
            // With no visible detail pane, only the map change is committed; weights and stacks
            // stay as they are.
            ft.commitAllowingStateLoss();
            return;
          }
        }
      } else {
        Fragment paneOneFragment = host.getSupportFragmentManager().findFragmentById(paneOne.getId());
        // An existing map is kept, because setDefaultPaneOneMap only adds one when missing.
        // Otherwise the given fragment becomes the map.
        if (paneOneFragment instanceof RouteMapFragment) {
          setDefaultPaneOneMap(ft);
        } else {
          setPaneOneMapFragment(ft, fragment);
        }

        clearPane(ft, paneTwo);
        clearPane(ft, paneThree);
        clearPane(ft, paneFour);

        // clear panel stack and reset to one pane
        clearPanelStack = true;
        pushPanelChange = false;
        weights = new float[] { 5f, 0f, 0f, 0f };
        // The title is set before the stack reset below, so the base entry records the map title.
        host.setTitle(R.string.title_screen_map);
      }
    }
    // wmb pager
    else if (fragment instanceof WmbPagerFragment) {
      setDefaultPaneOneMap(ft);
      setPaneFragment(ft, paneTwo, fragment);

      clearPane(ft, paneThree);
      clearPane(ft, paneFour);

      // the wmb pager is shown in the master page, so clear the multi-panel layout for the back
      // stack
      clearPanelStack = true;
      pushPanelChange = false;
      weights = new float[] { 3f, 2f, 0f, 0f };
    }
    // wmb results
    else if (fragment instanceof WmbResultsFragment) {
      // we need to set the wmb pager to master, but only if its not already the case
      Fragment paneFragment = host.getSupportFragmentManager().findFragmentById(paneTwo.getId());
      boolean pagerAdded = false;
      // pagerAdded makes this a new master/detail step, so it is pushed even if results already
      // sit in the target pane.
      if (!(paneFragment instanceof WmbPagerFragment)) {
        setPaneFragment(ft, paneTwo, WmbPagerFragment.newInstance());
        pagerAdded = true;
      }

      // first getSearchResult() to see if we have any results to deliver
      SearchResult searchResult = ((WmbResultsFragment) fragment).getSearchResult();

      // With results, the list goes to pane four beside pane three at weight 2 ({0,0,2,3}).
      // Without, it sits in pane three beside the pager ({0,2,3,0}).
      boolean noHits = searchResult == null || searchResult.getRoute() == null;

      if (!noHits) {
        // and then set the wmb results fragment based on whether its already in pane four or not
        paneFragment = host.getSupportFragmentManager().findFragmentById(paneFour.getId());
        // Replacing results already in the same pane adds no extra back-stack or layout entry.
        if (paneFragment instanceof WmbResultsFragment && !pagerAdded) {
          pushPanelChange = false;
        }
        setPaneFragment(ft, paneFour, fragment);
        weights = new float[] { 0f, 0f, 2f, 3f };
      } else {
        // and then set the wmb results fragment based on whether its already in pane three or not
        paneFragment = host.getSupportFragmentManager().findFragmentById(paneThree.getId());
        if (paneFragment instanceof WmbResultsFragment && !pagerAdded) {
          pushPanelChange = false;
        }
        setPaneFragment(ft, paneThree, fragment);

        clearPane(ft, paneFour);

        weights = new float[] { 0f, 2f, 3f, 0f };
      }
    }
    // timetable pager
    else if (fragment instanceof TimetableRouteListFragment) {
      setDefaultPaneOneMap(ft);
      setPaneFragment(ft, paneTwo, fragment);

      clearPane(ft, paneThree);
      clearPane(ft, paneFour);

      // route list is shown in the master page, so clear the multi-panel layout for the back
      // stack
      clearPanelStack = true;
      pushPanelChange = false;
      weights = new float[] { 3f, 2f, 0f, 0f };
    }
    // timetable stop
    else if (fragment instanceof TimetableStopPagerFragment) {
      Fragment paneThreeFragment = host.getSupportFragmentManager().findFragmentById(paneThree.getId());
      // A visible stop pager in pane three is reloaded in place, leaving weights and stacks
      // unchanged.
      if (paneThreeFragment instanceof TimetableStopPagerFragment && paneThreeFragment.isVisible()) {
        ((TimetableStopPagerFragment) paneThreeFragment).reloadArguments(fragment.getArguments());
        ft.commitAllowingStateLoss();
        return;
      }

      Fragment paneFragment = host.getSupportFragmentManager().findFragmentById(paneTwo.getId());

      // we need to make sure the timetable pager is in the master view
      if (!(paneFragment instanceof TimetableRouteListFragment)) {
        setPaneFragment(ft, paneTwo, TimetableRouteListFragment.newInstance());
      }

      setPaneFragment(ft, paneThree, fragment);

      weights = new float[] { 0f, 2f, 3f, 0f };
    }
    // fare calculator
    else if (fragment instanceof FareCalculatorFragment) {
      setDefaultPaneOneMap(ft);
      setPaneFragment(ft, paneTwo, fragment);

      clearPane(ft, paneThree);
      clearPane(ft, paneFour);

      // fare calculator is shown in the master page, so clear the multi-panel layout for the back
      // stack
      clearPanelStack = true;
      pushPanelChange = false;
      weights = new float[] { 3f, 2f, 0f, 0f };
    }
    // fare display
    else if (fragment instanceof FareDisplayFragment) {
      Fragment paneFragment = host.getSupportFragmentManager().findFragmentById(paneThree.getId());
      // Replacing a fare display already in pane three is not pushed again.
      if (paneFragment instanceof FareDisplayFragment) {
        pushPanelChange = false;
      }
      setPaneFragment(ft, paneThree, fragment);

      clearPane(ft, paneFour);

      weights = new float[] { 0f, 2f, 3f, 0f };
    }
    else if (fragment instanceof CardFragment) {
      setPaneFragment(ft, paneOne, fragment);

      clearPane(ft, paneTwo);
      clearPane(ft, paneThree);
      clearPane(ft, paneFour);

      clearPanelStack = true;
      pushPanelChange = false;
      weights = new float[] { 2f, 3f, 0f, 0f };
    }
    else if (fragment instanceof NfcScanFragment) {
      setPaneFragment(ft, paneTwo, fragment);

      clearPane(ft, paneThree);
      clearPane(ft, paneFour);

      pushPanelChange = false;
      weights = new float[] { 2f, 3f, 0f, 0f };
    }
    else if (fragment instanceof CardRepository) {
      Fragment paneTwoFragment = host.getSupportFragmentManager().findFragmentById(paneTwo.getId());
      // tag must be non-null on this path. A visible repository in pane two with the same screen
      // title is left as it is.
      if (paneTwoFragment instanceof CardRepository && paneTwoFragment.isVisible() &&
          tag.equals(((CardRepository) paneTwoFragment).getScreenTitle(host.getContext()))) {
        ft.commitAllowingStateLoss();
        return;
      }
      setPaneFragment(ft, paneTwo, fragment);

      clearPane(ft, paneThree);
      clearPane(ft, paneFour);

      pushPanelChange = false;
      weights = new float[] { 2f, 3f, 0f, 0f };
    }
    // default
    else {
      logDebug("showFragmentInMultiPane: DEFAULT SINGLE PANE");
      setPaneFragment(ft, paneOne, fragment);

      clearPane(ft, paneTwo);
      clearPane(ft, paneThree);
      clearPane(ft, paneFour);

      pushPanelChange = false;
      weights = new float[] { 5f, 0f, 0f, 0f };
    }

    // change the weights on the pane layout for the animated transition
    setPaneWeights(weights);
    paneWeights = weights;

    // master fragments reset the multi-panel layout stack
    if (clearPanelStack) {
      logDebug("showFragmentInMultiPane: clearPanelStack");
      // The reset comes before the push, so the master layout becomes the only entry.
      clearLayoutStacks();
      pushPaneLayout(weights);
    }

    if (pushPanelChange) {
      logDebug("showFragmentInMultiPane: addToPanelStack: " + tag);

      // add the fragment to the back stack
      ft.addToBackStack(tag);

      // finally push the pane weights change to the top of the multi-panel layout stack
      pushPaneLayout(weights);
    }

    // Every path, including the early returns above, commits ft so already queued pane changes are
    // applied.
    ft.commitAllowingStateLoss();

    logDebug("showFragmentInMultiPane: TIME: " + (System.currentTimeMillis() - paneStart) + "ms");
  }

  /**
   * Back step: pops the top layout and title, reapplies the layout now on top, and removes
   * fragments from panes three or four whose weight is zero. On an empty stack it returns null
   * without touching panes or title.
   */
  List<Float> popPaneLayout() {
    // grab the current layout from the top of the stack
    if (layoutStack.isEmpty()) {
      Log.w("MultiPaneHandler", "Empty pane layout stack!");
      return null;
    }

    List<Float> poppedLayout = layoutStack.pop();

    if (!layoutStack.empty()) {
      List<Float> currentLayout = layoutStack.peek();
      float[] weights = new float[currentLayout.size()];
      for (int i = 0; i < currentLayout.size(); i++) {
        weights[i] = currentLayout.get(i);
      }
      setPaneWeights(weights);
      paneWeights = weights;
      // A pane at weight 0 still holds its fragment. Clearing hides and removes it, e.g. {3,2,0,0}
      // clears both pane three and pane four.
      final boolean turnThreeOff = paneWeights[2] == 0f;
      final boolean turnFourOff = paneWeights[3] == 0f;
      if (turnThreeOff || turnFourOff) {
        FragmentTransaction ft = host.getSupportFragmentManager().beginTransaction();
        if (turnThreeOff) {
          clearPane(ft, paneThree);
        }
        if (turnFourOff) {
          clearPane(ft, paneFour);
        }
        ft.commitAllowingStateLoss();
      }
    } else {
      // An empty array means the next setPaneWeights call never matches and always applies.
      paneWeights = new float[0];
    }

    // titleStack is non-empty here because both stacks are pushed together. The popped title is
    // the one recorded with the popped layout.
    CharSequence title = titleStack.pop();

    logDebug("popMultiPaneLayoutChange: " + Arrays.toString(poppedLayout.toArray(new Float[poppedLayout.size()])) + ", new current: " + Arrays.toString(paneWeights));
    logDebug("popMultiPaneTitle: " + host.getTitle() + " >> + " + title);

    // finally set the new screen title from the top of the multi-panel title stack
    host.setTitle(title);

    return poppedLayout;
  }

  void onPause() {
  }

  @SuppressWarnings("UnusedParameters")
  void onSaveState(Bundle outState) {
  }

  @SuppressWarnings("UnusedParameters")
  void onRestoreState(Bundle savedInstanceState) {
  }

  /**
   * A null fragment keeps an existing map in pane one and adds a new one only when pane one holds
   * none.
   */
  private void setDefaultPaneOneMap(FragmentTransaction ft) {
    setPaneOneMapFragment(ft, null);
  }

  /**
   * A given RouteMapFragment always replaces pane one. Any other fragment is ignored in favour of
   * the existing map or a new one.
   */
  private void setPaneOneMapFragment(FragmentTransaction ft, Fragment mapFragment) {
    Fragment paneOneFragment = host.getSupportFragmentManager().findFragmentById(paneOne.getId());

    // specific map
    if (mapFragment instanceof RouteMapFragment) {
      logDebug("setPaneOneMapFragment: adding new map from specific fragment");
      setPaneFragment(ft, paneOne, mapFragment);
    } else if (!(paneOneFragment instanceof RouteMapFragment)) {
      logDebug("setPaneOneMapFragment: adding new map");
      setPaneFragment(ft, paneOne, RouteMapFragment.newInstance());
    } else {
      logDebug("setPaneOneMapFragment: map exists");
    }
  }

  /**
   * Visibility changes at once while the replace waits for the commit. A null fragment leaves both
   * the pane and ft untouched.
   */
  private void setPaneFragment(FragmentTransaction ft, View pane, Fragment fragment) {
    if (fragment != null) {
      logDebug("setPaneFragment: paneId: " + pane.getId() + ", fragment: " + fragment.getClass().getSimpleName());
      // add the new fragment
      ft.replace(pane.getId(), fragment);
      // and then show it
      pane.setVisibility(View.VISIBLE);
    } else {
      logDebug("setPaneFragment: paneId: " + pane.getId() + ", fragment: null");
    }
  }

  /**
   * The pane is hidden even when it holds no fragment.
   */
  private void clearPane(FragmentTransaction ft, View pane) {
    Fragment fragment = host.getSupportFragmentManager().findFragmentById(pane.getId());
    if (fragment != null) {
      logDebug("clearPane: paneId: " + pane.getId() + ", fragment: " + fragment.getClass().getSimpleName());
      // remove the current fragment
      ft.remove(fragment);
    } else {
      logDebug("clearPane: paneId: " + pane.getId() + ", fragment: null");
    }

    // and hide the pane
    pane.setVisibility(View.GONE);
  }

  /**
   * Records the host's title at push time, so popping restores the title current when this layout
   * was pushed.
   */
  private void pushPaneLayout(float[] changeState) {
    pushPaneLayoutChange(changeState, host.getTitle());
  }

  private void pushPaneLayoutChange(float[] changeState, CharSequence title) {
    logDebug("addMultiPaneLayoutChangeToStack: " + Arrays.toString(changeState) + ", : " + title);

    // update the current weights to the new layout change
    paneWeights = changeState;

    // build a list of floats from the changeState array
    List<Float> list = new ArrayList<>(changeState.length);
    for (float value : changeState) {
      list.add(value);
    }

    // add the change state to the top of the undo stack
    layoutStack.push(list);

    // push the title that was active for the state change
    titleStack.push(title);
  }

  private void clearLayoutStacks() {
    logDebug("clearMultiPaneLayoutChangeStack");
    // Fresh stacks are assigned, and both are always replaced together.
    layoutStack = new Stack<>();
    titleStack = new Stack<>();
  }

  // debug logging is disabled
  private static void logDebug(String s) {
  }

  /**
   * Everything the handler needs from its host. showFragment is what showFragmentAfterPop uses to
   * rebuild master and detail.
   */
  public interface MultiPaneHost {
    CharSequence getString(int stringResId);
    CharSequence getTitle();
    void setTitle(int titleResId);
    void setTitle(CharSequence title);
    FragmentManager getSupportFragmentManager();
    Context getContext();
    void showFragment(Fragment fragment, boolean addToBackStack);
  }
}
