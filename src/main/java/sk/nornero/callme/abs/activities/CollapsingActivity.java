package sk.nornero.callme.abs.activities;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;

import butterknife.ButterKnife;

import sk.nornero.callme.R;

/**
 * Swaps in the collapsing layout after the toolbar layout set up by ToolbarActivity.
 */
public abstract class CollapsingActivity extends CredentialActivity
{
    CollapsingToolbarLayout mCollapsingToolbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collapsing);

        // The content view was replaced, so the bound views and the toolbar must be looked up and
        // set again from the new layout.
        ButterKnife.bind(this);
        setupToolbar();
        setupCollapsingToolbar();
    }

    private void setupCollapsingToolbar()
    {
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
    }

    public void setCollapsingToolbarTitle(String title)
    {
        // Null when the current layout has no collapsing_toolbar; the title is then ignored.
        if (mCollapsingToolbarLayout != null)
            mCollapsingToolbarLayout.setTitle(title);
    }

    /**
     * GETTERS
     */

    public CollapsingToolbarLayout getCollapsingToolbarLayout()
    {
        return mCollapsingToolbarLayout;
    }
}
