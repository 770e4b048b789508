/*
 * Shows an active call. It makes this fragment the listener of the session returned by
 * getActiveCallSession and draws local and remote WebRTC video on one GLSurfaceView. The user can
 * toggle local video, open chat, and tap the video to hide the overlays. Two renderers are created
 * over the whole surface in onViewCreated; the stream callbacks attach tracks to them and shrink
 * the local one into a corner. Video mute state is sent to the peer over the socket and comes back
 * through onEventMainThread. A loader counts unread chat messages for the contact and feeds the
 * badge on the chat button.
 */
package sk.nornero.callme.fragments;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.markushi.ui.CircleButton;

import butterknife.Bind;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

import sk.nornero.callme.R;
import sk.nornero.callme.abs.fragments.CallFragment;
import sk.nornero.callme.data.DataModel;
import sk.nornero.callme.services.models.rest.User;
import sk.nornero.callme.services.models.sys.CallVideoMute;
import sk.nornero.callme.services.socket.Events;
import sk.nornero.callme.services.socket.SocketManager;
import sk.nornero.callme.sessions.impl.CallSession;
import sk.nornero.callme.sessions.listeners.CallListener;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.views.BadgeView;

public class InProgressCallFragment extends CallFragment implements CallListener, View.OnTouchListener {

    @Bind(R.id.toolButtonsLayout) LinearLayout mToolButtonsLayout;

    @Bind(R.id.audioVideoCall)      CheckBox video;
    @Bind(R.id.callChat)            CircleButton mCallChat;

    @Bind(R.id.Fragment_Call_video)                 GLSurfaceView mVideoView;
    @Bind(R.id.Fragment_Call_smallUserImage)        ImageView mSmallUserImage;

    /**
     * Handles inside VideoRendererGui. Positions are percentages of the surface (x, y, width,
     * height); both are created once in onViewCreated and reused by every later update.
     */
    private VideoRenderer.Callbacks     mLocalRenderer;
    private VideoRenderer.Callbacks     mRemoteRenderer;

    /**
     * Flipped on every ACTION_DOWN in onTouch; true means the overlay views are currently
     * translated off their resting positions.
     */
    private boolean areLayoutsHidden = false;

    /**
     * May be null if getActiveCallSession returns nothing, so uses in onViewCreated and
     * onVideoClicked check for null first.
     */
    private CallSession mCallSession;

    private BadgeView mBadgeView;

    public static InProgressCallFragment newInstance() {
        InProgressCallFragment fragment = new InProgressCallFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_in_progress_call, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCallChat.setVisibility(View.VISIBLE);
        mCallStatus.start();
        mBadgeView = new BadgeView(getActivity(), mCallChat);

        // Keeps the GL context across pause and resume, so the renderers created below stay valid
        // after the surface is paused.
        mVideoView.setPreserveEGLContextOnPause(true);

        if (User.isLogged() && User.getInstance() != null) {
            Picasso.with(getActivity())
                    .load(User.getInstance().getProfilePicture50())
                    .placeholder(R.drawable.man_avatar)
                    .error(R.drawable.man_avatar)
                    .into(mSmallUserImage);
        }

        // setView must run before create, because create attaches renderers to this surface. Both
        // renderers start full size (0, 0, 100, 100); onVideoClicked or onRemoteStream later moves
        // the local one.
        VideoRendererGui.setView(mVideoView, null);
        mRemoteRenderer = VideoRendererGui.create(0, 0, 100, 100, RendererCommon.ScalingType.SCALE_ASPECT_FILL, false);
        mLocalRenderer =  VideoRendererGui.create(0, 0, 100, 100, RendererCommon.ScalingType.SCALE_ASPECT_FILL, false);

        mCallSession = getActiveCallSession();

        if (null != mCallSession) {
            mCallSession.setListener(this);
            // The checkbox mirrors the session's local-video state, and enableLocalVideo applies
            // that same value back, so the UI and the session start out in agreement.
            video.setChecked(mCallSession.isLocalVideo());
            if (null != mUserImage) mUserImage.setVisibility(mCallSession.isRemoteVideo() ? View.GONE : View.VISIBLE);
            mCallSession.enableLocalVideo(video.isChecked());
            mSmallUserImage.setVisibility(video.isChecked() ? View.GONE : View.VISIBLE);

            // The mic starts unmuted. The loudspeaker and its checkbox follow the call type: on
            // for video calls, off for audio calls.
            muteMic(false);
            loudSpeaker(mCallSession.isVideoCall());

            if (null != speaker) speaker.setChecked(mCallSession.isVideoCall());
        }

        mVideoView.setOnTouchListener(this);

        // Selects the unread-chat count query built in onCreateLoader.
        initLoader(LOADER_UNREAD_MESSAGE_COUNT_FOR_CONTACT);
    }

