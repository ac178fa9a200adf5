/*
 * Carries one media file's URI, file, name, size in bytes, modification time in seconds and
 * duration in milliseconds. It also carries UI state: whether it is selected, plus two display
 * strings filled in later through setters. It implements Parcelable so lists of it can travel as
 * intent extras. writeToParcel and the Parcel constructor must keep exactly the same field order,
 * and CREATOR is what the platform uses to rebuild instances on the other side.
 */
package com.ixlarel.videoaudioeditor.fileexplorer.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One picture, video or audio file, as the lists show it and as it travels in intents.
 */
public class Media implements Parcelable {

    private Uri uri;
    private String name;
    private long size;
    /**
     * Stays null until setSizeInUnit is called, because the constructor sets neither this nor
     * humanReadAbleTime; both survive parceling as null.
     */
    private String sizeInUnit;
    private boolean selected;
    private boolean video;
    private File file;
    private long duration;
    private long dateModified;
    private String humanReadAbleTime;

    /**
     * CPHelper passes dateModified in seconds and duration in milliseconds; video is false for
     * audio and for pictures.
     */
    public Media(Uri uri, File file, String name, long size, long dateModified, long duration, boolean video) {
        this.uri = uri;
        this.file = file;
        this.name = name;
        this.size = size;
        this.dateModified = dateModified;
        this.duration = duration;
        this.video = video;
    }

    protected Media(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        size = in.readLong();
        sizeInUnit = in.readString();
        selected = in.readByte() != 0;
        video = in.readByte() != 0;
        // The file travels as its absolute path, and a null path comes back as a null file.
        String path = in.readString();
        file = path == null ? null : new File(path);
        duration = in.readLong();
        dateModified = in.readLong();
        humanReadAbleTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(sizeInUnit);
        // Each boolean is written as one byte, 1 or 0, and is read back as true for any non-zero
        // byte.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeString(file == null ? null : file.getAbsolutePath());
        dest.writeLong(duration);
        dest.writeLong(dateModified);
        dest.writeString(humanReadAbleTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getSizeInUnit() {
        return sizeInUnit;
    }

    public void setSizeInUnit(String sizeInUnit) {
        this.sizeInUnit = sizeInUnit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVideo() {
        return video;
    }

    public File getFile() {
        return file;
    }

    public long getDuration() {
        return duration;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getHumanReadAbleTime() {
        return humanReadAbleTime;
    }

    public void setHumanReadAbleTime(String humanReadAbleTime) {
        this.humanReadAbleTime = humanReadAbleTime;
    }
}
