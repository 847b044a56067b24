/*
 * Carries one QuickSpec tree node between screens as a Parcelable: four ints followed by three
 * strings, in one fixed order shared by writeToParcel and readFromParcel.
 */
package com.valvavo.hp.proliant.quickspec;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one QS_LIST row, a node of the QuickSpec tree. A row with CONTENT above 0 is a leaf whose
 * page is stored as <ID>_div/<ID>_div.html.
 */
public class QuickSpecData implements Parcelable {

	private int id;
	/**
	 * parent, version and text have setters but no getters in this class, so once set they travel
	 * only through the parcel.
	 */
	private int parent;
	private int content;
	private int version;
	private String title = null;
	private String text = null;
	private String changes = null;

	public QuickSpecData() {}

	public QuickSpecData(Parcel src) {
		readFromParcel(src);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public int getContent() {
		return content;
	}

	public void setContent(int content) {
		this.content = content;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getChanges() {
		return changes;
	}

	public void setChanges(String changes) {
		this.changes = changes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel field for field.
		dest.writeInt(id);
		dest.writeInt(parent);
		dest.writeInt(content);
		dest.writeInt(version);
		dest.writeString(title);
		dest.writeString(text);
		dest.writeString(changes);
	}

	/**
	 * Reads the ints before the strings, in the order they were written. Because id, parent,
	 * content and version are all ints, a swap on either side would not fail; it would only mix up
	 * the values.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readInt();
		parent = in.readInt();
		content = in.readInt();
		version = in.readInt();
		title = in.readString();
		text = in.readString();
		changes = in.readString();
	}

	/**
	 * Android looks up this static field by name to rebuild a QuickSpecData from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public QuickSpecData createFromParcel(Parcel in) {
			return new QuickSpecData(in);
		}

		@Override
		public QuickSpecData[] newArray(int size) {
			return new QuickSpecData[size];
		}
	};
}
