package com.renvivex.sdk;

import com.renvivex.sdk.interfaces.ISDKSourceHelper;
import com.renvivex.sdk.internal.command.Cmd;
import com.renvivex.sdk.internal.command.source.SDKSourceType;
import com.renvivex.sdk.internal.model.ResponseCallback;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.model.SDKSourceModel;
import com.renvivex.sdk.util.ParseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Input sources of the panel: the current and last source, switching, aliases, the source forced
 * at power-on, and which sources have a signal.
 */
public class SDKSourceHelper implements ISDKSourceHelper {

    public static final SDKSourceHelper I = new SDKSourceHelper();

    /** Listeners of source changes still waiting for their reply; release() drops them. */
    private final Set<OnSourceChanged> mPending = new CopyOnWriteArraySet<>();

    public SDKSourceItem getCurrentSource() {
        return Calls.json("GET_CURRENT_SOURCE", null, SDKSourceItem.class);
    }

    public SDKSourceItem getLastSource() {
        return Calls.json("GET_LAST_SOURCE", null, SDKSourceItem.class);
    }

    /** Switches to the source and waits for the switch; false when the panel has no such source. */
    public boolean changeSource(SDKSourceItem source) {
        // Blocks for the reply. Only the success flag is used; the switched-to source is not read.
        return Calls.send("CHANGE_SOURCE", source).isSuccess();
    }

    /** Switches without waiting; the listener gets the source switched to (null if it failed). */
    public void changeSource(SDKSourceItem source, final OnSourceChanged listener) {
        // Registered before posting so the reply finds it. A listener added twice is held once,
        // and only the first reply to remove it calls it.
        mPending.add(listener);
        OpenSDK.getInstance().postCommand(Cmd.of("CHANGE_SOURCE", source), new ResponseCallback() {
            @Override
            public void onCall(SDKResponse response) {
                // remove() returns false once release() has cleared the set, so a released
                // listener is never called. A failed switch yields null.
                if (mPending.remove(listener)) {
                    listener.onSourceChanged(response.isSuccess() ? ParseUtil.decodeJSON(response, SDKSourceItem.class) : null);
                }
            }
        });
    }

    public boolean changeToLastSource() {
        // Fetches the last source, then switches with the waiting form, so it blocks for both
        // replies.
        return changeSource(getLastSource());
    }

    public boolean isAllowSourceAlias() {
        return Calls.bool("GET_ALLOW_SOURCE_ALIAS");
    }

    public void setAllowSourceAlias(boolean allow) {
        Calls.send("SET_ALLOW_SOURCE_ALIAS", allow);
    }

    /** Saves each model's name as the alias of its source. */
    public void saveAlias(List<SDKSourceModel> aliases) {
        Calls.send("SAVE_ALIAS", aliases);
    }

    public boolean isForceSourceEnabled() {
        return getForceSource() != null;
    }

    /** The source the panel starts on at power-on, or null when it starts on the last source. */
    public SDKSourceItem getForceSource() {
        return Calls.json("GET_FORCE_SOURCE", null, SDKSourceItem.class);
    }

    public void setForceSource(SDKSourceItem source) {
        Calls.send("SET_FORCE_SOURCE", source);
    }

    public void disableForceSource() {
        // Sends null as the forced source. A null from getForceSource means the panel starts on
        // the last source.
        setForceSource(null);
    }

    public boolean isCurrentSourceStable() {
        return Calls.bool("IS_CURRENT_SOURCE_STABLE");
    }

    /** Every source the panel has. */
    public List<SDKSourceModel> getExistentSourceModelList() {
        return Calls.list(SDKSourceType.GET_ALL_SOURCE_MODEL_LIST.name(), SDKSourceModel.class);
    }

    public List<String> getExistentSourceNameList() {
        return names(getExistentSourceModelList());
    }

    /** The sources that have a signal now. */
    public List<SDKSourceModel> getAvailableSourceModelList() {
        return Calls.list(SDKSourceType.GET_AVAILABLE_SOURCE_MODEL_LIST.name(), SDKSourceModel.class);
    }

    public List<String> getAvailableSourceNameList() {
        return names(getAvailableSourceModelList());
    }

    public List<SDKSourceItem> getSignalSources() {
        List<SDKSourceItem> sources = new ArrayList<>();
        // Keeps the order of the available list.
        for (SDKSourceModel m : getAvailableSourceModelList()) {
            sources.add(m.source);
        }
        return sources;
    }

    /** Asks the OS service to check every source's signal again. */
    public void requestSignalSources() {
        Calls.send("REQUEST_SIGNAL_SOURCES", null);
    }

    public List<String> getForcePowerChannelList() {
        return getExistentSourceNameList();
    }

    public boolean isForceChoice() {
        return isForceSourceEnabled();
    }

    /** The name of the forced power-on source, or null. */
    public String getForcePowerChannelName() {
        SDKSourceItem source = getForceSource();
        if (source == null) {
            return null;
        }
        // Prefers the model's name (the alias). It falls back to the constant name when the forced
        // source is not in the existent list.
        for (SDKSourceModel m : getExistentSourceModelList()) {
            if (m.source == source) {
                return m.name;
            }
        }
        return source.name();
    }

    /** Forces the source with this name (alias or source name) at power-on. */
    public void setForcePowerChannel(String name) {
        // The first model whose alias or constant name equals the name wins. An unmatched name
        // changes nothing and reports nothing.
        for (SDKSourceModel m : getExistentSourceModelList()) {
            if (m.name.equals(name) || m.source.name().equals(name)) {
                setForceSource(m.source);
                return;
            }
        }
    }

    public void setPowerChannelWithLast() {
        disableForceSource();
    }

    public void release() {
        // Drops pending listeners only. Commands already posted still get replies, which are then
        // ignored.
        mPending.clear();
    }

    private static List<String> names(List<SDKSourceModel> models) {
        List<String> names = new ArrayList<>();
        for (SDKSourceModel m : models) {
            names.add(m.name);
        }
        return names;
    }
}
