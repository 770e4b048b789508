/*
 * Extends the registration binder so the privacy and terms links are wired first, then binds the
 * required web-content text view. unbind clears that reference after the parent's unbind runs.
 */
package sk.nornero.callme.abs.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import sk.nornero.callme.R;

public class AWebContentFragment$$ViewBinder<T extends AWebContentFragment> extends ARegistrationFragment$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.Fragment_WebContent_content, "field 'mWebContent'");
        target.mWebContent = finder.castView(view, R.id.Fragment_WebContent_content, "field 'mWebContent'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mWebContent = null;
    }
}
