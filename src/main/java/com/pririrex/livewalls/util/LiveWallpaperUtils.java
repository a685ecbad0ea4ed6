/*
 * Keeps the app's catalogue of live wallpaper cards in static fields, saves what must survive a
 * restart, and holds OpenGL ES helpers that build shader programs. The card list is built lazily
 * on the first getCards call: bundled cards come from paired resource arrays and asset thumbnails,
 * then user cards are appended from the JSON file that saveUserCards writes. The selected card is
 * cached in memory and mirrored to private shared preferences, while the preview card lives only
 * in memory. The GL helpers read shader source from raw resources, compile it and link it,
 * throwing with the driver log on failure.
 */
package com.pririrex.livewalls.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririrex.livewalls.R;
import com.pririrex.livewalls.util.LiveWallpaper.Type;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to hold static information about live wallpapers.
 */
public class LiveWallpaperUtils {
    private static final String TAG = "LWApplication";

    public static final String OPTIONS_PREF = "options";
    public static final String SLIDE_WALLPAPER_KEY = "slideWallpaper";
    public static final String JSON_FILE_NAME = "data.json";
    /**
     * Filled lazily by initCards and shared by every caller; it stays null until getCards is first
     * called, and later calls return the same list instance.
     */
    private static List<LiveWallpaper> cards;
    /**
     * In-memory copy of the selected card; when null it is rebuilt from preferences, and a card
     * rebuilt that way has a null thumbnail.
     */
    private static LiveWallpaper currentWallpaperCard;
    /**
     * Held only in memory and never written to preferences.
     */
    private static LiveWallpaper previewWallpaperCard;

    private static final String CURRENT_CARD_PREF = "currentWallpaperCard";

    public static List<LiveWallpaper> getCards(final @NonNull Context context) {
        if (cards == null) {
            initCards(context);
        }
        return cards;
    }

    public static LiveWallpaper getCurrentWallpaperCard(final @NonNull Context context) {
        // The first call after process start rebuilds the card from preferences, and the result
        // can still be null when nothing was saved.
        if (currentWallpaperCard == null) {
            currentWallpaperCard = loadWallpaperCardPreference(context);
        }
        return currentWallpaperCard;
    }

    public static void setCurrentWallpaperCard(final @NonNull Context context, LiveWallpaper currentWallpaperCard) {
        LiveWallpaperUtils.currentWallpaperCard = currentWallpaperCard;
        // Passing null clears only the cached value and leaves the saved preference, so the next
        // getCurrentWallpaperCard call loads the previously saved card again.
        if (currentWallpaperCard != null) {
            saveWallpaperCardPreference(context, currentWallpaperCard);
        }
    }

    public static boolean isCurrentWallpaperCard(final @NonNull LiveWallpaper wallpaperCard) {
        // Compares only against the cached card without reading preferences, so it returns false
        // until the current card has been set or fetched once.
        return currentWallpaperCard != null && wallpaperCard.equals(currentWallpaperCard);
    }
    public static LiveWallpaper getPreviewWallpaperCard() {
        return previewWallpaperCard;
    }

    public static void setPreviewWallpaperCard(LiveWallpaper previewWallpaperCard) {
        LiveWallpaperUtils.previewWallpaperCard = previewWallpaperCard;
    }

    /**
     * Serialises only non-INTERNAL cards, because bundled ones are rebuilt from resources by
     * initCards; returns an empty array when the list was never built.
     */
    public static JSONArray getCardsJSONArray() throws JSONException {
        JSONArray cardsJSON = new JSONArray();
        if (cards != null) {
            for (LiveWallpaper wallpaper : cards) {
                if (wallpaper.getType() != LiveWallpaper.Type.INTERNAL) {
                    cardsJSON.put(wallpaper.toJSON());
                }
            }
        }
        return cardsJSON;
    }

