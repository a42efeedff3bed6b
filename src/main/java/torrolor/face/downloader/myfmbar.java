/*
 * Hosts a two-tab file browser in which an ActionBar in tab mode and a ViewPager are kept in step
 * by TabsAdapter, which creates one fragment per tab on first use and caches it. onCreate builds
 * the layout, adds a banner ad when the "adunit" preference is set, asks the interstitial manager
 * to show its daily ad, registers the tabs, may start an upgrade from a stored link and then
 * restores the selected tab. The selected tab index goes through default SharedPreferences under
 * "tab": onPause writes it and onCreate reads it back. Back presses go first to the current tab's
 * fragment.
 */
package torrolor.face.downloader;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import torrolor.face.downloader.fx.filemanager.FileListFragment;
import torrolor.face.downloader.fx.filemanager.SdCardFragment;
import torrolor.face.downloader.fx.filemanager.FileManagerTabs;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.download.AppUpgrader;
import torrolor.face.downloader.zoom.InterstitialAdManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class myfmbar extends Activity {

	/**
	 * onBackPressed casts the current tab's fragment to this type, so every tab fragment must
	 * implement it. Returning true means the fragment handled back and the activity stays open.
	 */
	public interface BackPressHandler {
		public boolean consumeBackPress();
	}

	/**
	 * A swipe selects the matching ActionBar tab through onPageSelected, and a tab click moves the
	 * pager through onTabSelected. Index i is both the page and the tab position because addTab
	 * appends to both lists in the same order.
	 */
	public static final class TabsAdapter extends FragmentPagerAdapter
			implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

		private final Context activity;
		private final ActionBar actionBar;
		private final ViewPager pager;
		private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

		/**
		 * The adapter registers itself as the pager's adapter and page listener, so it must be
		 * built after the pager is found and before any tab is added.
		 */
		public TabsAdapter(Activity hostActivity, ViewPager viewPager) {
			super(hostActivity.getFragmentManager());
			this.activity = hostActivity;
			this.actionBar = hostActivity.getActionBar();
			this.pager = viewPager;
			this.pager.setAdapter(this);
			this.pager.setOnPageChangeListener(this);
		}

		static final class TabInfo {
			/**
			 * This is always null, so every tab fragment is instantiated without arguments.
			 */
			final Bundle arguments = null;
			final Class<?> fragmentClass;
			Fragment fragment;

			TabInfo(Class<?> fragmentClass) {
				this.fragmentClass = fragmentClass;
			}
		}

		public final void addTab(ActionBar.Tab tab,
				Class<?> fragmentClass) {
			TabInfo tabInfo = new TabInfo(fragmentClass);
			// The TabInfo is stored as the tab's tag so that onTabSelected can find the page by
			// comparing identities.
			tab.setTag(tabInfo);
			tab.setTabListener(this);
			this.tabs.add(tabInfo);
			this.actionBar.addTab(tab);
			notifyDataSetChanged();
		}

		public final int getCount() {
			return this.tabs.size();
		}

		// Fragments are created lazily and cached per tab.
		public final Fragment getItem(int position) {
			TabInfo tabInfo = this.tabs.get(position);
			if (tabInfo.fragment == null)
				tabInfo.fragment = Fragment.instantiate(this.activity,
						tabInfo.fragmentClass.getName(),
						tabInfo.arguments);
			return tabInfo.fragment;
		}

		public final void onPageScrollStateChanged(int state) {
		}

		public final void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public final void onPageSelected(int position) {
			this.actionBar.setSelectedNavigationItem(position);
		}

		public final void onTabReselected(ActionBar.Tab tab,
				FragmentTransaction fragmentTransaction) {
		}

		public final void onTabSelected(ActionBar.Tab tab,
				FragmentTransaction fragmentTransaction) {

			// The tag is matched by identity against each entry; clicking the second tab matches i
			// = 1 and shows page 1.
			Object tag = tab.getTag();
			for (int i = 0; i < this.tabs.size(); i++) {
				if (this.tabs.get(i) == tag) {
					this.pager.setCurrentItem(i);
				}
			}
			// The titles are compared as text, and both sides read the same tab_sd resource.
			CharSequence selectedTabTitle = tab.getText();
			String sdTabTitle = this.activity
					.getString(R.string.tab_sd);
			// Leaving the SD card tab ends any running action mode.
			if (!selectedTabTitle.equals(sdTabTitle)) {

				// The cast requires the adapter to be hosted by a myfmbar, although the field is
				// typed as Context.
				myfmbar host = (myfmbar) this.activity;
				if (host.actionMode != null) {
					host.actionMode.finish();
				}
			}
		}

		public final void onTabUnselected(ActionBar.Tab tab,
				FragmentTransaction fragmentTransaction) {
		}
	}

	ViewPager pager;
	TabsAdapter tabAdapter;
	/**
	 * The adapter finishes this mode when a tab other than the SD tab is selected.
	 */
	public ActionMode actionMode;
	Context context;
	SharedPreferences prefs;
	/**
	 * This is appended to "uplink" to form the preference key, so with 5 the key read in onCreate
	 * is "uplink5".
	 */
	public int uplinkSlot = 5;
	AtomicInteger requestCounter = new AtomicInteger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.obx_famix_fragment_pager);
		pager = (ViewPager) findViewById(R.id.pager);
		// With only two tabs, a limit of 2 keeps the hidden page attached as well.
		pager.setOffscreenPageLimit(2);

		final ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// A value of 0 under this mask clears the home and title flags, so the bar shows only
		// tabs.
		bar.setDisplayOptions(0,
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

		MainMapApp application = (MainMapApp) getApplication();
		application.getTracker(MainMapApp.TrackerId.APP_TRACKER);

		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if (AppPrefs.getBoolean(context, "adunit", false)) {

			AdView adView = new AdView(this);
			adView.setAdUnitId(AppPrefs.getString(context, "bnxer"));
			adView.setAdSize(AdSize.BANNER);

			// The banner is added to the R.id.now layout and pinned to its bottom, full width.
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.now);
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addView(adView, adParams);

			com.google.android.gms.ads.AdRequest.Builder builder = new AdRequest.Builder();
			AdRequest adRequest = builder.build();
			adView.loadAd(adRequest);
		}
		InterstitialAdManager interstitialAdManager = new InterstitialAdManager(
				prefs, this);
		interstitialAdManager.showDailyInterstitial();

		tabAdapter = new TabsAdapter(this, pager);

		tabAdapter.addTab(
				bar.newTab().setText(R.string.tab_category),
				FileListFragment.class);
		tabAdapter
				.addTab(bar.newTab().setText(R.string.tab_sd),

				SdCardFragment.class);

		String link = AppPrefs.getString(this, "uplink" + uplinkSlot,null);
		// An upgrade starts only when the stored link is neither null nor empty.
		if(link!=null && !link.equals("")){
			AppUpgrader.startUpgrade(this, link);	
		}
		
		ImageButton backButton = (ImageButton) findViewById(R.id.back_pressed);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(myfmbar.this,
						roundZone.class);
				myfmbar.this.startActivity(intent);
			}
		});

		// Falls back to FileManagerTabs.DEFAULT_TAB when onPause has never saved a "tab" value.
		bar.setSelectedNavigationItem(PreferenceManager
				.getDefaultSharedPreferences(this).getInt("tab",
						FileManagerTabs.DEFAULT_TAB));
		// An explicit tab index passed with the intent wins over the saved one.
		try {

			Bundle extras = getIntent().getExtras();

			if (extras != null) {
				// getInt returns 0 when "id" is absent, so any extras bundle without it selects
				// the first tab. An exception here leaves the tab restored above in place.
				int tabIndex = extras.getInt("id");
				getActionBar().setSelectedNavigationItem(tabIndex);
			}

		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		// onCreate reads this value back, so the next launch reopens the last tab.
		edit.putInt("tab", getActionBar().getSelectedNavigationIndex());
		edit.commit();
	}

	@Override
	protected void onStart() {

		super.onStart();
		getApplication();
		MainMapApp.reportStart(this);
	}

	@Override
	protected void onStop() {

		super.onStop();
		getApplication();
		MainMapApp.reportStop(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Rebuild the first tab now if it is ready, otherwise let it refresh later.
		if (getActionBar().getSelectedNavigationIndex() == FileManagerTabs.DEFAULT_TAB) {
			// getItem creates the fragment if needed. The cast requires DEFAULT_TAB to be the
			// position of the FileListFragment tab.
			FileListFragment fileListFragment = (FileListFragment) this.tabAdapter
					.getItem(FileManagerTabs.DEFAULT_TAB);
			if (fileListFragment.isReady()) {
				refreshFirstTab();

			} else {
				// The fragment itself is left to act on this flag once it is ready.
				fileListFragment.needsRefresh = true;
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	public final void refreshFirstTab() {

		// getItem returns the cached instance, so the same fragment is removed and then re-added,
		// and its view is rebuilt without creating a new fragment.
		this.tabAdapter.destroyItem(this.pager, FileManagerTabs.DEFAULT_TAB,
				this.tabAdapter.getItem(FileManagerTabs.DEFAULT_TAB));
		this.tabAdapter.instantiateItem(this.pager, FileManagerTabs.DEFAULT_TAB);
	}

	@Override
	public void onBackPressed() {

		// The activity's default back action runs only when the current tab's fragment returns
		// false.
		boolean consumeBackPress = ((BackPressHandler) this.tabAdapter
				.getItem(this.pager.getCurrentItem())).consumeBackPress();
		if (!consumeBackPress) {
			super.onBackPressed();
		}
	}

	public final Fragment getFragment(int position) {

		// Returns the cached fragment for the position, creating it on first request.
		return this.tabAdapter.getItem(position);
	}
}
