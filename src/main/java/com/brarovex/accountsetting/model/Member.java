/*
 * Gathers one account's profile, role, NFC list, settings, shortcuts, company and clear-data app
 * list, plus thumbnail and background images with their URLs, and parcels them in one fixed order.
 * getRoleType maps the stored role string to the numeric ROLE_ constants. The shortcut helpers
 * search and edit the shortcut list using Shortcut's equality rule, which matches on string id or
 * local id. Lists are stored and returned by reference, so edits made through the helpers or by
 * callers change the same list.
 */
package com.brarovex.accountsetting.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Model of Member.
 */
public class Member implements Parcelable {


    // Role
    // Local role
    public static final int ROLE_LOCAL_PUBLIC = 0;
    public static final int ROLE_LOCAL_ADMIN = 1;
    // Cloud role
    public static final int ROLE_AMS_GUEST = 2;
    /**
     * The cloud roles 2 to 4 come only from getRoleType, where any non-null role string it does
     * not recognize falls back to ROLE_AMS_USER.
     */
    public static final int ROLE_AMS_ADMIN = 3;
    public static final int ROLE_AMS_USER = 4;

    private String account;
    private String id;
    private String name;
    private String email;
    /**
     * Kept as the raw string; getRoleType works out the numeric type on every call.
     */
    private String role;
    private ArrayList<String> nfcList;
    private Setting setting;
    private ArrayList<Shortcut> shortcutList;
    private Company company;
    private ArrayList<ClearDataApp> clearDataAppList;
    private String password;
    private String thumbUrl;
    private Bitmap thumbBitmap;
    private Bitmap backgroundBitmap;
    private String backgroundUrl;

    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    /**
     * Leaves the password, both image URLs and both bitmaps null; the lists and objects passed in
     * are kept by reference, not copied.
     */
    public Member(String id, String account, String email, String role, String name,
                  Company company, ArrayList<String> nfcList, Setting setting,
                  ArrayList<Shortcut> shortcutList, ArrayList<ClearDataApp> clearDataAppList) {
        this.id = id;
        this.account = account;
        this.email = email;
        this.role = role;
        this.name = name;
        this.nfcList = nfcList;
        this.company = company;
        this.setting = setting;
        this.shortcutList = shortcutList;
        this.clearDataAppList = clearDataAppList;
    }


    public Member(String id, String account, String email, String role, String name, String password,
                  Company company, ArrayList<String> nfcList, Setting setting,
                  ArrayList<Shortcut> shortcutList, ArrayList<ClearDataApp> clearDataAppList,
                  String thumbUrl, String backgroundUrl, Bitmap thumbBitmap, Bitmap backgroundBitmap) {
        this.id = id;
        this.account = account;
        this.email = email;
        this.role = role;
        this.name = name;
        this.password = password;
        this.nfcList = nfcList;
        this.company = company;
        this.setting = setting;
        this.shortcutList = shortcutList;
        this.clearDataAppList = clearDataAppList;
        this.thumbUrl = thumbUrl;
        this.backgroundUrl = backgroundUrl;
        this.thumbBitmap = thumbBitmap;
        this.backgroundBitmap = backgroundBitmap;
    }


