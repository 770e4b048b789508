package sk.nornero.callme.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.activities.CredentialActivity;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.fragments.ContactsFragment;
import sk.nornero.callme.fragments.ConversationFragment;
import sk.nornero.callme.fragments.FriendRequestsFragment;

/**
 * Main screen: contacts, recents and friend requests in tabs, with DrawerFragment as the
 * navigation drawer.
 */
public class MainActivity extends CredentialActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    public static Intent getIntent(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        // A main screen already in the task is brought back instead of stacking a second one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        // activity_main holds activity_toolbar inside the drawer layout. The views are bound
        // again, since the ones bound by ToolbarActivity belong to the replaced layout.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setupToolbar();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        showBackButton(true);

        setupViewPager();
        addFragmentToViewPager(ContactsFragment.newInstance(), getString(R.string.tab_contacts));
        addFragmentToViewPager(ConversationFragment.newInstance(), getString(R.string.tab_recents));
        addFragmentToViewPager(FriendRequestsFragment.newInstance(), getString(R.string.tab_requests));
        // All pages stay created, so the requests count reaches its tab before that tab is opened.
        mViewPager.setOffscreenPageLimit(2);
        setupTabs();

        FlowManager.get().factory().getGroupsFlow().onStart();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer here; ToolbarActivity would treat it as back.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;

            case R.id.action_friend_search:
                startActivity(new Intent(this, FriendSearchActivity.class));
                return true;

            case R.id.action_logout:
                logoutUser();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
