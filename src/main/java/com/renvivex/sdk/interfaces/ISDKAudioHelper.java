package com.renvivex.sdk.interfaces;

/**
 * Audio Helper
 */
public interface ISDKAudioHelper {
    /**
     * Sound mode (the amplifier's equaliser preset)
     */
    enum SDKSoundMode {
        AMP_PEQ_STANDARD,
        AMP_PEQ_CUSTOM
    }

    /**
     * Told when the OS reports a volume change.
     */
    interface SDKAudioNotifyListener {
        /**
         * Carries no value; read the volume again to learn it.
         */
        void onVolumeChanged();
    }
}