    /**
     * Fields are read in exactly the order writeToParcel writes them. A new field must sit at the
     * same position in both methods, or every value after it is read into the wrong field.
     */
    protected Member(Parcel in) {
        this.id = in.readString();
        this.account = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.role = in.readString();
        this.nfcList = in.createStringArrayList();
        // createTypedArrayList calls Shortcut.CREATOR for each element, which reads the DeviceApp
        // fields first and then the shortcut's own fields.
        this.shortcutList = in.createTypedArrayList(Shortcut.CREATOR);
        this.company = in.readParcelable(Company.class.getClassLoader());
        this.password = in.readString();
        this.clearDataAppList = in.createTypedArrayList(ClearDataApp.CREATOR);
        // Bitmap is Parcelable, so the image pixels themselves travel inside the parcel, each
        // followed by its URL.
        this.thumbBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.thumbUrl = in.readString();
        this.backgroundBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.backgroundUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract for Member(Parcel): id, account, name, email, role, NFC list,
        // shortcuts, company, password and clear-data apps, then each image as a bitmap followed
        // by its URL.
        dest.writeString(id);
        dest.writeString(account);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(role);
        dest.writeStringList(nfcList);
        dest.writeTypedList(shortcutList);
        dest.writeParcelable(company, flags);
        dest.writeString(password);
        dest.writeTypedList(clearDataAppList);
        dest.writeParcelable(thumbBitmap, flags);
        dest.writeString(thumbUrl);
        dest.writeParcelable(backgroundBitmap, flags);
        dest.writeString(backgroundUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getNfcList() {
        return nfcList;
    }

    public void setNfcList(ArrayList<String> nfcList) {
        this.nfcList = nfcList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    /**
     * Matching ignores case, so "LOCAL_ADMIN" gives 1, and the bare string "admin" maps to
     * ROLE_AMS_ADMIN. Null gives -1, and any other string, an empty one included, gives
     * ROLE_AMS_USER.
     */
    public int getRoleType() {
        if (role == null) {
            return -1;
        } else if (role.equalsIgnoreCase("local_public")) {
            return Member.ROLE_LOCAL_PUBLIC;
        } else if (role.equalsIgnoreCase("local_admin")) {
            return Member.ROLE_LOCAL_ADMIN;
        } else if (role.equalsIgnoreCase("ams_guest")) {
            return Member.ROLE_AMS_GUEST;
        } else if (role.equalsIgnoreCase("admin")) {
            return Member.ROLE_AMS_ADMIN;
        } else {
            return Member.ROLE_AMS_USER;
        }
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Setting getSetting() {
        return setting;
    }

    public void setSetting(Setting setting) {
        this.setting = setting;
    }

    public ArrayList<Shortcut> getShortcutList() {
        return shortcutList;
    }

    public void setShortcutList(ArrayList<Shortcut> shortcutList) {
        this.shortcutList = shortcutList;
    }

    public void updateShortcut(Shortcut shortcut) {
        // The slot is found through Shortcut.equals, so the argument replaces the first entry with
        // the same non-null id or the same local id. With no match, indexOf returns -1 and
        // ArrayList.set throws IndexOutOfBoundsException.
        shortcutList.set(getShortcutIndex(shortcut), shortcut);
    }

    public void deleteShortcut(Shortcut shortcut) {
        // ArrayList.remove(Object) also relies on Shortcut.equals, so only the first entry
        // matching by id or local id is removed, and nothing happens when none matches.
        shortcutList.remove(shortcut);
    }

    private int getShortcutIndex(Shortcut shortcut) {
        return shortcutList.indexOf(shortcut);
    }

    public Shortcut getShortcutById(String id) {
        for (Shortcut shortcut : shortcutList) {
            // Entries with a null id are skipped, and a null argument matches nothing because
            // String.equals(null) is false.
            if (shortcut.getId() != null && shortcut.getId().equals(id))
                return shortcut;
        }
        return null;
    }

    /**
     * Returns the first entry with this local id, or null when there is none.
     */
    public Shortcut getShortcutById(long local_id) {
        for (Shortcut shortcut : shortcutList) {
            if (shortcut.getLocalId() == local_id)
                return shortcut;
        }
        return null;
    }

    public void addShortcut(Shortcut shortcut) {
        shortcutList.add(shortcut);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

    public ArrayList<ClearDataApp> getClearDataApp() {
        return clearDataAppList;
    }

    public void setClearDataApp(ArrayList<ClearDataApp> clearDataAppList) {
        this.clearDataAppList = clearDataAppList;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }


    @Override
    public String toString() {

        // Leaves out the password and both bitmaps. Nested values print through their own
        // toString, and the clear-data list and background URL appear under the labels
        // clearAppList and background.
        return "Member{" +
                "account='" + account + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", role='" + role + '\'' +
                ", nfcList=" + nfcList +
                ", setting=" + setting +
                ", shortcutList=" + shortcutList +
                ", company=" + company +
                ", clearAppList=" + clearDataAppList +
                ", thumbUrl=" + thumbUrl +
                ", background=" + backgroundUrl +
                '}';
    }
}
