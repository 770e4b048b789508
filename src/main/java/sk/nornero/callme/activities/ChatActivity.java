/*
 * ChatActivity shows one chat with the contact parcelled into its launch intent. onCreate feeds
 * the launch intent through onNewIntent so mContact is set before the fragment is built. Back and
 * the toolbar home arrow both give the chat fragment the first chance to consume the press.
 */
package sk.nornero.callme.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.activities.CredentialActivity;
import sk.nornero.callme.fragments.ChatFragment;
import sk.nornero.callme.services.models.rest.Contact;

public class ChatActivity extends CredentialActivity {

    private Contact mContact;

    public static Intent getIntent(@NonNull Context context, @NonNull Contact contact) {
        return new Intent(context, ChatActivity.class).putExtra(Contact.BUNDLE, contact);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackButton(true);
        // Reuses the onNewIntent parsing. It must run before the fragment is created, or the
        // fragment would get a null contact.
        onNewIntent(getIntent());
        showFragment(ChatFragment.newInstance(mContact), R.id.container, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // Later intents only replace mContact; the chat fragment already on screen is not
            // rebuilt.
            mContact = intent.getParcelableExtra(Contact.BUNDLE);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getVisibleFragment();

        // Back falls through to the default only when no ChatFragment is visible or when it
        // returns false.
        if (null != fragment && fragment instanceof ChatFragment) {
            if (((ChatFragment)fragment).onBackPressed()) {
                // do whatever's needed, this back was captured.
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so the chat fragment can consume it
                // just like the back key.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

}