    @OnClick(R.id.audioVideoCall)
    public void onVideoClicked() {
        // The peer is told over the socket as well. The flag sent is "mute", so it is the inverse
        // of the checkbox. Without an active session there is no one to tell.
        if (null != mCallSession) {
            mCallSession.enableLocalVideo(video.isChecked());
            SocketManager.get().emit(Events.CALL_VIDEO_MUTE,
                    new CallVideoMute(mCallSession.userId(), mCallSession.peerId(), !video.isChecked()));
        }

        // When checked, the local preview takes the bottom-right quarter at x=75, y=75 with width
        // and height 25 percent. When unchecked, it moves to (100, 100) with a 1x1 size, pushed to
        // the far corner, and the small avatar is shown instead.
        if (video.isChecked()) {
            VideoRendererGui.update(mLocalRenderer, 75, 75, 25, 25, RendererCommon.ScalingType.SCALE_ASPECT_FIT, false);
            mSmallUserImage.setVisibility(View.GONE);
        } else {
            VideoRendererGui.update(mLocalRenderer, 100, 100, 1, 1, RendererCommon.ScalingType.SCALE_ASPECT_FIT, false);
            mSmallUserImage.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.callChat)
    public void onCallChatClicked() {
        hideFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GLSurfaceView is resumed after super and paused before super, so its render thread
        // follows the fragment's lifecycle.
        mVideoView.onResume();
    }

    @Override
    public void onPause() {
        mVideoView.onPause();
        super.onPause();
    }

    @Override
    public void onLocalStream(@NonNull MediaStream local) {
        // Only the first video track is drawn; a local stream with no video tracks leaves the
        // local renderer empty.
        if (0 != local.videoTracks.size()) {
            local.videoTracks.get(0).addRenderer(new VideoRenderer(mLocalRenderer));
        }
    }

    @Override
    public void onRemoteStream(@NonNull MediaStream remote) {
        try {
            // Both an audio and a video track are required. A remote stream with audio alone is
            // not rendered and the layout stays as it was. Otherwise the remote video fills the
            // surface and the local one becomes the 25 percent inset at (75, 75).
            if (0 != remote.audioTracks.size() && 0 != remote.videoTracks.size()) {
                remote.videoTracks.get(0).addRenderer(new VideoRenderer(mRemoteRenderer));

                VideoRendererGui.update(mRemoteRenderer, 0, 0, 100, 100, RendererCommon.ScalingType.SCALE_ASPECT_FILL,
                        false);
                VideoRendererGui.update(mLocalRenderer, 75, 75, 25, 25, RendererCommon.ScalingType.SCALE_ASPECT_FIT,
                        false);
            }
        } catch (Exception e) {
            // Any exception from attaching or updating is logged here and not thrown to the
            // caller.
            Log.p(e);
        }
    }

    @Override
    public void onRemoveRemoteStream() { }

    @Override
    public void onConnectionChanged(PeerConnection.IceConnectionState connectionState) { }

    public void onEventMainThread(CallVideoMute videoMute) {
        // A mute of true shows the user image over the remote video; false hides it.
        mUserImage.setVisibility(videoMute.mute ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Each distance is twice the views' heights. A 60px toolbar moves down 120px; a status
            // of 30px plus a name of 40px moves up 140px. Hiding them again resets all three to 0.
            float offsetToolButtons = mToolButtonsLayout.getHeight() * 2;
            float offsetStatusUser = (mCallStatus.getHeight() + mUserName.getHeight()) * 2;

            mToolButtonsLayout.animate()
                    .translationY(areLayoutsHidden ? 0f : offsetToolButtons);
            mCallStatus.animate()
                    .translationY(areLayoutsHidden ? 0f : -offsetStatusUser);
            mUserName.animate()
                    .translationY(areLayoutsHidden ? 0f : -offsetStatusUser);

            areLayoutsHidden = !areLayoutsHidden;
        }
        // Returns true for every event, so the surface consumes the gesture and keeps receiving
        // its later events.
        return true;
    }

    @Override
    protected CursorLoader onCreateLoader(int id) {
        Log.p(this, "onCreateLoader");

        CursorLoader loader;

        switch (id) {
            case LOADER_UNREAD_MESSAGE_COUNT_FOR_CONTACT:
                // A single-column COUNT(*) over the chats URI: unread rows (read == 0) for the
                // current contact's user id, passed as a bound argument.
                loader = new CursorLoader(
                        getActivity(),
                        DataModel.URI_CHATS,
                        new String[] { "COUNT(*)" },
                        "read == 0 AND user_id == ?",
                        new String[] { getContact().userId }, null
                );
                break;
            
            default:
                // Other loader ids are built by the base class.
                loader = super.onCreateLoader(id);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        super.onLoadFinished(loader, data);

        switch (loader.getId()) {
            case LOADER_UNREAD_MESSAGE_COUNT_FOR_CONTACT:
                // The base class has already handled the cursor through super; for the
                // unread-count loader, the cursor is also passed to the badge.
                mBadgeView.changeUnreadSumCursor(data);
                break;
        }
    }
}
