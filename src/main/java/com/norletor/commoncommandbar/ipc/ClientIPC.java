/*
 * Keeps a Messenger link between an app and the command bar service. The constructor binds at
 * once. When the connection arrives, the client sends MSG_REGISTER_CLIENT with its reply Messenger
 * and package name, and from then on the service drives the exchange through messages that are
 * handled on the main thread. The service Messenger is the shared state: it is null before the
 * connection and again after a disconnection. The listener lists are copy-on-write, so a listener
 * can be added while a message is being dispatched.
 */
package com.norletor.commoncommandbar.ipc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;

import com.norletor.commoncommandbar.ICommonCommandBarListener;
import com.norletor.commoncommandbar.ICommonCommandBarPackageListener;
import com.norletor.commoncommandbar.buttons.ButtonChangeEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client's side of the connection to the command bar service. It binds to the service,
 * registers its reply Messenger, answers the service's state request through the IStateSender and
 * hands the service's button and active package messages to the registered listeners.
 */
public class ClientIPC {
    private static final String TAG = "ClientIPC";

    /** The command bar service. */
    public static final ComponentName SERVICE = new ComponentName("com.norletor.commoncommandbar",
            "com.norletor.commoncommandbar.CommandBarService");

    /** Client to service: replyTo is the client's Messenger, data "packageName". */
    public static final int MSG_REGISTER_CLIENT = 100;
    /** Service to client: push the whole state. */
    public static final int MSG_REQUEST_STATE = 200;
    /** Service to client: a button changed, see ButtonChangeEvent. */
    public static final int MSG_BUTTON_CHANGED = 302;
    /** Service to client: the package in the foreground, data "packageName". */
    public static final int MSG_ACTIVE_PACKAGE = 304;
    /** Client to service: a touch, data "motionEvent". */
    public static final int MSG_TOUCH_EVENT = 305;

    /** Sends the client's state to the service when the service asks for it. */
    public interface IStateSender {
        /**
         * Called on the main thread when the service sends MSG_REQUEST_STATE. It always runs
         * before pushGlobalButtonsState, and both receive the service Messenger held at that
         * moment.
         */
        void pushState(Messenger senderMessenger);

        void pushGlobalButtonsState(Messenger senderMessenger);
    }

    private final Context appContext;
    private final boolean overlay;
    private final IStateSender stateSender;
    /**
     * Copy-on-write, so a listener registered from inside a callback does not disturb the loop in
     * onServiceMessage.
     */
    private final List<ICommonCommandBarListener> buttonListeners = new CopyOnWriteArrayList<>();
    private final List<ICommonCommandBarPackageListener> packageListeners =
            new CopyOnWriteArrayList<>();
    /**
     * Its Handler runs on the main looper, so every service message and every listener call
     * happens on the main thread, whichever thread built this object.
     */
    private final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onServiceMessage(msg);
        }
    });
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. sendTouchEvent tests it for
     * null before sending.
     */
    private Messenger serviceMessenger;
    /**
     * The result of the last bindService call. When it is false, onTouch tries to bind again.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            serviceMessenger = new Messenger(binder);
            // Registration goes out as soon as the link exists. Its replyTo is the Messenger whose
            // handler passes every service message to onServiceMessage.
            Message message = Message.obtain(null, MSG_REGISTER_CLIENT);
            message.replyTo = replyMessenger;
            Bundle data = new Bundle();
            data.putString("packageName", getPackageName(appContext));
            message.setData(data);
            send(message);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    /** A client without an Activity draws over other apps. */
    public ClientIPC(Context context, IStateSender stateSender) {
        this.appContext = context.getApplicationContext();
        // Tested on the context that was passed in, before it is swapped for the application
        // context. Only an Activity context gives a non-overlay client.
        this.overlay = !(context instanceof Activity);
        this.stateSender = stateSender;
        // Binding starts inside the constructor, so the connection callbacks can arrive at any
        // time after construction returns.
        bind();
    }

    private void bind() {
        // BIND_AUTO_CREATE starts the service if it is not running. The result only says whether
        // the bind was accepted, not that the link is already up.
        bound = appContext.bindService(new Intent().setComponent(SERVICE), connection,
                Context.BIND_AUTO_CREATE);
        if (!bound) {
            Log.w(TAG, "Command bar service not found");
        }
    }

    private void onServiceMessage(Message msg) {
        // A state request sends the full state first and then the global buttons state, both to
        // the current service Messenger.
        if (msg.what == MSG_REQUEST_STATE) {
            stateSender.pushState(serviceMessenger);
            stateSender.pushGlobalButtonsState(serviceMessenger);
        } else if (msg.what == MSG_BUTTON_CHANGED) {
            // The message is decoded once, and the same event object goes to every button listener
            // in the order they registered.
            ButtonChangeEvent event = ButtonChangeEvent.parseButtonChangeMessage(msg);
            for (ICommonCommandBarListener listener : buttonListeners) {
                listener.onButtonStateChanged(event);
            }
        } else if (msg.what == MSG_ACTIVE_PACKAGE) {
            // Bundle.getString gives null when the key is absent, and listeners receive that null
            // as it is.
            String packageName = msg.getData().getString("packageName");
            for (ICommonCommandBarPackageListener listener : packageListeners) {
                listener.onActivePackageChanged(packageName);
            }
        }
    }

    private void send(Message message) {
        try {
            // A RemoteException means the service's process is gone. The message is dropped and
            // only logged.
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            Log.e(TAG, "Command bar service is gone", e);
        }
    }

    public String getPackageName(Context context) {
        // onServiceConnected passes the application context, so the registration carries this
        // app's own package name.
        return context.getPackageName();
    }

    /** The service's Messenger, null until the service is bound. */
    public Messenger getMessengerForButton(String buttonId) {
        return serviceMessenger;
    }

    /** Listeners stay registered while the service comes and goes. */
    public void registerPersistent(Context context, ICommonCommandBarListener listener) {
        // Duplicates are not filtered: a listener added twice is called twice for each message.
        buttonListeners.add(listener);
    }

    public void registerPersistent(Context context, ICommonCommandBarPackageListener listener) {
        packageListeners.add(listener);
    }

    public void sendTouchEvent(MotionEvent motionEvent) {
        // Before the service connects there is nowhere to send, so the touch is dropped, not
        // queued.
        if (serviceMessenger == null) {
            return;
        }
        Message message = Message.obtain(null, MSG_TOUCH_EVENT);
        Bundle data = new Bundle();
        // MotionEvent.obtain makes a copy, so the Bundle does not hold the caller's event, which
        // the framework may recycle after dispatch.
        data.putParcelable("motionEvent", MotionEvent.obtain(motionEvent));
        message.setData(data);
        send(message);
    }

    /** A touch on the client binds again when the service could not be bound before. */
    public void onTouch(MotionEvent motionEvent) {
        // Only a failed bind is retried here. A bind that succeeded and later lost its service is
        // not redone by a touch.
        if (!bound) {
            bind();
        }
    }

    public boolean isOverlay() {
        return overlay;
    }
}
