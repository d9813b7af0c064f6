/*
 * Controls a Samba service through Android init and reads its state from persistent system
 * properties. Starting, stopping and configuring set the "ctl.start" property to the init service
 * names samba_start, samba_stop and samba_config. Each of these steps first sleeps on the calling
 * thread, for 1000 ms or 300 ms. The password and user setters do not store their arguments; they
 * only restart a running service. getSambaUser and getSambaPwd return null.
 */
package com.telteren.android.tv.iapi;

import android.os.SystemProperties;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class IstSambaManager {
    public static final String TAG = IstSambaManager.class.getSimpleName();

    private IstSambaManager() {
        initSamba();
    }

    private static IstSambaManager mSamabManager;
    private static final String ROOT_SAMBA = "/system/usr/samba";
    private static final String SAMBA_PID_FILE_PATH = ROOT_SAMBA + File.separator + "var/locks/smbd-smb.conf.pid";

    public static IstSambaManager getInstance() {
        // Locks on the class object, so concurrent callers share one instance. The constructor
        // calls initSamba, which has an empty body.
        synchronized (IstSambaManager.class) {
            if (mSamabManager == null)
                mSamabManager = new IstSambaManager();
            return mSamabManager;
        }
    }

    public void startSamba(boolean shared) {
        start(shared);
    }

    public void stopSamba() {
        stop();
    }

    public String getSambaUser() {
        return null;
    }

    public String getSambaPwd() {
        return null;
    }

    // The value is ignored; a running service is only restarted.
    public void setSambaPwd(String pwd) {
        if (getSambaStatus()) {
            stop();
            start(false);
        }
    }

    /**
     * Works like setSambaPwd: the user argument is not kept, and a restart happens only when
     * getSambaStatus reports "on".
     */
    public void setSambaUer(String user) {
        if (getSambaStatus()) {
            stop();
            start(false);
        }
    }

    /**
     * Requests samba_config first, then restarts if running. The shared value reaches
     * start(boolean), which discards it.
     */
    public void setSambaShared(boolean shared) {
        try {
            // If interrupted here, sleep throws before the property is set, so samba_config is
            // never requested, yet the restart below still runs.
            Thread.sleep(1000);
            Log.d(TAG, "samba_start ::");
            SystemProperties.set("ctl.start", "samba_config");
        } catch (InterruptedException e) {
            Log.e(TAG, "start samba exception::" + e.toString());
        }
        if (getSambaStatus()) {
            stop();
            start(shared);
        }
    }


    public boolean getSambaStatus() {
        // Defaults to "off". Only the exact value "on" returns true, so an unexpected value such
        // as "1" reads as stopped.
        String status = SystemProperties.get(PERSIST_IST_SAMBA_STATUS, "off");
        if ("off".equals(status))
            return false;
        return "on".equals(status);
    }

    public boolean getSambaSharedStatus() {
        // Defaults to "on". Any value except exactly "off" counts as shared, for example "1" gives
        // true.
        String status = SystemProperties.get(PERSIST_IST_SAMBA_SHARED_STATUS, "on");
        return !"off".equals(status);
    }


    private void initSamba(){
    }

    /**
     * The shared argument is discarded; this only delegates to start().
     */
    private void start(boolean shared) {
        start();
    }


    private void start() {
        try {
            Thread.sleep(1000);
            Log.d(TAG, "samba_start ::");
            // Writing a service name to ctl.start asks init to start that service. Stopping works
            // the same way, by starting a service named samba_stop.
            SystemProperties.set("ctl.start", "samba_start");
        } catch (InterruptedException e) {
            Log.e(TAG, "start samba exception::" + e.toString());
        }
    }

    private void stop() {

        try {
            Log.d(TAG, "samba_stop::");
            // A restart from the setters blocks for about 1.3 s in total: 300 ms here, then 1000
            // ms in start().
            Thread.sleep(300);
            SystemProperties.set("ctl.start", "samba_stop");
        } catch (InterruptedException e) {
            Log.e(TAG, "stop samba exception::" + e.toString());
        }
    }

    /**
     * Runs cmd, waits for the process to exit, then reads all of stdout into a string using the
     * platform default charset. Returns null if anything throws. Stderr is not read.
     */
    private String getCmdResult(String cmd) {
        String result = null;
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            int processId = process.waitFor();
            InputStream inputStream = process.getInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int len = 0;
            // Reads in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }

            result = outputStream.toString();
            outputStream.close();
            inputStream.close();
            Log.d(TAG, "process id::" + processId + "--cmd::" + cmd + "--result::" + result);
        } catch (Exception e) {
            Log.e(TAG, "process cmd::" + cmd + "--exception::" + e.toString());
            e.printStackTrace();
        }
        return result;
    }

    private boolean isFileExists(String filePath) {
        return new File(filePath).exists();
    }

    private static final String PERSIST_IST_SAMBA_STATUS = "persist.ist.samba_status";
    private static final String PERSIST_IST_SAMBA_SHARED_STATUS = "persist.ist.samba_shared";


}
