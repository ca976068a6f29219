/*
 * Holds one store entry, all fields set by the constructor; a null title, image or store URL is
 * allowed.
 */
package sounds.robin.com.soundsfw3.store;

import android.support.annotation.Nullable;

/**
 * An app scraped from the store page; an item without a store URL stands for an ad.
 */
public class StoreItem {

    @Nullable
    private String mTitle;
    @Nullable
    private String mImageUrl;
    @Nullable
    private String mStoreUrl;
    /**
     * Stored as given, with no range check here.
     */
    private int mRating;

    public StoreItem(@Nullable String title, @Nullable String imageUrl, @Nullable String storeUrl, int rating) {
        this.mTitle = title;
        this.mImageUrl = imageUrl;
        this.mStoreUrl = storeUrl;
        this.mRating = rating;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public String getImageUrl() {
        return mImageUrl;
    }

    @Nullable
    public String getStoreUrl() {
        return mStoreUrl;
    }

    public int getRating() {
        return mRating;
    }

    /**
     * Depends on mStoreUrl alone: an item built with a null store URL is an ad whatever its title,
     * image or rating.
     */
    public boolean isAd() {
        return mStoreUrl == null;
    }
}
