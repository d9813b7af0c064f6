/*
 * Keeps one shared Socket.IO connection for a whiteboard room and translates between it and the
 * app. initHostMode or initClientMode must run first: init registers one listener per incoming
 * event and connects, and each connect joins the stored room. Incoming events are checked with
 * DrawEvent and handed to UI handlers as numbered messages. The send methods wrap a payload with
 * the room id and emit it only while connected, and several are limited to host or client mode. A
 * client that has not synced starts a 30-second timer on connect; the first sync response it
 * accepts cancels that timer, and destroy removes the listeners and clears the singleton.
 */
package com.brarovex.ifp.ezwrite_cloud.event;

import android.os.Bundle;

import com.brarovex.ifp.ezwrite_cloud.Config;
import com.brarovex.ifp.ezwrite_cloud.EzLog;
import com.brarovex.ifp.ezwrite_cloud.MainScreenActivity;
import com.brarovex.ifp.ezwrite_cloud.page.Page;
import com.brarovex.ifp.ezwrite_cloud.state.BrushState;
import com.brarovex.ifp.ezwrite_cloud.util.FA;
import com.brarovex.ifp.ezwrite_cloud.util.RxTimerUtil;
import com.brarovex.ifp.ezwrite_cloud.util.SocketIoClient;
import com.brarovex.ifp.ezwrite_cloud.util.Utility;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawEventClient {
    private static final String TAG = "DrawEventClient";
    // preset values
    public static final String ROOM_ID = "roomId";
    /**
     * User name that initHostMode assigns to the host; a client gets the name passed to
     * initClientMode.
     */
    public static final String HOST_USER_NAME = "Host";
    /**
     * Delay in milliseconds after which a client that accepted no sync response gets the
     * listener's timeout callback.
     */
    private static final long SYNC_TIMER_30SECONDS = 30000;

    // outgoing event names
    public static final String EVENT_JOIN = "join";
    public static final String EVENT_DRAWING = "drawing";
    public static final String EVENT_DELETE = "delete";
    public static final String EVENT_LOCK = "lock";
    public static final String EVENT_UNLOCK = "unlock";
    public static final String EVENT_CLEAR_ALL = "clearAll";
    public static final String EVENT_SYNC = "sync";
    public static final String EVENT_COLLABORATE = "collaborate";
    public static final String EVENT_WALLPAPER = "wallpaper";
    public static final String EVENT_PAGE = "page";
    public static final String EVENT_TOOLBAR = "toolbar";
    public static final String EVENT_DISCONNECT_ALL = "disconnectAll";

    // JSONObject keys
    public static final String KEY_DRAWING = "drawing";
    /**
     * These keys double as incoming event names in init and destroy, and each holds the same
     * string as the matching EVENT_ constant, so one name serves both directions.
     */
    public static final String KEY_DELETE = "delete";
    public static final String KEY_CLEAR_ALL = "clearAll";
    public static final String KEY_COLLABORATE = "collaborate";
    public static final String KEY_WALLPAPER = "wallpaper";
    public static final String KEY_PAGE = "page";
    public static final String KEY_TOOLBAR = "toolbar";

    // incoming event names
    private static final String EVENT_CONNECT = "connect";
    /**
     * These four are events raised by the Socket.IO client itself; they are only listened to here,
     * never emitted.
     */
    private static final String EVENT_DISCONNECT = "disconnect";
    private static final String EVENT_CONNECT_ERROR = "connect_error";
    private static final String EVENT_CONNECT_TIMEOUT = "connect_timeout";
    /**
     * Taken from SocketIoClient in init and kept after destroy; while it is null, isConnected
     * reports false and every sender returns early.
     */
    private Socket mSocket;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object;
     * destroy sets it back to null.
     */
    private static volatile DrawEventClient instance = null;
    /**
     * Receives the connect, disconnect-all and timeout callbacks; init keeps the previous listener
     * when it is passed null.
     */
    private DrawEventClientListener mDrawEventClientListener;
    private String mRoomId;
    /**
     * True by default and after initHostMode, false only after initClientMode; it decides which
     * senders may emit and how onSync treats a message.
     */
    private boolean mHostMode;
    /**
     * Set once a client accepts its first sync response; while it stays true, later responses are
     * ignored and reconnects start no timer.
     */
    private boolean mIsDataSync;
    /**
     * Only marks that a client timer was started; the timer itself is started and cancelled
     * through RxTimerUtil's static methods.
     */
    private RxTimerUtil rxTimerUtil;
    private String mUserName;
    /**
     * Only stored and exposed here: initClientMode sets it false and initHostMode sets it true,
     * otherwise callers change it through setIsSyncFinish.
     */
    private boolean mIsSyncFinish;
    /**
     * Runs on every connect, including automatic reconnects, so the room is joined again each time
     * and a client that has not yet synced restarts its sync timer.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            EzLog.d(TAG, "connected");

            // Join to room after connect
            if (mRoomId != null && mSocket != null) {
                JSONObject roomJson = new JSONObject();

                // A failed put is only logged, and the join is still emitted with whatever the
                // object holds.
                try {
                    roomJson.put(ROOM_ID, mRoomId);
                } catch (JSONException e) {
                    EzLog.e(TAG, "onConnect error", e);
                }

                mSocket.emit(EVENT_JOIN, roomJson);
                EzLog.d(TAG, "join roomId: " + mRoomId);
                // The listener is told on every connect, not only the first, and before any sync
                // timer starts.
                mDrawEventClientListener.onConnected();
                if (isClientMode() && !isDataSync()) {
                    setUpClientTimer();
                }
            } else {
                EzLog.e(TAG, "empty roomId or socket not created", null);
            }
        }
    };
    /**
     * Only logs; room, mode and sync state are kept, so a later connect rejoins the same room
     * through onConnect.
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            EzLog.d(TAG, "disconnected");
        }
    };
    /**
     * Reports the failure to the main screen as message code 1051; socket, room and listeners stay
     * in place.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            EzLog.e(TAG, "Error connecting", null);
            Utility.sendMessage(MainScreenActivity.mHandler, 1051);
        }
    };

    /**
     * Same as onConnectError but with message code 1052.
     */
    private Emitter.Listener onConnectTimeout = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            EzLog.e(TAG, "Connect timeout", null);
            Utility.sendMessage(MainScreenActivity.mHandler, 1052);
        }
    };

    /**
     * The event's arguments are ignored. destroy disconnects, removes every listener and clears
     * the singleton, so the next getInstance builds a new client, which also starts in host mode.
     */
    private Emitter.Listener onDisconnectAll = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            EzLog.d(TAG, EVENT_DISCONNECT_ALL);
            // stop all socket listener event
            destroy();
            // reset to Host Mode
            mHostMode = true;
            mDrawEventClientListener.disconnectedAll();
        }
    };

    /**
     * Each argument is checked on its own: invalid ones are skipped, and valid ones are routed by
     * kind, with lines going to the brush handler as 1001 and stickies and images to the main
     * screen as 1002 and 1020.
     */
    private Emitter.Listener onDraw = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            for (Object obj : args) {
                if (!DrawEvent.isValidDrawingObject(obj)) {
                    continue;
                }

                JSONObject jsonObject = (JSONObject) obj;

                if (DrawEvent.isLineObject(jsonObject)) {
                    Utility.sendMessage(BrushState.sHandler, 1001, obj);
                } else if (DrawEvent.isStickyObject(jsonObject)) {
                    Utility.sendMessage(MainScreenActivity.mHandler, 1002, obj);
                } else if (DrawEvent.isImageObject(jsonObject)) {
                    Utility.sendMessage(MainScreenActivity.mHandler, 1020, obj);
                } else {
                    EzLog.e(TAG, "Unsupported drawing object: " + obj.toString(), null);
                }

            }
        }
    };

    /**
     * Forwards every argument unchecked as message 1003; onStickyLock and onStickyUnlock do the
     * same with 1004 and 1005.
     */
    private Emitter.Listener onDelete = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            for (Object obj : args) {
                Utility.sendMessage(MainScreenActivity.mHandler, 1003, obj);
            }
        }
    };

    private Emitter.Listener onStickyLock = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            for (Object obj : args) {
                Utility.sendMessage(MainScreenActivity.mHandler, 1004, obj);
            }
        }
    };

    private Emitter.Listener onStickyUnlock = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            for (Object obj : args) {
                Utility.sendMessage(MainScreenActivity.mHandler, 1005, obj);
            }
        }
    };

    /**
     * Ignores all arguments and sends only message code 1010.
     */
    private Emitter.Listener onClearAll = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Utility.sendMessage(MainScreenActivity.mHandler, 1010);
        }
    };

    /**
     * One sync event serves both roles: a host passes a sync request on as 1011, and a client that
     * has not synced takes the first sync response, forwards it as 1012 and stops its timer. Any
     * other case, such as a request reaching a client or a second response, is dropped.
     */
    private Emitter.Listener onSync = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            for (Object obj : args) {
                if (isHostMode() && DrawEvent.isSyncRequestObject(obj)) {
                    Utility.sendMessage(MainScreenActivity.mHandler, 1011);
                } else if (isClientMode() && !isDataSync() && DrawEvent.isSyncResponseObject(obj)) {
                    // Set before forwarding, so a second response in the same call already fails
                    // the isDataSync check.
                    mIsDataSync = true;
                    JSONObject jsonObject = (JSONObject) obj;
                    Utility.sendMessage(MainScreenActivity.mHandler, 1012, jsonObject);
                    closeClientTimer();
                }
            }
        }
    };

    /**
     * Forwards every argument unchecked as message 1013.
     */
    private Emitter.Listener onCollaborate = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            for (Object obj : args) {
                Utility.sendMessage(MainScreenActivity.mHandler, 1013, obj);
            }
        }
    };

    /**
     * Arguments that fail the DrawEvent check are dropped silently; onPage and onToolbar follow
     * the same pattern with 1015 and 1016.
     */
    private Emitter.Listener onWallpaper = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            for (Object obj : args) {
                if (DrawEvent.isValidWallpaperObject(obj)) {
                    Utility.sendMessage(MainScreenActivity.mHandler, 1014, obj);
                }
            }
        }
    };

    private Emitter.Listener onPage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            for (Object obj : args) {
                if (DrawEvent.isValidPageObject(obj)) {
                    Utility.sendMessage(MainScreenActivity.mHandler, 1015, obj);
                }
            }
        }
    };

    private Emitter.Listener onToolbar = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            for (Object obj : args) {
                if (DrawEvent.isValidToolbarObject(obj)) {
                    Utility.sendMessage(MainScreenActivity.mHandler, 1016, obj);
                }
            }
        }
    };

    /**
     * double check locking
     */
    public static DrawEventClient getInstance() {
        // The unlocked check avoids taking the lock once an instance exists; the second check
        // inside the lock stops two threads that both saw null from creating two clients.
        if (instance == null) {
            synchronized (DrawEventClient.class) {
                if (instance == null) {
                    instance = new DrawEventClient();
                }
            }
        }
        return instance;
    }

    /**
     * New instances start in host mode, unsynced and with no user name; no socket is taken until
     * an init method runs.
     */
    private DrawEventClient() {
        EzLog.d(TAG, "init DrawEventClient instance");
        // Default Mode is Host Mode
        mHostMode = true;
        mIsDataSync = false;
        mUserName = null;
        mIsSyncFinish = true;
    }

    public boolean isClientMode() {
        return !mHostMode;
    }

    public boolean isHostMode() {
        return mHostMode;
    }

    public String getUserName() {
        return mUserName;
    }

    public boolean isDataSync() {
        return mIsDataSync;
    }

    public boolean IsSyncFinish() {
        return mIsSyncFinish;
    }

    public void setIsSyncFinish(boolean mIsSyncFinish) {
        this.mIsSyncFinish = mIsSyncFinish;
    }

    /**
     * Synchronized with initHostMode, init and destroy, so mode, room and listener changes from
     * these methods do not interleave.
     */
    public synchronized void initClientMode(String roomId, String userName,
                                            DrawEventClientListener listener) {
        // Joiner join to room after connect, and waiting for Host to do sync
        mIsSyncFinish = false;
        init(roomId, listener);
        mHostMode = false;
        mUserName = userName;
        // Reset so the next connect starts the sync timer again and the next sync response is
        // accepted.
        mIsDataSync = false;
    }

    /**
     * Leaves mIsDataSync as it was; within this class it is only consulted together with client
     * mode.
     */
    public synchronized void initHostMode(String roomId, DrawEventClientListener listener) {
        mIsSyncFinish = true;
        init(roomId, listener);
        mHostMode = true;
        mUserName = HOST_USER_NAME;
    }

    /**
     * Registers every incoming listener before connect so no early event is missed, then logs an
     * analytics event. If SocketIoClient yields no socket, nothing is registered or connected, and
     * isConnected stays false.
     */
    private synchronized void init(String roomId, DrawEventClientListener listener) {
        if (listener != null) {
            mDrawEventClientListener = listener;
        }
        this.mRoomId = roomId;
        mSocket = SocketIoClient.getDefaultInstance();
        if (mSocket != null) {
            EzLog.d(TAG, "connecting to socket server");
            mSocket.on(EVENT_CONNECT, onConnect);
            mSocket.on(EVENT_DISCONNECT, onDisconnect);
            mSocket.on(EVENT_CONNECT_ERROR, onConnectError);
            mSocket.on(EVENT_CONNECT_TIMEOUT, onConnectTimeout);
            mSocket.on(EVENT_DISCONNECT_ALL, onDisconnectAll);
            mSocket.on(KEY_DRAWING, onDraw);
            mSocket.on(KEY_DELETE, onDelete);
            mSocket.on(EVENT_LOCK, onStickyLock);
            mSocket.on(EVENT_UNLOCK, onStickyUnlock);
            mSocket.on(KEY_CLEAR_ALL, onClearAll);
            mSocket.on(EVENT_SYNC, onSync);
            mSocket.on(KEY_COLLABORATE, onCollaborate);
            mSocket.on(KEY_WALLPAPER, onWallpaper);
            mSocket.on(KEY_PAGE, onPage);
            mSocket.on(KEY_TOOLBAR, onToolbar);
            mSocket.connect();

            Bundle bundle = new Bundle();
            bundle.putString("action", "cloud_whiteboard");
            bundle.putString("type", isHostMode() ? "host" : "client");
            bundle.putString("mode", "connect");
            FA.logEvent("main_tool", bundle);
        }
    }

    /**
     * Disconnects first, then removes the listeners of each registered event by name. Mode flags
     * and the listener are kept, so the analytics event still reports host or client; callers
     * still holding this object keep a disconnected socket, while getInstance returns a new
     * client.
     */
    public synchronized void destroy() {
        if (mRoomId != null) {
            mRoomId = null;
        }
        if (mUserName != null) {
            mUserName = null;
        }
        if (mSocket != null) {
            EzLog.d(TAG, "disconnect from socket server");
            mSocket.disconnect();
            mSocket.off(EVENT_CONNECT);
            mSocket.off(EVENT_DISCONNECT);
            mSocket.off(EVENT_CONNECT_ERROR);
            mSocket.off(EVENT_CONNECT_TIMEOUT);
            mSocket.off(EVENT_DISCONNECT_ALL);
            mSocket.off(KEY_DRAWING);
            mSocket.off(KEY_DELETE);
            mSocket.off(EVENT_LOCK);
            mSocket.off(EVENT_UNLOCK);
            mSocket.off(KEY_CLEAR_ALL);
            mSocket.off(EVENT_SYNC);
            mSocket.off(KEY_COLLABORATE);
            mSocket.off(KEY_WALLPAPER);
            mSocket.off(KEY_PAGE);
            mSocket.off(KEY_TOOLBAR);
        }
        instance = null;

        Bundle bundle = new Bundle();
        bundle.putString("action", "cloud_whiteboard");
        bundle.putString("type", isHostMode() ? "host" : "client");
        bundle.putString("mode", "disconnect");
        FA.logEvent("main_tool", bundle);
    }

    /**
     * False before init or when no socket was obtained; otherwise the socket's own connection
     * state.
     */
    public boolean isConnected() {
        if (mSocket != null) {
            return mSocket.connected();
        } else {
            return false;
        }
    }

    public String getRoomId() {
        return mRoomId;
    }

    /**
     * Allowed in both modes. While disconnected the drawing is dropped, not queued; the payload is
     * the room id plus the object under the drawing key.
     */
    public void sendDrawingObject(JSONObject jsonObject) {
        // the drawing can be host mode or client mode

        if (jsonObject == null) {
            EzLog.w(TAG, "sendDrawingObject json is null, no need to send", null);
        } else {
            if (!isConnected()) {
                return;
            }
            JSONObject sendData = new JSONObject();
            try {
                sendData.put(ROOM_ID, getRoomId());
                sendData.put(KEY_DRAWING, jsonObject);
                mSocket.emit(EVENT_DRAWING, sendData);
            } catch (JSONException e) {
                EzLog.e(TAG, "send drawing object error", e);
            }
        }
    }

    /**
     * Client only: asks the room for its full state, and the answer comes back through onSync.
     */
    public void sendSync() {
        if (isHostMode()) {
            EzLog.w(TAG, "In host mode, no need to do sendSync", null);
            return;
        }

        EzLog.d(TAG, "sendSync");

        if (!isConnected()) {
            return;
        }

        JSONObject sendData = new JSONObject();
        try {
            sendData.put(ROOM_ID, getRoomId());
            mSocket.emit(EVENT_SYNC, sendData);
        } catch (JSONException e) {
            EzLog.e(TAG, "send sync error", e);
        }
    }

    /**
     * Checks the connection here, then builds and emits the JSON on a new thread, so this returns
     * at once and pageList is read later on that thread rather than copied. Each page becomes a
     * wallpaper and draw pair, and the payload also carries the collaborate flag from Config, the
     * current page number and the selected tool. A JSONException stops the whole sync, leaving
     * only a log entry.
     */
    public void syncAllPages(final int currentPageNum, final String toolbarState,
                             final ArrayList<Page> pageList) {
        if (pageList != null) {
            if (!isConnected()) {
                return;
            }

            new Thread(() -> {
                try {
                    JSONObject sendData = new JSONObject();
                    sendData.put(ROOM_ID, getRoomId());
                    sendData.put(KEY_COLLABORATE, Config.DRAWING_CO_CREATION);
                    sendData.put("currentPage", currentPageNum);
                    sendData.put(KEY_TOOLBAR, DrawEventFormatter.generateSelectedTool(toolbarState));
                    JSONArray pages = new JSONArray();

                    for (Page page : pageList) {
                        JSONObject pageObj = new JSONObject();
                        pageObj.put(KEY_WALLPAPER, DrawEventFormatter.generateWallpaper(
                                page.getSuccessWallpaper(), false));
                        pageObj.put("draw", DrawEventFormatter.generateAllDrawings(
                                page.getContentCenter().getPenList(),
                                page.getContentCenter().getDeleteStack(),
                                page.getDrawItemViewList(),
                                page.getUndoStack()));
                        pages.put(pageObj);
                    }
                    sendData.put("pages", pages);
                    EzLog.d(TAG, "response sync: " + sendData);
                    mSocket.emit(EVENT_SYNC, sendData);
                } catch (JSONException e) {
                    EzLog.e(TAG, "sync all pages error", e);
                }
            }).start();
        } else {
            EzLog.w(TAG, "syncAllPages: pageList is null, no need to send", null);
        }
    }

    /**
     * A null id is skipped; otherwise the payload is the room id plus a delete object holding page
     * and id.
     */
    public void sendDeleteObject(int pageNumber, String idStr) {
        if (idStr != null) {
            if (!isConnected()) {
                return;
            }

            JSONObject dataObj = new JSONObject();
            JSONObject sendData = new JSONObject();
            try {
                dataObj.put("page", pageNumber);
                dataObj.put("id", idStr);
                sendData.put(ROOM_ID, getRoomId());
                sendData.put(KEY_DELETE, dataObj);
                mSocket.emit(EVENT_DELETE, sendData);
            } catch (JSONException e) {
                EzLog.e(TAG, "send delete object error", e);
            }
        } else {
            EzLog.w(TAG, "sendDeleteObject: objectId is null, no need to send", null);
        }
    }

    /**
     * eventType serves as both the emitted event name and the payload key. The lock flag is true
     * only when eventType equals lock, so any other value, such as unlock, sends an unlocked
     * state; the current user name goes with it, which is Host for a host.
     */
    public void sendObjectLockState(String id, String eventType) {
        if (id != null) {
            if (!isConnected()) {
                return;
            }

            JSONObject sendData = new JSONObject();
            try {
                sendData.put(ROOM_ID, getRoomId());
                sendData.put(eventType, DrawEventFormatter.generateObjectLockState(id, getUserName(),
                        EVENT_LOCK.equals(eventType)));
                mSocket.emit(eventType, sendData);
            } catch (JSONException e) {
                EzLog.e(TAG, "send sticky lock state error", e);
            }
        } else {
            EzLog.d(TAG, "sendObjectLockState: objectId is null, no need to send");
        }
    }

    /**
     * Host only; clears just the page MainScreenActivity shows at call time, sent as the room id
     * plus a clearAll object holding that page number.
     */
    public void sendClearAll() {
        if (isClientMode()) {
            EzLog.w(TAG, "In client mode, no need to do sendClearAll", null);
            return;
        }

        EzLog.d(TAG, "sendClearAll");

        if (!isConnected()) {
            return;
        }

        JSONObject clearAll = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", MainScreenActivity.getCurrentPage().getPageNumber());
            clearAll.put(ROOM_ID, getRoomId());
            clearAll.put(KEY_CLEAR_ALL, jsonObject);
            mSocket.emit(EVENT_CLEAR_ALL, clearAll);
        } catch (JSONException e) {
            EzLog.e(TAG, "send clear all error", e);
        }
    }

    /**
     * Host-only senders share this pattern: a call in client mode is logged and dropped, and
     * nothing is sent while disconnected.
     */
    public void sendCollaborateState(boolean isCo) {
        if (isClientMode()) {
            EzLog.w(TAG, "In client mode, no need to do sendCollaborateState", null);
            return;
        }

        EzLog.d(TAG, "sendCollaborateState: " + isCo);

        if (!isConnected()) {
            return;
        }

        JSONObject sendData = new JSONObject();
        try {
            sendData.put(ROOM_ID, getRoomId());
            sendData.put(KEY_COLLABORATE, isCo);
            mSocket.emit(EVENT_COLLABORATE, sendData);
        } catch (JSONException e) {
            EzLog.e(TAG, "send collaborate state error", e);
        }
    }

    /**
     * When DrawEventFormatter returns null for the uuid, nothing is emitted and only the debug
     * line is logged.
     */
    public void sendWallpaper(String uuid) {
        if (isClientMode()) {
            EzLog.w(TAG, "In client mode, no need to do sendWallpaper", null);
            return;
        }

        EzLog.d(TAG, "sendWallpaper: " + uuid);

        if (!isConnected()) {
            return;
        }

        JSONObject sendData = new JSONObject();
        try {
            sendData.put(ROOM_ID, getRoomId());
            JSONObject wallpaperObj = DrawEventFormatter.generateWallpaper(uuid, true);
            EzLog.d(TAG, "sync wallpaper: " + wallpaperObj);
            if (wallpaperObj != null) {
                sendData.put(KEY_WALLPAPER, wallpaperObj);
                mSocket.emit(EVENT_WALLPAPER, sendData);
            }
        } catch (JSONException e) {
            EzLog.e(TAG, "send wallpaper error", e);
        }
    }

    /**
     * Emits only the room id; onDisconnectAll on the receiving side ignores its arguments and acts
     * on the event name alone.
     */
    public void sendDisconnectAll() {
        if (isClientMode()) {
            EzLog.w(TAG, "In client mode, no need to do sendDisconnectAll", null);
            return;
        }

        EzLog.d(TAG, "sendDisconnectAll");

        if (!isConnected()) {
            return;
        }

        JSONObject sendData = new JSONObject();
        try {
            sendData.put(ROOM_ID, getRoomId());
            mSocket.emit(EVENT_DISCONNECT_ALL, sendData);
        } catch (JSONException e) {
            EzLog.e(TAG, "send disconnect all error", e);
        }
    }

    /**
     * Host only; the caller's JSON is sent unchanged under the page key, and receivers check it
     * with DrawEvent.isValidPageObject.
     */
    public void sendPageEvent(JSONObject json) {
        if (isClientMode()) {
            EzLog.w(TAG, "In client mode, no need to do sendPageEvent", null);
            return;
        }

        if (json == null) {
            EzLog.w(TAG, "sendPageEvent json is null, no need to send", null);
        } else {
            if (!isConnected()) {
                return;
            }

            JSONObject sendData = new JSONObject();
            try {
                sendData.put(ROOM_ID, getRoomId());
                sendData.put(KEY_PAGE, json);
                mSocket.emit(EVENT_PAGE, sendData);
            } catch (JSONException e) {
                EzLog.e(TAG, "send page event error", e);
            }
        }
    }

    /**
     * The state string is converted with DrawEventFormatter.generateSelectedTool, the same form
     * syncAllPages uses for the toolbar.
     */
    public void sendToolbarEvent(String state) {
        if (isClientMode()) {
            EzLog.w(TAG, "In client mode, no need to do sendToolbarEvent", null);
            return;
        }

        if (state == null) {
            EzLog.w(TAG, "sendToolbarEvent json is null, no need to send", null);
        } else {
            if (!isConnected()) {
                return;
            }

            JSONObject sendData = new JSONObject();
            try {
                sendData.put(ROOM_ID, getRoomId());
                sendData.put(KEY_TOOLBAR, DrawEventFormatter.generateSelectedTool(state));
                EzLog.d(TAG, "toolbarEvent: " + sendData);
                mSocket.emit(EVENT_TOOLBAR, sendData);
            } catch (JSONException e) {
                EzLog.e(TAG, "send toolbar event error", e);
            }
        }
    }

    /**
     * Replaces rxTimerUtil on each call; doNext only logs, and onComplete calls the listener's
     * timeout. Example: a client connects at 0 s and gets no sync response, so timeout fires at
     * about 30 s; a response at 10 s instead cancels the timer in onSync.
     */
    private void setUpClientTimer() {
        rxTimerUtil = new RxTimerUtil();
        RxTimerUtil.timer(SYNC_TIMER_30SECONDS, new RxTimerUtil.IRxNext() {
            @Override
            public void doNext(long number) {
                EzLog.d(TAG, "RxTimerUtil timmer : " + number);
            }

            @Override
            public void onComplete() {
                EzLog.d(TAG, "RxTimerUtil onComplete ");
                mDrawEventClientListener.timeout();
            }
        });
    }

    /**
     * Does nothing until a timer has been set up; rxTimerUtil is never cleared afterwards, so
     * later calls still go through the static cancel.
     */
    private void closeClientTimer() {
        if (rxTimerUtil != null) {
            RxTimerUtil.cancel();
        }
    }
}
