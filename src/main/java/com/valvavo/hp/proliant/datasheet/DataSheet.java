/*
 * Holds one data sheet entry as five nullable strings and lets Android pass it between components
 * as a Parcelable. writeToParcel writes group, title, contentXml, externalXml and phoneTemplate in
 * that order. The Parcel constructor reads them back in the same order through readFromParcel, so
 * adding or reordering a field means changing both methods together. The string constants double
 * as the DS_LIST column names that the database reader looks up.
 */
package com.valvavo.hp.proliant.datasheet;

import android.os.Parcel;
import android.os.Parcelable;

public class DataSheet implements Parcelable {

    private String group = null;
    private String title = null;
    private String contentXml = null;
    private String externalXml = null;
    private String phoneTemplate = null;

    /**
     * Each constant is used as a column name in DS_LIST queries and cursor lookups, so its text
     * must match the table column exactly.
     */
    public final static String GROUP = "GROUP";
    public final static String TITLE = "TITLE";
    public final static String CONTENT_XML = "CONTENT_XML";
    public final static String EXTERNAL_XML = "EXTERNAL_XML";
    public final static String PHONE_TEMPLATE = "PHONE_TEMPLATE";

    public DataSheet() {}

    public DataSheet(Parcel src) {
        readFromParcel(src);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentXml() {
        return contentXml;
    }

    public void setContentXml(String contentXml) {
        this.contentXml = contentXml;
    }

    public String getExternalXml() {
        return externalXml;
    }

    public void setExternalXml(String externalXml) {
        this.externalXml = externalXml;
    }

    public String getPhoneTemplate() {
        return phoneTemplate;
    }

    public void setPhoneTemplate(String phoneTemplate) {
        this.phoneTemplate = phoneTemplate;
    }

    @Override
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        // Each field ends with a newline, and a null field prints as the word null.
        strBuffer.append("group = " + group + "\n").append("title = " + title + "\n")
                .append("contentXml = " + contentXml + "\n").append("externalXml = " + externalXml + "\n")
                .append("phoneTemplate = " + phoneTemplate + "\n");

        return strBuffer.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so fields that were never set come back as null after the
        // round trip.
        dest.writeString(group);
        dest.writeString(title);
        dest.writeString(contentXml);
        dest.writeString(externalXml);
        dest.writeString(phoneTemplate);
    }

    private void readFromParcel(Parcel in) {
        group = in.readString();
        title = in.readString();
        contentXml = in.readString();
        externalXml = in.readString();
        phoneTemplate = in.readString();
    }

    /**
     * createFromParcel goes through the Parcel constructor, so the fields are restored in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public DataSheet createFromParcel(Parcel in) {
            return new DataSheet(in);
        }

        @Override
        public DataSheet[] newArray(int size) {
            return new DataSheet[size];
        }
    };

}
