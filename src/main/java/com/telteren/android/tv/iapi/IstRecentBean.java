/*
 * Parcelable holder for one recent-task entry with four strings: activity, task id, icon path and
 * package, so it can be passed across binder calls. The Parcel constructor and writeToParcel must
 * read and write the fields in the same order. The framework rebuilds instances through CREATOR.
 */
package com.telteren.android.tv.iapi;

import android.os.Parcel;
import android.os.Parcelable;

public class IstRecentBean implements Parcelable {

    /**
     * Package-private, so other classes in this package can read these fields without the getters.
     */
    String activity;
    String taskid;
    String iconpath;

    String pkg;

    public IstRecentBean() {
    }

    /**
     * The read order must match writeToParcel: activity, taskid, iconpath, pkg. Swapping two reads
     * would put each string into the wrong field.
     */
    protected IstRecentBean(Parcel in) {
        this.activity = in.readString();
        this.taskid = in.readString();
        this.iconpath = in.readString();
        this.pkg = in.readString();
    }

    public String getActivity() {
        return activity;
    }


    @Override
    public int describeContents() {
        // 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.activity);
        dest.writeString(this.taskid);
        dest.writeString(this.iconpath);
        dest.writeString(this.pkg);
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    /**
     * Parcel finds this factory by the public static field name CREATOR, so the name must stay as
     * it is.
     */
    public static final Creator<IstRecentBean> CREATOR = new Creator<IstRecentBean>() {

        @Override
        public IstRecentBean createFromParcel(Parcel source) {

            return new IstRecentBean(source);

        }

        @Override
        public IstRecentBean[] newArray(int size) {
            // The returned array is filled with nulls and is used when a whole array of beans is
            // unparceled.
            return new IstRecentBean[size];
        }
    };

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, for example activity='null'.
        return "IstRecentBean{" +
                "activity='" + activity + '\'' +
                ", taskid='" + taskid + '\'' +
                ", iconpath='" + iconpath + '\'' +
                ", pkg='" + pkg + '\'' +
                '}';
    }
}
