/*
 * Base screen that installs R.id.toolbar as the action bar, maps the Up button to back, and lets
 * back pop the fragment back stack before leaving. Subclasses may add a ViewPager to the container
 * with tabs above it. setupViewPager must run before addFragmentToViewPager and setupTabs, which
 * use the pager and its adapter. Pages should be added before setupTabs so their tabs get custom
 * views. A network-state banner fades in with a message and color, and can fade out after a delay.
 */
package sk.nornero.callme.abs.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import sk.nornero.callme.R;
import sk.nornero.callme.adapters.ViewPagerAdapter;

public abstract class ToolbarActivity extends BaseActivity implements TabLayout.OnTabSelectedListener
{
    /**
     * Tab positions that get their own views; position 0 and positions above 2 get the default
     * view.
     */
    private static final int TAB_RECENTS = 1;
    private static final int TAB_REQUESTS = 2;

    @Bind(R.id.tabs) TabLayout mTabLayout;
    @Bind(R.id.container) FrameLayout mContainer;
    @Bind(R.id.network_state) TextView mNetworkState;

    protected ViewPager mViewPager;

    private Toolbar mToolbar;
    protected ViewPagerAdapter mViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        // Binding must follow setContentView, because the views are looked up in that layout.
        ButterKnife.bind(this);

        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The Up button behaves exactly like back.
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed()
    {
        // With one back-stack entry, back pops it and the activity stays; with none, the activity
        // handles back itself.
        if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else
            super.onBackPressed();
    }

    protected void setupToolbar()
    {
        // Looked up directly rather than bound, so subclasses can call this again after setting
        // another layout.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    public void showBackButton(boolean showBackButton)
    {
        // The action bar is null before setupToolbar, so these methods do nothing until then.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(showBackButton);
    }

    public void setToolbarTitle(String title)
    {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    public void setToolbarTitle(@StringRes int titleFromRes)
    {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(titleFromRes);
    }

    public void setToolbarSubtitle(String subtitle)
    {
        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(subtitle);
    }

    public void setToolbarSubtitle(@StringRes int subtitleFromRes)
    {
        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(subtitleFromRes);
    }

    public void hideToolbar()
    {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    public void showToolbar()
    {
        if (getSupportActionBar() != null)
            getSupportActionBar().show();
    }

    /*
     * TAB layout related methods
     */

    protected void setupViewPager()
    {
        View viewPagerLayout = LayoutInflater.from(this).inflate(R.layout.viewpager, null);
        // The pager is taken from a separately inflated layout and added to the container.
        mViewPager = ButterKnife.findById(viewPagerLayout, R.id.viewpager);

        mContainer.addView(mViewPager);

        mViewPagerAdapter = new ViewPagerAdapter(getFragmentManager(), this);
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    protected void addFragmentToViewPager(Fragment fragment, String title)
    {
        mViewPagerAdapter.addFragment(fragment, title);
        // Notifying the adapter makes the pager pick up the new page.
        mViewPagerAdapter.notifyDataSetChanged();
    }

    protected void setupTabs()
    {
        mTabLayout.setVisibility(View.VISIBLE);
        mTabLayout.setupWithViewPager(mViewPager);
        // With this activity as listener, onTabSelected moves the pager itself.
        mTabLayout.setOnTabSelectedListener(this);

        // Loops over the tabs present at this call only, so pages added later get no custom view
        // here.
        for (int i = 0; i < mTabLayout.getTabCount(); i++)
        {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null)
            {
                // The recents and requests tabs get their own views, all others the default view.
                if (i == TAB_RECENTS)
                    tab.setCustomView(mViewPagerAdapter.getRecentsTabView(i));
                else if (i == TAB_REQUESTS)
                    tab.setCustomView(mViewPagerAdapter.getRequestsTabView(i));
                else
                    tab.setCustomView(mViewPagerAdapter.getDefaultTabView(i));
            }

        }

        // Only the selected tab is colored here; the others keep the color of their tab views.
        setTabTextColor(mTabLayout.getSelectedTabPosition(), android.R.color.white);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        mViewPager.setCurrentItem(tab.getPosition());
        setTabTextColor(tab.getPosition(), android.R.color.white);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    {
        setTabTextColor(tab.getPosition(), R.color.tab_text_unselected);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab)
    {
    }

    private void setTabTextColor(int position, int color)
    {
        // Expects every tab view from the adapter to contain R.id.tab_title.
        TextView textView = (TextView) mViewPagerAdapter.getCurrentTabView(position).findViewById(R.id.tab_title);
        textView.setTextColor(getResources().getColor(color));
    }

    public void hideNetworkStateLayout()
    {
        if (mNetworkState != null)
        {
            // Fades from 1 to 0 and sets GONE only when the fade ends, so the fade is visible.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mNetworkState, "alpha", 1f, 0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    mNetworkState.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }

    public void hideNetworkStateLayout(long delay)
    {
        // Posted to the banner view, so the hide runs on the UI thread after delay milliseconds,
        // unless a state shown before then cancels it.
        mNetworkState.postDelayed(mHideNetworkState, delay);
    }

    /**
     * Kept as one final instance because removeCallbacks removes a Runnable by identity.
     */
    private final Runnable mHideNetworkState = new Runnable() {
        @Override
        public void run()
        {
            hideNetworkStateLayout();
        }
    };

    public void showNetworkStateLayout(String message, @ColorRes int colorRes, View.OnClickListener onClickListener)
    {
        if (mNetworkState != null)
        {
            // Cancels a pending delayed hide, so an earlier timer cannot fade out this new
            // message. For example, hideNetworkStateLayout(3000) followed by a show at 1000 ms
            // leaves the banner visible.
            mNetworkState.removeCallbacks(mHideNetworkState);
            mNetworkState.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mNetworkState, "alpha", 0f, 1f);
            animator.start();
            mNetworkState.setText(message);
            mNetworkState.setBackgroundColor(getResources().getColor(colorRes));
            mNetworkState.setOnClickListener(onClickListener);

            // Colors are compared by resolved value. These two colors set white text; any other
            // color keeps the text color set before.
            if (getResources().getColor(colorRes) == getResources().getColor(R.color.network_state_connected) ||
                getResources().getColor(colorRes) == getResources().getColor(R.color.network_state_offline))
                mNetworkState.setTextColor(Color.WHITE);
        }
    }

    public void showNumberOfIncomingRequests(int requests)
    {
        // The adapter displays the count.
        mViewPagerAdapter.showNumberOfIncomingRequests(requests);
    }
}
