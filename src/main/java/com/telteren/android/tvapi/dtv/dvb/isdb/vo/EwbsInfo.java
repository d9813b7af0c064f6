/*
 * Carries a request area code, return code, title type, data length and a fixed 100-slot int list
 * between processes as an Android Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, and CREATOR rebuilds instances through that constructor.
 */
package com.telteren.android.tvapi.dtv.dvb.isdb.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class EwbsInfo implements Parcelable
    {
        public int dataLen = 0;
        /**
         * The array is fixed at 100 entries, and the parcel format writes every slot whatever
         * dataLen holds, so this length is part of the layout both sides read and write.
         */
        public int codeList[] = new int[100];
        public int reqAreaCode = 0;
        public int returnCode = 0;
        public int titleType = 0;

        public EwbsInfo(){
            this.reqAreaCode  = 0;
            this.returnCode   = 0;
            this.titleType    = 0;
            this.dataLen      = 0;
            for(int i = 0; i < this.codeList.length; i++){
                this.codeList[i] = 0;
            }
        }

        public EwbsInfo(Parcel in){
            // These reads follow the order writeToParcel writes, which differs from the order the
            // fields are declared in; reordering either side misaligns every later value.
            this.reqAreaCode        = in.readInt();
            this.returnCode         = in.readInt();
            this.titleType          = in.readInt();
            this.dataLen            = in.readInt();
            for(int i = 0; i < this.codeList.length; i++){
                this.codeList[i] = in.readInt();
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int arg1) {
            dest.writeInt(this.reqAreaCode);
            dest.writeInt(this.returnCode);
            dest.writeInt(this.titleType);
            dest.writeInt(this.dataLen);
            for(int i = 0; i < this.codeList.length; i++){
                dest.writeInt(this.codeList[i]);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<EwbsInfo> CREATOR = new Creator<EwbsInfo>() {

            @Override
            public EwbsInfo createFromParcel(Parcel source) {
                return new EwbsInfo(source);
            }

            @Override
            public EwbsInfo[] newArray(int size) {
                return new EwbsInfo[size];
            }
        };

    }
