/*
 * Fragment base whose helpers reach the collapsing toolbar and avatar of the hosting activity. The
 * host is cast to CollapsingActivity, and getAvatarView also requires a ProfileActivity, otherwise
 * the cast throws.
 */
package sk.nornero.callme.abs.fragments;

import android.support.design.widget.CollapsingToolbarLayout;
import android.widget.ImageView;

import sk.nornero.callme.abs.activities.CollapsingActivity;
import sk.nornero.callme.activities.ProfileActivity;
import sk.nornero.callme.services.io.DefaultResponse;

public abstract class CollapsingFragment<T extends DefaultResponse> extends ToolbarFragment<T> {

    protected CollapsingActivity getCollapsingActivity() {
        return (CollapsingActivity) getActivity();
    }

    protected void setCollapsingToolbarTitle(String title) {
        // Does nothing while detached, because getActivity then returns null and the cast keeps it
        // null.
        if (getCollapsingActivity() != null) {
            getCollapsingActivity().setCollapsingToolbarTitle(title);
        }
    }

    protected ImageView getAvatarView() { return ((ProfileActivity)getCollapsingActivity()).getAvatar(); }
    protected CollapsingToolbarLayout getCollapsingToolbarLayout() { return getCollapsingActivity().getCollapsingToolbarLayout(); }
}
