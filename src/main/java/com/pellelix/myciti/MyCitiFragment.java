/*
 * Base fragment that turns resource ids supplied by subclasses into a screen title and an
 * analytics screen name, sets the title when resumed, sends a screen view when started, and
 * forwards navigation to the hosting MainActivity when there is one. A subclass returns -1 from
 * either id method to skip that step.
 */
package com.pellelix.myciti;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.pellelix.myciti.util.Analytics;

public abstract class MyCitiFragment extends Fragment {

	public String getScreenTitle(Context context) {
		int screenNameResId = getScreenNameResId();
		// A positive id is looked up through the context; zero or a negative id falls back to the
		// fully qualified class name.
		return screenNameResId > 0 ? context.getString(screenNameResId) : this.getClass().getName();
	}

	/**
	 * Returns the ActionBarCompat for the attached Activity
	 * */
	protected ActionBar getActionBarCompat() {
		if (getActivity() == null) {
			return null;
		}
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	public MainActivity getMainActivity() {
		if (getActivity() instanceof MainActivity)
			return ((MainActivity) getActivity());
        return null;
	}

	public boolean isMainActivityDrawerOpen() {
		return getMainActivity() != null && getMainActivity().isDrawerOpen();
	}

	public boolean isMainActivityMultiPane() {
		return getMainActivity() != null && getMainActivity().isMultiPane();
	}

	protected abstract int getScreenNameResId();

	protected abstract int getTitleResId();

	public boolean supportsMultiPane() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// -1 means the subclass sets no title of its own.
		if (getTitleResId() != -1) {
			getMainActivity().setTitle(getTitleResId());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// -1 means the screen sends no analytics view.
		if (getScreenNameResId() == -1)
			return;
		// Failures in reading the string or sending the view are wrapped and logged, not thrown,
		// so onStart still completes.
		try {
			String screenName = getString(getScreenNameResId());
			Analytics.sendScreenView(getActivity(), screenName);
		} catch (Exception e) {
			MyCitiApplication.logError(new RuntimeException("Failed to send analytics screen view: " + e.getMessage(), e));
		}
	}

	public void showInMainActivity(Fragment fragment, boolean addToBackStack) {
		if (getMainActivity() == null) {
			return;
		}
		getMainActivity().showFragment(fragment, addToBackStack);
	}
}
