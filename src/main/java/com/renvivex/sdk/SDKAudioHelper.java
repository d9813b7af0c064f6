package com.renvivex.sdk;

import com.renvivex.sdk.event.OSEvent;
import com.renvivex.sdk.eventbus.OnEventOfOS;
import com.renvivex.sdk.interfaces.ISDKAudioHelper;
import com.renvivex.sdk.interfaces.ISDKSourceHelper.SDKSourceItem;
import com.renvivex.sdk.internal.command.Cmd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Volume, tone and mute of the panel. Volume and sound mode are kept per source by the OS service;
 * the calls without a source act on the current one.
 */
public class SDKAudioHelper implements ISDKAudioHelper {

    public static final SDKAudioHelper I = new SDKAudioHelper();

    /**
     * The list is copy-on-write so that a listener can unregister itself from inside
     * onVolumeChanged without breaking the loop.
     */
    private final List<SDKAudioNotifyListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * One bus subscriber serves all listeners. It is on the bus only while at least one listener
     * is registered.
     */
    private final Object mVolumeSubscriber = new Object() {
        @OnEventOfOS
        public void onVolumeChanged(OSEvent.VolumeChanged e) {
            for (SDKAudioNotifyListener l : mListeners) {
                l.onVolumeChanged();
            }
        }
    };

    public int getVolume() {
        return Calls.integer("GET_VOLUME");
    }

    public void setVolume(int volume) {
        // A null source means the current source.
        setVolume(null, volume);
    }

    /** Sets the volume kept for a source (null: the current source). */
    public void setVolume(SDKSourceItem source, int volume) {
        Calls.send("SET_VOLUME", Cmd.arg(source, volume));
    }

    public int getBass() {
        return Calls.integer("GET_BASS");
    }

    public void setBass(int bass) {
        Calls.send("SET_BASS", bass);
    }

    /**
     * The short overloads widen the value and send the same command as the int ones.
     */
    public void setBass(short bass) {
        setBass((int) bass);
    }

    public int getTreble() {
        return Calls.integer("GET_TREBLE");
    }

    public void setTreble(int treble) {
        Calls.send("SET_TREBLE", treble);
    }

    public void setTreble(short treble) {
        setTreble((int) treble);
    }

    public int getBalance() {
        return Calls.integer("GET_BALANCE");
    }

    public void setBalance(int balance) {
        Calls.send("SET_BALANCE", balance);
    }

    public void setBalance(short balance) {
        setBalance((int) balance);
    }

    public SDKSoundMode getSoundMode() {
        return getSoundMode(null);
    }

    /** The sound mode kept for a source (null: the current source). */
    public SDKSoundMode getSoundMode(SDKSourceItem source) {
        // A null source asks for the current source's mode.
        return Calls.json("GET_SOUND_MODE", Cmd.arg(source, null), SDKSoundMode.class);
    }

    public void setSoundMode(SDKSoundMode mode) {
        setSoundMode(null, mode);
    }

    public void setSoundMode(SDKSourceItem source, SDKSoundMode mode) {
        Calls.send("SET_SOUND_MODE", Cmd.arg(source, mode));
    }

    /**
     * @param persist whether the OS keeps the mute over a reboot
     */
    public void setMute(boolean mute, boolean persist) {
        Calls.send("SET_MUTE", Cmd.flagged(mute, persist));
    }

    public void setMute(boolean mute) {
        // A mute set this way is not kept over a reboot.
        setMute(mute, false);
    }

    public boolean isMuteEnabled() {
        return Calls.bool("IS_MUTE");
    }

    /** The listener is told of every volume change the OS reports, on the main thread. */
    public void registerNotifyListener(SDKAudioNotifyListener listener) {
        // Registering the same listener twice still notifies it only once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        // The subscriber is registered once, by the first listener.
        if (!OsEventBus.getInstance().isRegistered(mVolumeSubscriber)) {
            OsEventBus.getInstance().register(mVolumeSubscriber);
        }
    }

    public void unregisterNotifyListener(SDKAudioNotifyListener listener) {
        mListeners.remove(listener);
        // Once the last listener is removed, the bus stops delivering volume events to this
        // helper.
        if (mListeners.isEmpty()) {
            OsEventBus.getInstance().unregister(mVolumeSubscriber);
        }
    }
}
