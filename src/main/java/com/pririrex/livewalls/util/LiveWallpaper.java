package com.pririrex.livewalls.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One wallpaper card: a built-in video in the assets (INTERNAL) or a video the user picked
 * (EXTERNAL, its path is the uri string).
 */
public class LiveWallpaper implements Parcelable {

    public enum Type { INTERNAL, EXTERNAL }

    /**
     * Null until init runs; isValid on an EXTERNAL card then passes a null context to canOpen.
     */
    private static Context appContext;

    private final String name;
    private final String path;
    private final Uri uri;
    private final Type type;
    private final Bitmap thumbnail;
    private final boolean isPro;

    public LiveWallpaper(String name, String path, Uri uri, Type type, Bitmap thumbnail, boolean isPro) {
        this.name = name;
        this.path = path;
        this.uri = uri;
        this.type = type;
        this.thumbnail = thumbnail;
        this.isPro = isPro;
    }

    /** The thumbnail does not travel in the parcel. */
    protected LiveWallpaper(Parcel in) {
        // Reads in the order writeToParcel writes: name, path, uri, type, isPro. Type.valueOf
        // throws on an unknown name.
        this(in.readString(), in.readString(), Uri.parse(in.readString()), Type.valueOf(in.readString()), null, in.readInt() != 0);
    }

    /** Set once at process start; isValid opens the user's videos through it. */
    public static void init(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public Type getType() {
        return type;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public boolean isPro() {
        return isPro;
    }

    /**
     * The current card is held by LiveWallpaperUtils, not by the card itself.
     */
    public boolean isCurrent() {
        return LiveWallpaperUtils.isCurrentWallpaperCard(this);
    }

    /** Only the user's own videos can be removed. */
    public boolean isRemovable() {
        return type == Type.EXTERNAL;
    }

    /** A built-in card is always valid; a user's card while its uri still opens. */
    public boolean isValid() {
        return type == Type.INTERNAL || WallpaperPlayer.canOpen(appContext, uri);
    }

    /**
     * The thumbnail is not stored; a card rebuilt from this JSON has none. uri must not be null
     * here or when parcelling.
     */
    public JSONObject toJSON() throws JSONException {
        return new JSONObject()
                .put("name", name)
                .put("path", path)
                .put("uri", uri.toString())
                .put("type", type.name())
                .put("isPro", isPro);
    }

    /** Equal when name, path and type match, so a card rebuilt from preferences (no thumbnail) matches. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LiveWallpaper)) return false;
        LiveWallpaper other = (LiveWallpaper) o;
        // uri, thumbnail and isPro are not compared.
        return TextUtils.equals(name, other.name) && TextUtils.equals(path, other.path) && type == other.type;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, keeping the equals/hashCode contract. Example:
        // "Ocean", path "p", INTERNAL hashes the string "Ocean|p|INTERNAL"; a null name becomes
        // "null", matching TextUtils.equals on two nulls.
        return (name + "|" + path + "|" + type).hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(uri.toString());
        dest.writeString(type.name());
        dest.writeInt(isPro ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveWallpaper> CREATOR = new Creator<LiveWallpaper>() {
        @Override
        public LiveWallpaper createFromParcel(Parcel in) {
            return new LiveWallpaper(in);
        }

        @Override
        public LiveWallpaper[] newArray(int size) {
            return new LiveWallpaper[size];
        }
    };
}
