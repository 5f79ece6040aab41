/*
 * Stand-in for the command bar app's service, the one ClientIPC binds to. It keeps what clients
 * send (buttons by id, the last touch), asks a newly registered client for
 * its state, and lets a caller press a button or change the active package, which it sends to
 * every client.
 */
package com.norletor.commoncommandbar;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;

import com.norletor.commoncommandbar.buttons.enums.ButtonState;
import com.norletor.commoncommandbar.ipc.ClientIPC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandBarService extends Service {
    private static final String TAG = "CommandBarService";

    private final List<Messenger> clients = new ArrayList<>();
    private final Map<String, Bundle> buttons = new HashMap<>();
    private MotionEvent lastTouch;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            receive(msg);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void receive(Message msg) {
        switch (msg.what) {
            case ClientIPC.MSG_REGISTER_CLIENT:
                clients.add(msg.replyTo);
                send(msg.replyTo, Message.obtain(null, ClientIPC.MSG_REQUEST_STATE));
                break;
            case 201: // setup: the messages of a client's whole state
                ArrayList<Message> messages = msg.getData().getParcelableArrayList("messages");
                for (Message message : messages) {
                    receive(message);
                }
                break;
            case 301: // add button
            case 303: // change button
                Bundle data = msg.getData();
                Bundle button = buttons.get(data.getString("buttonId"));
                if (button == null || msg.what == 301) {
                    buttons.put(data.getString("buttonId"), new Bundle(data));
                } else {
                    button.putAll(data);
                }
                break;
            case ClientIPC.MSG_TOUCH_EVENT:
                lastTouch = msg.getData().getParcelable("motionEvent");
                break;
            default:
                break;
        }
    }

    private void send(Messenger client, Message message) {
        try {
            client.send(message);
        } catch (RemoteException e) {
            Log.e(TAG, "Client is gone", e);
        }
    }

    private void sendToClients(int what, Bundle data) {
        for (Messenger client : clients) {
            Message message = Message.obtain(null, what);
            message.setData(new Bundle(data));
            send(client, message);
        }
    }

    /** What the clients sent for the button, or null. */
    public Bundle getButton(String buttonId) {
        return buttons.get(buttonId);
    }

    public MotionEvent getLastTouch() {
        return lastTouch;
    }

    public void pressButton(String buttonId) {
        Bundle data = new Bundle();
        data.putString("buttonId", buttonId);
        data.putString("buttonState", ButtonState.PRESSED.name());
        sendToClients(ClientIPC.MSG_BUTTON_CHANGED, data);
    }

    public void setActivePackage(String packageName) {
        Bundle data = new Bundle();
        data.putString("packageName", packageName);
        sendToClients(ClientIPC.MSG_ACTIVE_PACKAGE, data);
    }
}
