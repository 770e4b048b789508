package sk.nornero.callme.sessions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import sk.nornero.callme.utils.Log;

/**
 * The sessions of the running app. Safe across threads; sessions are closed outside the lock,
 * since closing one takes it out of here.
 */
public class SessionModel {

    private final List<PeerSession> mSessions = new ArrayList<PeerSession>();

    /**
     * An older session of the same user and class is replaced and closed, so lookups find the new
     * one.
     */
    public void add(@NonNull PeerSession session) {
        List<PeerSession> replaced = new ArrayList<PeerSession>();
        synchronized (this) {
            if (mSessions.contains(session)) {
                return;
            }
            for (PeerSession s : mSessions) {
                if (s.getClass() == session.getClass() && s.userId().equals(session.userId())) {
                    replaced.add(s);
                }
            }
            mSessions.removeAll(replaced);
            mSessions.add(session);
        }
        closeAll(replaced);
    }

    /** The latest session of that user and class, or null. */
    @Nullable
    public synchronized PeerSession strict(String userId, Class<? extends PeerSession> klass) {
        for (int i = mSessions.size() - 1; i >= 0; i--) {
            PeerSession s = mSessions.get(i);
            if (klass.isInstance(s) && s.userId().equals(userId)) {
                return s;
            }
        }
        return null;
    }

    /** A copy: closing a session while iterating takes it out of here. */
    @NonNull
    public synchronized List<PeerSession> strict(String userId) {
        List<PeerSession> list = new ArrayList<PeerSession>();
        for (PeerSession s : mSessions) {
            if (s.userId().equals(userId)) {
                list.add(s);
            }
        }
        return list;
    }

    /** Matched against each session's current connection id. */
    @Nullable
    public synchronized PeerSession get(String connectionId) {
        for (PeerSession s : mSessions) {
            if (s.connectionId() != null && s.connectionId().equals(connectionId)) {
                return s;
            }
        }
        return null;
    }

    @Nullable
    public synchronized PeerSession get(@Nullable String roomId, String userId, Class<? extends PeerSession> klass) {
        for (int i = mSessions.size() - 1; i >= 0; i--) {
            PeerSession s = mSessions.get(i);
            if (klass.isInstance(s) && s.userId().equals(userId) && (roomId == null ? s.roomId() == null : roomId.equals(s.roomId()))) {
                return s;
            }
        }
        return null;
    }

    /** Takes out and closes that user's sessions in that room. */
    public void remove(@Nullable String roomId, String userId) {
        List<PeerSession> removed = new ArrayList<PeerSession>();
        synchronized (this) {
            for (PeerSession s : mSessions) {
                if (s.userId().equals(userId) && (roomId == null ? s.roomId() == null : roomId.equals(s.roomId()))) {
                    removed.add(s);
                }
            }
            mSessions.removeAll(removed);
        }
        closeAll(removed);
    }

    /** Called by PeerSession.close. */
    synchronized void remove(PeerSession session) {
        mSessions.remove(session);
    }

    public synchronized int count(Class<? extends PeerSession> klass) {
        int count = 0;
        for (PeerSession s : mSessions) {
            if (klass.isInstance(s)) {
                count++;
            }
        }
        return count;
    }

    /** Closes every session. */
    public void reset() {
        Log.p(this, "reset");
        List<PeerSession> all;
        synchronized (this) {
            all = new ArrayList<PeerSession>(mSessions);
            mSessions.clear();
        }
        closeAll(all);
    }

    private static void closeAll(List<PeerSession> sessions) {
        for (PeerSession s : sessions) {
            try {
                s.close();
            } catch (Exception e) {
                Log.p(e);
            }
        }
    }
}
