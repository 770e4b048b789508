/*
 * Shows the chat layout during a call and lets the user go back to a hidden in-progress call
 * screen. The input method manager is fetched in onCreateView, so the click handler, which uses it
 * to dismiss the soft keyboard, needs onCreateView to have run first.
 */
package sk.nornero.callme.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.OnClick;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.BaseFragment;
import sk.nornero.callme.abs.fragments.CallFragment;
import sk.nornero.callme.flows.FlowManager;

public class CallChatFragment extends CallFragment {

    private InputMethodManager inputMethodManager;

    /**
     * Creates new instance of call chat fragment
     *
     * @return call chat fragment instance
     */
    public static CallChatFragment newInstance() {
        return new CallChatFragment();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return inflater.inflate(R.layout.fragment_call_chat, parent, false);
    }


    @OnClick(R.id.backToCall)
    public void onBackToCallClicked() {
        BaseFragment f = getBaseActivity().getVisibleFragment();
        // The handler acts only when the visible fragment is a hidden InProgressCallFragment; in
        // any other state the click does nothing.
        if (f != null && f instanceof InProgressCallFragment && f.isHidden()) {
            // The messagesRead flow for the current contact's userId starts before the screen
            // switches back to the call.
            FlowManager.get().factory().messagesRead(getContact().userId).onStart();
            // The keyboard is hidden through the window token of the focused view; with no focused
            // view there is no token, so this step is skipped.
            View v = getActivity().getCurrentFocus();
            if (v != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            showFragment(f);
        }
    }
}
