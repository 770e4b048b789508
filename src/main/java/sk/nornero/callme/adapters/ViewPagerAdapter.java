/*
 * Turns each added fragment into a page. A page is first looked up by tag in the fragment manager
 * and is added under that tag only when it is not found. Pages that leave range are detached
 * rather than removed, so they can be attached again later. All fragment operations in one pager
 * update share one transaction, which finishUpdate commits. Tab views are made once per position,
 * and the requests tab carries a count that can be set before or after its view exists.
 */
package sk.nornero.callme.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sk.nornero.callme.R;

/**
 * Pager of framework fragments, one page per added fragment, with the custom views of its tabs.
 * Pages are kept in the fragment manager under "android:switcher:<pager id>:<position>", so a
 * recreated activity gets its restored fragments back.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final LayoutInflater mInflater;

    /**
     * mFragments and mTitles are parallel lists: a fragment's page title sits at the same index as
     * the fragment.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private final SparseArray<View> mTabViews = new SparseArray<>();

    /**
     * Opened lazily by the first instantiateItem or destroyItem of an update, and set back to null
     * once finishUpdate commits it.
     */
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    private View mRequestsTabView;
    /**
     * The last count passed in, kept so that a requests tab view made later still shows it.
     */
    private int mIncomingRequests;

    public ViewPagerAdapter(FragmentManager fragmentManager, Context context) {
        mFragmentManager = fragmentManager;
        mInflater = LayoutInflater.from(context);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // For example, a pager with id 42 gives page 2 the tag "android:switcher:42:2". A fragment
        // restored under that tag is reattached, and the new instance at that index is left
        // unused.
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = mFragments.get(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }

        // Only the current page shows its options menu.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager under its tag, so instantiateItem can find
        // and attach it again.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Menu visibility only changes when the primary page changes: the old page's menu is
        // hidden and the new page's menu is shown.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss does not throw if the state has already been saved. Running
            // the pending transactions right away creates the fragment views that isViewFromObject
            // compares.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view is the view of its fragment, so a fragment whose view has not been created
        // matches nothing.
        return ((Fragment) object).getView() == view;
    }

    /*
     * Tab views. Each is made once per position and kept, since the tab layout recolours the
     * tab_title of the view it was given.
     */

    public View getDefaultTabView(int position) {
        return getCurrentTabView(position);
    }

    public View getRecentsTabView(int position) {
        return getCurrentTabView(position);
    }

    public View getRequestsTabView(int position) {
        // The view is remembered, and the stored count is applied again so that a count set
        // earlier appears on it.
        mRequestsTabView = getCurrentTabView(position);
        showNumberOfIncomingRequests(mIncomingRequests);
        return mRequestsTabView;
    }

    public View getCurrentTabView(int position) {
        View view = mTabViews.get(position);
        if (view == null) {
            // The view is inflated with no parent, because the tab layout attaches it. An index at
            // or past getCount throws in getPageTitle.
            view = mInflater.inflate(R.layout.tab_view, null);
            ((TextView) view.findViewById(R.id.tab_title)).setText(getPageTitle(position));
            mTabViews.put(position, view);
        }
        return view;
    }

    /**
     * Updates the count on the requests tab view directly: a notifyDataSetChanged would make the
     * tab layout rebuild its tabs without the custom views.
     */
    public void showNumberOfIncomingRequests(int requests) {
        mIncomingRequests = requests;
        // For example, a count of 3 shows "3", while 0 or less hides the count. Until the requests
        // tab view exists, the count is only stored.
        if (mRequestsTabView != null) {
            TextView count = (TextView) mRequestsTabView.findViewById(R.id.tab_count);
            count.setText(String.valueOf(requests));
            count.setVisibility(requests > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
