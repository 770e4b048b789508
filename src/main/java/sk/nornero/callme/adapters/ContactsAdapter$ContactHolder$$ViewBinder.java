/*
 * Connects the seven views of a contact row to a ContactHolder. bind looks each id up in the
 * source, casts it to the field's declared type and assigns it, and unbind clears the same seven
 * fields. Every id is required, so if a contact row layout lacks one, creating the holder fails
 * with the quoted field name in the error.
 */
package sk.nornero.callme.adapters;

import android.view.View;

import butterknife.ButterKnife;

import sk.nornero.callme.R;

// Generated code from Butter Knife. Do not modify!
public class ContactsAdapter$ContactHolder$$ViewBinder<T extends ContactsAdapter.ContactHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.username, "field 'username'");
        target.username = finder.castView(view, R.id.username, "field 'username'");
        view = finder.findRequiredView(source, R.id.status_message, "field 'statusMessage'");
        target.statusMessage = finder.castView(view, R.id.status_message, "field 'statusMessage'");
        view = finder.findRequiredView(source, R.id.contact_profile_picture, "field 'profilePicture'");
        target.profilePicture = finder.castView(view, R.id.contact_profile_picture, "field 'profilePicture'");
        view = finder.findRequiredView(source, R.id.profile_picture_state, "field 'state'");
        target.state = finder.castView(view, R.id.profile_picture_state, "field 'state'");
        view = finder.findRequiredView(source, R.id.camera, "field 'camera'");
        target.camera = finder.castView(view, R.id.camera, "field 'camera'");
        view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
        target.phone = finder.castView(view, R.id.phone, "field 'phone'");
        view = finder.findRequiredView(source, R.id.favorites_star, "field 'favoritesStar'");
        target.favoritesStar = finder.castView(view, R.id.favorites_star, "field 'favoritesStar'");
    }

    /**
     * Drops the holder's references to the row's views; it must name the same fields that bind
     * sets.
     */
    @Override public void unbind(T target) {
        target.username = null;
        target.statusMessage = null;
        target.profilePicture = null;
        target.state = null;
        target.camera = null;
        target.phone = null;
        target.favoritesStar = null;
    }
}
