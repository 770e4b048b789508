/*
 * Adapts a list of countries for a spinner. The closed spinner and its drop-down rows each show
 * the country's name in the platform's text1 view, but they use different platform row layouts.
 */
package sk.nornero.callme.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sk.nornero.callme.abs.adapters.AbsBaseAdapter;
import sk.nornero.callme.services.models.rest.Country;

/**
 * Country spinner entries, shown by name. Items keep the list order, since positions are looked up
 * by index elsewhere.
 */
public class CountriesAdapter extends AbsBaseAdapter<Country> {

    public CountriesAdapter(Context context, List<Country> countries) {
        super(context, android.R.layout.simple_spinner_item);
        addAll(countries);
    }

    /**
     * onBindData casts the tag to TextView, so the object returned here must be the row's text1
     * view.
     */
    @Override
    protected Object onCreateViewHolder(View view, int position, Country item) {
        return view.findViewById(android.R.id.text1);
    }

    @Override
    protected void onBindData(int position, View view, Country model, Object tag) {
        ((TextView) tag).setText(model.name);
    }

    /**
     * Reuses the passed view when one is given and looks up text1 again on each call, since
     * drop-down rows keep no tag.
     */
    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mLayoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).name);
        return view;
    }
}
