/*
 * Scrapes store listing pages into StoreItem lists and caches them for the life of the process.
 * getStoreItems returns the cache when it holds items. Otherwise it chains scrapePagesFrom, which
 * follows page tokens recursively, then parsedScrapedHtml, which turns each page's cards into
 * items, then a null filter, and adds each page's items to the cache as they pass. Requests go
 * through a Retrofit client with an RxJava call adapter, a string converter and a lenient Gson
 * converter.
 */
package sounds.robin.com.soundsfw3.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import com.google.gson.GsonBuilder;
import com.lorberex.android.core.collections.ArrayQueryable;
import com.lorberex.android.core.collections.IQueryable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import sounds.robin.com.soundsfw3.store.api.StoreApiService;
import sounds.robin.com.soundsfw3.store.api.ToStringConverterFactory;

public class StoreViewModel {

    private static final String PAGE_URL = "https://play.google.com/store/apps/developer?id=Sample+Devs";
    private static StoreViewModel mInstance;

    // Stores all the scraped items
    @NonNull
    private ArrayQueryable<StoreItem> mItemCache = new ArrayQueryable<>(new ArrayList<StoreItem>(0));

    @NonNull
    private Retrofit mRetrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("store.url", "https://play.google.com"))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(new ToStringConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
            .build();
    private StoreApiService mStoreApiService = mRetrofit.create(StoreApiService.class);

    private StoreViewModel() {
    }

    public static StoreViewModel getInstance() {
        if (mInstance == null) {
            mInstance = new StoreViewModel();
        }
        return mInstance;
    }

    public Observable<? extends IQueryable<StoreItem>> getStoreItems() {
        // An empty cache, including one left by a scrape that found nothing or failed, triggers a
        // fresh scrape on the next call.
        if (mItemCache.getCount() > 0) {
            // Emits the cache object itself rather than a new list.
            return Observable.just(mItemCache);
        } else {
            // doOnNext runs before the subscriber's onNext, so each page's batch is already in the
            // cache when the subscriber receives it.
            return scrapeAllItems().doOnNext(new Action1<ArrayQueryable<StoreItem>>() {
                @Override
                public void call(ArrayQueryable<StoreItem> pStoreItems) {
                    mItemCache.add(pStoreItems);
                }
            });
        }
    }

    private Observable<ArrayQueryable<StoreItem>> scrapeAllItems() {
        return scrapePagesFrom(null)
                .map(new Func1<String, ArrayList<StoreItem>>() {
                    @Override
                    public ArrayList<StoreItem> call(String pHtml) {
                        return parsedScrapedHtml(pHtml);
                    }
                })
                .map(new Func1<ArrayList<StoreItem>, ArrayQueryable<StoreItem>>() {
                    @Override
                    public ArrayQueryable<StoreItem> call(ArrayList<StoreItem> pStoreItems) {

                        // Keeps only the non-null entries, in a new list.
                        ArrayList<StoreItem> mFilteredItems = new ArrayList<>();
                        for (StoreItem mCurItem : pStoreItems) {
                            if (mCurItem != null) {
                                mFilteredItems.add(mCurItem);
                            }
                        }
                        return new ArrayQueryable<>(mFilteredItems);
                    }
                });
    }

    private Observable<String> scrapePagesFrom(@Nullable final String pPageToken) {
        // A null token requests the first page; later calls pass the token found on the previous
        // page.
        return mStoreApiService.getStorePage(1, pPageToken)
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String pHtml) {

                        // A missing or empty token ends the recursion. Otherwise this page is
                        // emitted and the next page is requested and merged in after it, so each
                        // request starts only after the previous page has arrived.
                        String mNextPageToken = findPageTokenInResponse(pHtml);
                        if (TextUtils.isEmpty(mNextPageToken)) {
                            return Observable.just(pHtml);
                        } else {
                            return Observable.just(pHtml).mergeWith(scrapePagesFrom(mNextPageToken));
                        }
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends String>>() {
                    @Override
                    public Observable<? extends String> call(Throwable pE) {
                        return Observable.empty();
                    }
                });
    }

    /**
     * @param pHtml A scraped store page
     * @return The page token, null if not found
     */
    @Nullable
    private String findPageTokenInResponse(@NonNull String pHtml) {
        // Matched as literal text, including the backslash escapes, so the page must contain
        // exactly these characters.
        String mTokenMarker = "\\x22https://play.google.com/store/apps/developer?id\\\\u003dSample+Devs\\\\u0026authuser\\\\u003d0\\x22,\\x22";
        int mPageUrlIndex = pHtml.indexOf(mTokenMarker);
        if (mPageUrlIndex == -1) {
            return null;
        }

        int mMarker = mPageUrlIndex + mTokenMarker.length();
        // The token runs up to the next literal \x22, so the marker followed by ABC\x22 yields
        // ABC. A marker directly followed by \x22 yields an empty string, which also ends paging.
        int mEndOfToken = pHtml.indexOf("\\x22", mMarker);
        if (mEndOfToken == -1) {
            return null;
        }
        return pHtml.substring(mMarker, mEndOfToken);
    }

    private ArrayList<StoreItem> parsedScrapedHtml(@NonNull String pHtml) {
        ArrayList<StoreItem> mStoreItems = new ArrayList<>();
        Document mHtml = Jsoup.parse(pHtml);
        // Each element with class card-content is treated as one candidate item.
        Elements mCardContent = mHtml.getElementsByClass("card-content");
        for (Element mCurContent : mCardContent) {

            String mTitle = null;
            Elements mContentTitle = mCurContent.getElementsByClass("title");
            if (mContentTitle != null && mContentTitle.size() > 0) {
                mTitle = mContentTitle.get(0).text().trim();
            }

            String mIcon = null;
            Elements mContentIcon = mCurContent.getElementsByClass("cover-image");
            if (mContentIcon != null && mContentIcon.size() > 0) {
                // Elements.attr returns the value from the first matched element that has the
                // attribute, or an empty string if none has it; the empty string is rejected by
                // the check below.
                mIcon = mContentIcon.attr("data-cover-large");
            }

            String mStoreLink = null;
            Elements mContentUrl = mCurContent.getElementsByClass("card-click-target");
            if (mContentUrl != null && mContentUrl.size() > 0) {
                mStoreLink = mContentUrl.attr("href");
            }

            // Default rating when a card has no parsable rating.
            int mRating = 5;
            Elements mContentRating = mCurContent.getElementsByClass("current-rating");
            if (mContentRating.size() > 0) {
                if (mContentRating.get(0).hasAttr("style")) {
                    String mStyle = mContentRating.get(0).attr("style");
                    // Expects a style like width: 80%;, which yields 80 and a rating of 4. A
                    // further colon, as in width:50%;height:10px, leaves 50height to parse, which
                    // throws, so the default 5 stays.
                    String mWidthPart[] = mStyle.split(":");
                    if (mWidthPart.length > 1) {
                        try {
                            String mWidthEntry = mWidthPart[1].replace("%", "").replace(";", "").trim();
                            Float mWidth = Float.parseFloat(mWidthEntry);
                            if (mWidth != null) {
                                // scale the width percentage to a 0 - 5 rating
                                mRating = (int) Math.ceil((mWidth / 100.0F) * 5.0F);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (mTitle != null && !TextUtils.isEmpty(mIcon) && !TextUtils.isEmpty(mStoreLink)) {
                mStoreItems.add(new StoreItem(mTitle, "http:" + mIcon, mStoreLink, mRating));
            }
        }
        return mStoreItems;
    }

    @Nullable
    private String getResponse(@NonNull String pUrl) {

        try {
            URL mUrlConnection = new URL(pUrl);

            HttpURLConnection mConnection = (HttpURLConnection) mUrlConnection.openConnection();
            try {
                BufferedInputStream mInputStream = new BufferedInputStream(mConnection.getInputStream());

                String mContent = CharStreams.toString(new InputStreamReader(mInputStream, Charsets.UTF_8));
                Closeables.closeQuietly(mInputStream);

                return mContent;
            } finally {
                mConnection.disconnect();
            }
        } catch (IOException pE) {
            pE.printStackTrace();
            return null;
        }
    }
}