    /**
     * Writes the user's own cards to JSON_FILE_NAME in the app's files; initCards reads them back.
     */
    public static void saveUserCards(final @NonNull Context context) {
        // Replaces the whole file on each call; write or JSON errors are printed and otherwise
        // ignored.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), JSON_FILE_NAME))) {
            out.write(getCardsJSONArray().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to cards, so initCards must create the list first. Bitmaps are not stored, so each
     * thumbnail is regenerated from the video uri, and a missing isPro flag reads as false. An
     * exception stops the loop but keeps the entries already added.
     */
    private static void loadUserCards(final @NonNull Context context) {
        File file = new File(context.getFilesDir(), JSON_FILE_NAME);
        if (!file.exists()) return;
        try {
            JSONArray saved = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject json = saved.getJSONObject(i);
                Uri uri = Uri.parse(json.getString("uri"));
                cards.add(new LiveWallpaper(json.getString("name"), json.getString("path"), uri,
                        Type.valueOf(json.getString("type")), createVideoThumbnailFromUri(context, uri), json.optBoolean("isPro")));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores name, path, type and pro flag, but not the uri or thumbnail;
     * loadWallpaperCardPreference rebuilds the uri from path and type.
     */
    private static void saveWallpaperCardPreference(final @NonNull Context context, final @NonNull LiveWallpaper wallpaperCard) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CURRENT_CARD_PREF, Context.MODE_PRIVATE).edit();
        editor.putString("name", wallpaperCard.getName());
        editor.putString("path", wallpaperCard.getPath());
        // The type is stored as its constant name, and the loader treats anything other than
        // INTERNAL as EXTERNAL.
        switch (wallpaperCard.getType()) {
            case INTERNAL:
                editor.putString("type", "INTERNAL");
                break;
            case EXTERNAL:
                editor.putString("type", "EXTERNAL");
                break;
        }
        editor.putBoolean("isPro", wallpaperCard.isPro());
        // apply writes asynchronously, so this returns before the data reaches disk.
        editor.apply();
    }

    private static LiveWallpaper loadWallpaperCardPreference(final @NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CURRENT_CARD_PREF, Context.MODE_PRIVATE);
        String name = preferences.getString("name", null);
        String path = preferences.getString("path", null);
        // Name and path are both required; if either is missing, nothing counts as saved and null
        // is returned.
        if (name != null && path != null) {
            String type = preferences.getString("type", null);
            Type qualifiedType = Type.EXTERNAL;
            Uri uri;
            if (TextUtils.equals(type, "INTERNAL")) {
                qualifiedType = Type.INTERNAL;
                uri = Uri.parse("file:///android_asset/" + path);
            } else {
                uri = Uri.parse(path);
            }

            boolean isPro = preferences.getBoolean("isPro", false);
            // The thumbnail is left null here.
            return new LiveWallpaper(name, path, uri, qualifiedType, null, isPro);
        }
        return null;
    }

    /**
     * Names, paths and thumbnails each come from a free and a pro resource array, joined as free
     * then pro. Entries are matched by index, so the three joined lists must have equal lengths
     * and the same order.
     */
    private static void initCards(final @NonNull Context context) {
        Resources res = context.getResources();
        String[] freeWallpaperCardNames = res.getStringArray(R.array.live_wallpapers_titles);
        String[] proWallpaperCardNames = res.getStringArray(R.array.pro_live_wallpapers_titles);
        List<String> cardNames = new ArrayList<>();
        Collections.addAll(cardNames, freeWallpaperCardNames);
        Collections.addAll(cardNames, proWallpaperCardNames);

        List<String> cardPaths = new ArrayList<>();
        Collections.addAll(cardPaths, res.getStringArray(R.array.live_wallpapers_paths));
        Collections.addAll(cardPaths, res.getStringArray(R.array.pro_live_wallpapers_paths));

        List<String> cardThumbs = new ArrayList<>();
        Collections.addAll(cardThumbs, res.getStringArray(R.array.live_wallpapers_thumbnails));
        Collections.addAll(cardThumbs,res.getStringArray(R.array.pro_live_wallpapers_thumbnails));


        cards = new ArrayList<>();
        for (int i = 0; cardNames.size() > i; i++) {
            // Free entries come first, so an index below the free count means free; with 3 free
            // and 2 pro titles, indices 0 to 2 are free and 3 to 4 are pro.
            boolean isFree = i < (freeWallpaperCardNames.length);
            String name = cardNames.get(i);
            String path = cardPaths.get(i);
            String thumbnailPath = cardThumbs.get(i);
            Bitmap thumbnail = null;
            // A thumbnail that fails to open leaves the card with a null bitmap instead of
            // dropping the card.
            try (InputStream thumbnailStream = context.getAssets().open(thumbnailPath)) {
                thumbnail = BitmapFactory.decodeStream(thumbnailStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            cards.add(new LiveWallpaper(name, path, Uri.parse("file:///android_asset/" + path), Type.INTERNAL, thumbnail, !isFree));
        }
        // Runs last so user cards follow all bundled ones.
        loadUserCards(context);
    }

    /**
     * Creates a Bitmap containing a frame of the given video, scaled down to at most 512px, or null.
     *
     * @param uri Video uri
     */
    public static Bitmap createVideoThumbnailFromUri(@NonNull final Context context, @NonNull final Uri uri) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
          retriever.setDataSource(context, uri);
          // A negative time lets the retriever return any frame it considers representative.
          bitmap = retriever.getFrameAtTime(-1);
        } catch (IllegalArgumentException ex) {
          ex.printStackTrace();
        }  catch (RuntimeException ex){
          ex.printStackTrace();
        } finally {
          try {
            // Runs on every path, so the native retriever is released even when setDataSource
            // throws.
            retriever.release();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        // No frame, for example from an unreadable source, gives a null result.
        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        // Scales the longer side to 512 and keeps the aspect ratio: a 1920x1080 frame gives scale
        // 0.2667 and so 512x288, while frames at or under 512 are returned unscaled.
        if (max > 512) {
            float scale = 512f / max;
            int w = Math.round(scale * width);
            int h = Math.round(scale * height);
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }

        return bitmap;
    }

    /**
     * Reads the raw resource as shader source, then compiles it as shaderType with OpenGL ES 3.0,
     * which needs a current GL context on the calling thread. Returns 0 if the resource cannot be
     * read, but throws when the shader cannot be created or fails to compile.
     */
    public static int compileShaderResourceGLES30(Context context, int shaderType, int resourceId) throws RuntimeException {
        Resources res = context.getResources();
        StringBuilder out = new StringBuilder();
        String line;
        String shaderSource;
        try (InputStream inputStream = res.openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            while ((line = reader.readLine()) != null) {
                out.append(line);
                // readLine strips line endings, so one is added back; without it lines would merge
                // and directives such as #version would break.
                out.append('\n');
            }
            shaderSource = out.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        // Create the shader object.
        final int shaderHandle = android.opengl.GLES30.glCreateShader(shaderType);

        if (shaderHandle == 0) throw new RuntimeException("Failed to create shader");

        // Pass in the shader source.
        android.opengl.GLES30.glShaderSource(shaderHandle, shaderSource);

        // Compile the shader.
        android.opengl.GLES30.glCompileShader(shaderHandle);

        // Get the compilation status.
        final int[] compileStatus = new int[1];
        android.opengl.GLES30.glGetShaderiv(shaderHandle, android.opengl.GLES30.GL_COMPILE_STATUS, compileStatus, 0);

        // If the compilation failed, delete the shader.
        if (compileStatus[0] == 0) {
            // The info log is read before deletion because it belongs to the shader object.
            String error = android.opengl.GLES30.glGetShaderInfoLog(shaderHandle);
            android.opengl.GLES30.glDeleteShader(shaderHandle);
            throw new RuntimeException(error);
        }

        return shaderHandle;
    }

    /**
     * Attaches both compiled shaders and links them; on link failure the program is deleted and
     * its log thrown, while the shaders remain the caller's to delete.
     */
    public static int linkProgramGLES30(int vertexShaderHandle, int fragmentShaderHandle) throws RuntimeException {
        // Create a program object and store the handle to it.
        final int programHandle = android.opengl.GLES30.glCreateProgram();

        if (programHandle == 0) throw new RuntimeException("Failed to create program");


        // Bind the vertex shader to the program.
        android.opengl.GLES30.glAttachShader(programHandle, vertexShaderHandle);

        // Bind the fragment shader to the program.
        android.opengl.GLES30.glAttachShader(programHandle, fragmentShaderHandle);

        // Link the two shaders together into a program.
        android.opengl.GLES30.glLinkProgram(programHandle);

        // Get the link status.
        final int[] linkStatus = new int[1];
        android.opengl.GLES30.glGetProgramiv(programHandle, android.opengl.GLES30.GL_LINK_STATUS, linkStatus, 0);

        // If the link failed, delete the program.
        if (linkStatus[0] == 0) {
            String error = android.opengl.GLES30.glGetProgramInfoLog(programHandle);
            android.opengl.GLES30.glDeleteProgram(programHandle);
            throw new RuntimeException(error);
        }

        return programHandle;
    }

    /**
     * Same steps as compileShaderResourceGLES30 through the GLES20 bindings, with the same return
     * of 0 on read failure and exceptions on create or compile failure.
     */
    public static int compileShaderResourceGLES20(Context context, int shaderType, int resourceId) throws RuntimeException {
        Resources res = context.getResources();
        StringBuilder out = new StringBuilder();
        String line;
        String shaderSource;
        try (InputStream inputStream = res.openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append('\n');
            }
            shaderSource = out.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        // Create the shader object.
        final int shaderHandle = android.opengl.GLES20.glCreateShader(shaderType);

        if (shaderHandle == 0) throw new RuntimeException("Failed to create shader");

        // Pass in the shader source.
        android.opengl.GLES20.glShaderSource(shaderHandle, shaderSource);

        // Compile the shader.
        android.opengl.GLES20.glCompileShader(shaderHandle);

        // Get the compilation status.
        final int[] compileStatus = new int[1];
        android.opengl.GLES20.glGetShaderiv(shaderHandle, android.opengl.GLES20.GL_COMPILE_STATUS, compileStatus, 0);

        // If the compilation failed, delete the shader.
        if (compileStatus[0] == 0) {
            String error = android.opengl.GLES20.glGetShaderInfoLog(shaderHandle);
            android.opengl.GLES20.glDeleteShader(shaderHandle);
            throw new RuntimeException(error);
        }

        return shaderHandle;
    }

    /**
     * GLES20 counterpart of linkProgramGLES30, following the same rules.
     */
    public static int linkProgramGLES20(int vertexShaderHandle, int fragmentShaderHandle) throws RuntimeException {
        // Create a program object and store the handle to it.
        final int programHandle = android.opengl.GLES20.glCreateProgram();

        if (programHandle == 0) throw new RuntimeException("Failed to create program");


        // Bind the vertex shader to the program.
        android.opengl.GLES20.glAttachShader(programHandle, vertexShaderHandle);

        // Bind the fragment shader to the program.
        android.opengl.GLES20.glAttachShader(programHandle, fragmentShaderHandle);

        // Link the two shaders together into a program.
        android.opengl.GLES20.glLinkProgram(programHandle);

        // Get the link status.
        final int[] linkStatus = new int[1];
        android.opengl.GLES20.glGetProgramiv(programHandle, android.opengl.GLES20.GL_LINK_STATUS, linkStatus, 0);

        // If the link failed, delete the program.
        if (linkStatus[0] == 0) {
            String error = android.opengl.GLES20.glGetProgramInfoLog(programHandle);
            android.opengl.GLES20.glDeleteProgram(programHandle);
            throw new RuntimeException(error);
        }

        return programHandle;
    }

}
