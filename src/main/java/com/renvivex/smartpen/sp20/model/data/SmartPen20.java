/*
 * Mutable bean describing one pen, with paired getters and setters that store values without
 * checks. No ranges are enforced, and unset ints read as 0, unset strings as null and the voltage
 * as 0.0. ListenerMouseData, ListenerPenButton and ListenerPenConnectState each hold a reference
 * to one of these objects.
 */
package com.renvivex.smartpen.sp20.model.data;

public class SmartPen20 {

    /** 笔的唯一标识  */
    private String mPenId;

    /** 笔的颜色 */
    private int mPenColorId;

    /** 笔的剩余电量 */
    private int mPenPower;

    /** 笔的充电模式 */
    private int mChargingState;

    /** 笔的类型   */
    private int mPenType;

    /** 笔的版本号 */
    private String mVersion;

    /** 笔连接强度*/
    private int mPenSignalLevel;

    /** 笔电压 */
    private float mPenVoltage;

    public int getPenColorId() {
        return mPenColorId;
    }

    public void setPenColorId(int penColorId) {
        mPenColorId = penColorId;
    }

    public int getPenPower() {
        return mPenPower;
    }

    public void setPenPower(int penPower) {
        mPenPower = penPower;
    }

    public int getChargingState() {
        return mChargingState;
    }

    public void setChargingState(int chargingState) {
        mChargingState = chargingState;
    }

    public String getPenId() {
        return mPenId;
    }

    public void setPenId(String penId) {
        mPenId = penId;
    }

    public int getPenType() {
        return mPenType;
    }

    public void setPenType(int penType) {
        mPenType = penType;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public int getPenSignalLevel() {
        return mPenSignalLevel;
    }

    public void setPenSignalLevel(int penSignalLevel) {
        mPenSignalLevel = penSignalLevel;
    }

    public float getPenVoltage() {
        return mPenVoltage;
    }

    public void setPenVoltage(float penVoltage) {
        mPenVoltage = penVoltage;
    }

    @Override
    public String toString() {
        // Builds a debug string of every field in declaration order. String fields are wrapped in
        // single quotes, so a null id prints as mPenId='null' and a power of 80 prints as
        // mPenPower=80.
        return "SmartPen20{" +
                "mPenId='" + mPenId + '\'' +
                ", mPenColorId=" + mPenColorId +
                ", mPenPower=" + mPenPower +
                ", mChargingState=" + mChargingState +
                ", mPenType=" + mPenType +
                ", mVersion='" + mVersion + '\'' +
                ", mPenSignalLevel=" + mPenSignalLevel +
                ", mPenVoltage=" + mPenVoltage +
                '}';
    }
}
