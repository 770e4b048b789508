/*
 * Fragment base that forwards toolbar title, subtitle, visibility, network banner and
 * request-count calls to the hosting ToolbarActivity. Each forwarding method checks getActivity
 * for null first, so calls made while detached are ignored. A host that is not a ToolbarActivity
 * makes the cast throw.
 */
package sk.nornero.callme.abs.fragments;

import android.view.View;

import sk.nornero.callme.abs.activities.ToolbarActivity;
import sk.nornero.callme.services.io.DefaultResponse;

public abstract class ToolbarFragment<T extends DefaultResponse> extends BaseFragment<T> {

    protected ToolbarActivity getToolbarActivity() {
        return (ToolbarActivity) getActivity();
    }

    protected void showBackButton(boolean show) {
        if (getToolbarActivity() != null) {
            getToolbarActivity().showBackButton(show);
        }
    }

    protected void setToolbarTitle(String title) {
        if (getToolbarActivity() != null) {
            getToolbarActivity().setToolbarTitle(title);
        }
    }

    protected void setToolbarTitle(int titleFromRes) {
        if (getToolbarActivity() != null) {
            getToolbarActivity().setToolbarTitle(titleFromRes);
        }
    }

    protected void setToolbarSubtitle(String subtitle) {
        if (getToolbarActivity() != null) {
            getToolbarActivity().setToolbarSubtitle(subtitle);
        }
    }

    protected void setToolbarSubtitle(int subtitleFromRes) {
        if (getToolbarActivity() != null) {
            getToolbarActivity().setToolbarSubtitle(subtitleFromRes);
        }
    }

    /**
     * Like the other helpers, the visibility toggles do nothing while the fragment is detached.
     */
    protected void hideToolbar() {
        if (getToolbarActivity() != null) {
            getToolbarActivity().hideToolbar();
        }
    }

    protected void showToolbar() {
        if (getToolbarActivity() != null) {
            getToolbarActivity().showToolbar();
        }
    }

    /**
     * The click listener may be null, as the two-argument overload below passes.
     */
    protected void showNetworkStateLayout(String networkState, int color, View.OnClickListener onClickListener) {
        if (getToolbarActivity() != null) {
            getToolbarActivity().showNetworkStateLayout(networkState, color, onClickListener);
        }
    }

    /**
     * The resource is turned into text before the detach check in the string overload runs.
     */
    protected void showNetworkStateLayout(int resId, int color, View.OnClickListener onClickListener) {
        showNetworkStateLayout(getResources().getString(resId), color, onClickListener);
    }

    protected void showNetworkStateLayout(int resId, int color) {
        showNetworkStateLayout(getResources().getString(resId), color, null);
    }

    protected void hideNetworkStateLayout() {
        if (getToolbarActivity() != null) {
            getToolbarActivity().hideNetworkStateLayout();
        }
    }

    /**
     * Passes the delay straight to the activity, which decides how it is applied.
     */
    protected void hideNetworkStateLayout(long delay) {
        if (getToolbarActivity() != null) {
            getToolbarActivity().hideNetworkStateLayout(delay);
        }
    }

    protected void showNumberOfIncomingRequests(int count) {
        if (getToolbarActivity() != null) {
            getToolbarActivity().showNumberOfIncomingRequests(count);
        }
    }
}
