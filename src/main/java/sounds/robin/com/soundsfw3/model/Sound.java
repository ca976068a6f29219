/*
 * Holds a sound's title, raw resource id, name and length in milliseconds, all set once by the
 * constructor with no setters. MainActivityTest reads the sound grid's items through getTitle.
 */
package sounds.robin.com.soundsfw3.model;

import org.jetbrains.annotations.NotNull;

/**
 * A bundled sound: its display title, raw resource, resource key and length.
 */
public class Sound {

    @NotNull
    private String mTitle;
    @NotNull
    private Integer mResourceId;
    @NotNull
    private String mName;
    /**
     * Stored as given; the constructor checks no range.
     */
    private int mDurationMS;

    public Sound(@NotNull String title, @NotNull Integer resourceId, @NotNull String name, int durationMS) {
        this.mTitle = title;
        this.mResourceId = resourceId;
        this.mName = name;
        this.mDurationMS = durationMS;
    }

    @NotNull
    public String getTitle() {
        return mTitle;
    }

    @NotNull
    public Integer getResourceId() {
        return mResourceId;
    }

    public int getDurationMS() {
        return mDurationMS;
    }
}
