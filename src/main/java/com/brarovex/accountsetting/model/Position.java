/*
 * Holds where a launcher shortcut sits: its page, its cell and its span in cells. It carries these
 * across processes as five ints written and read in one fixed order.
 */
package com.brarovex.accountsetting.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model of a shortcut's place on the launcher: the page, the cell (x, y) and the cells it spans.
 */
public class Position implements Parcelable {

    private int page;
    private int x;
    private int y;
    private int spanX;
    private int spanY;

    public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            return new Position(in);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

    public Position(int page, int x, int y, int spanX, int spanY) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.spanX = spanX;
        this.spanY = spanY;
    }

    /**
     * Must read in exactly the order writeToParcel writes, page, x, y, spanX, spanY; the parcel
     * carries no field names, so a swap silently mixes up the values.
     */
    protected Position(Parcel in) {
        page = in.readInt();
        x = in.readInt();
        y = in.readInt();
        spanX = in.readInt();
        spanY = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(spanX);
        dest.writeInt(spanY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Example: Position(1, 2, 3, 1, 1) prints {"page":1, "x":2, "y":3, "span_x":1,
        // "span_y":1}; the span keys use underscores, unlike the field names.
        return "{\"page\":" + page + ", \"x\":" + x + ", \"y\":" + y +
                ", \"span_x\":" + spanX + ", \"span_y\":" + spanY + "}";
    }
}
