/*
 * Gives a client app one object for talking to the common command bar: it registers listeners,
 * adds buttons, changes their visibility and forwards touch events. Button and state calls go to
 * CommonCommandBarState, and listener and touch calls go to ClientIPC. ClientIPC calls back into
 * pushState and pushGlobalButtonsState through the IStateSender interface, handing over the
 * Messenger that the state should be sent to. init must run before any other method, because it
 * creates both collaborators.
 */
package com.norletor.commoncommandbar;

import android.content.Context;
import android.os.Messenger;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.norletor.commoncommandbar.ipc.ClientIPC;
import com.norletor.commoncommandbar.persistence.CommonCommandBarState;

public class CommonCommandBarManager implements ClientIPC.IStateSender {

    private CommonCommandBarState commonCommandBarState;
    private MotionEvent cachedTouchEvent;

    private ClientIPC clientIPC;

    /**
     * The public constructor always passes true for changeThemeOnLock; subclasses can call init
     * with false instead.
     */
    public CommonCommandBarManager(Context context) {
        init(context,true);
    }

    /**
     * ClientIPC is built first because the state needs its package name, and passing this lets it
     * call pushState back.
     */
    protected void init(Context context, boolean changeThemeOnLock) {
        clientIPC = new ClientIPC(context, this);
        commonCommandBarState = new CommonCommandBarState(context, changeThemeOnLock, clientIPC.getPackageName(context));
    }

    public void registerPersistent(Context context, ICommonCommandBarListener ccbListener) {
        Log.d("CommonCommandBarManager","register buttons persistent listener");
        clientIPC.registerPersistent(context, ccbListener);
    }

    public void registerPersistent(Context context, ICommonCommandBarPackageListener packageListener) {
        Log.d("CommonCommandBarManager","register package persistent listener");
        clientIPC.registerPersistent(context, packageListener);
    }

    public void addButton(String buttonId) {
        Log.d("CommonCommandBarManager","addButton with id");
        // Each button id is paired with the Messenger that ClientIPC returns for that id, so later
        // state pushes reach the right receiver.
        commonCommandBarState.addButton(clientIPC.getMessengerForButton(buttonId), buttonId);
    }

    public void setButtonVisibility(String buttonId, boolean visibility) {
        Log.d("CommonCommandBarManager","Change button visibility");
        // Uses the same per-id Messenger lookup as addButton, so a visibility change goes to the
        // same receiver the button was added with.
        commonCommandBarState.setButtonVisibility(clientIPC.getMessengerForButton(buttonId), buttonId, visibility);
    }

    public void sendTouchEvent(MotionEvent motionEvent) {
        Log.d("CommonCommandBarManager","send TouchEvent " + motionEvent);
        clientIPC.sendTouchEvent(motionEvent);
    }

    public boolean isOverlay() {
        return clientIPC.isOverlay();
    }

    /**
     * The full state is pushed before any cached touch event is replayed, so the receiver has its
     * buttons before it sees the touch. The cached event is cleared after sending, so it is
     * replayed only once.
     */
    @Override
    public void pushState(Messenger senderMessenger) {
        commonCommandBarState.pushState( senderMessenger, true, isOverlay());
        if(isOverlay() && cachedTouchEvent != null) {
            sendTouchEvent(cachedTouchEvent);
            cachedTouchEvent = null;
        }
    }

    @Override
    public void pushGlobalButtonsState(Messenger senderMessenger) {
        commonCommandBarState.pushGlobalButtonsState(senderMessenger);
    }

    /**
     * Only ACTION_DOWN is forwarded. Returning false leaves the event unconsumed, so the view's
     * own touch handling still runs.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                clientIPC.onTouch(event);
                // Forward the event onto the command bar.
                sendTouchEvent(event);
            }
            return false;
        }
    };



}
