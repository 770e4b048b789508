/*
 * Shows an incoming call described by the CallInit in the fragment arguments and rings while the
 * fragment is started. The call is answered as video or audio depending on which button is tapped.
 * Both answers go through the flow factory's callAccept, with this fragment as its third argument.
 */
package sk.nornero.callme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.CallFragment;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.services.models.sys.CallInit;

public class IncomingCallFragment extends CallFragment {

    private CallInit callInit;

    public static IncomingCallFragment newInstance(CallInit callInit) {
        IncomingCallFragment fragment = new IncomingCallFragment();
        Bundle args = new Bundle();
        args.putParcelable(CallInit.BUNDLE, callInit);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_incoming_call, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read from the arguments that newInstance set; answerCall relies on this having run
        // before any button is tapped.
        callInit = getArguments().getParcelable(CallInit.BUNDLE);
        mCallStatus.setText(R.string.call_status_incoming);
    }

    @OnClick(R.id.videoIn)
    public void onAcceptVideoCall() {
        answerCall(true);
    }

    @OnClick(R.id.callAcceptIn)
    public void onAcceptAudioCall() {
        answerCall(false);
    }

    private void answerCall(boolean video) {
        mCallStatus.setText(R.string.call_status_connecting);
        // The status changes to connecting before the accept flow starts. The video flag is the
        // only difference between the two buttons.
        FlowManager.get().factory().callAccept(callInit, video, this).onStart();
    }

    @Override
    public void onStart() {
        super.onStart();
        startRinging();
    }

    @Override
    public void onStop() {
        // Ringing is tied to start and stop, so it ends whenever the fragment stops.
        stopRinging();
        super.onStop();
    }
}
