/*
 * GroupActivity shows one group passed as a parcelable extra. getIntent builds that extra, and
 * onCreate reads it back through onNewIntent before creating the fragment.
 */
package sk.nornero.callme.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.activities.CredentialActivity;
import sk.nornero.callme.fragments.GroupFragment;
import sk.nornero.callme.services.models.rest.Group;

public class GroupActivity extends CredentialActivity {

    private Group mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackButton(true);
        // Must precede the fragment creation so GroupFragment receives the group; a later
        // onNewIntent only swaps mGroup.
        onNewIntent(getIntent());
        showFragment(GroupFragment.newInstance(mGroup), R.id.container, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            mGroup = intent.getParcelableExtra(Group.BUNDLE);
        }
    }

    public static Intent getIntent(@NonNull Context context, @NonNull Group group) {
        Intent i = new Intent(context, GroupActivity.class);
        i.putExtra(Group.BUNDLE, group);
        return i;
    }

}
