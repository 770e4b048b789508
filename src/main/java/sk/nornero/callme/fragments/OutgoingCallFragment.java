/*
 * Places an outgoing call to the current contact. The screen shows the outgoing status, rings
 * while the fragment is started, and starts the call flow as soon as the view exists. The type
 * from getCallType decides both the button's icon and whether callInit asks for video.
 */
package sk.nornero.callme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.Bind;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.CallFragment;
import sk.nornero.callme.activities.CallActivity;
import sk.nornero.callme.flows.FlowManager;

public class OutgoingCallFragment extends CallFragment {

    @Bind(R.id.audioVideoCall) CheckBox audioVideo;

    public static OutgoingCallFragment newInstance() {
        return new OutgoingCallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_outgoing_call, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCallStatus.setText(R.string.call_status_outgoing);

        CallActivity.CallType callType = getCallType();

        // The checkbox only shows the kind of call: OUTGOING_VIDEO gets the video icon and any
        // other type gets the audio icon. It is disabled so it cannot be toggled.
        audioVideo.setBackgroundResource(
                callType == CallActivity.CallType.OUTGOING_VIDEO ?
                        R.drawable.button_video : R.drawable.button_audio_call
        );
        audioVideo.setEnabled(false);

        // The flow starts at once with this fragment as its third argument; the video flag is true
        // only for OUTGOING_VIDEO.
        FlowManager.get().factory().callInit(
                getContact(), (callType == CallActivity.CallType.OUTGOING_VIDEO), this
        ).onStart();
    }

    @Override
    public void onStart() {
        super.onStart();
        startRinging();
    }

    @Override
    public void onStop() {
        stopRinging();
        super.onStop();
    }
}
