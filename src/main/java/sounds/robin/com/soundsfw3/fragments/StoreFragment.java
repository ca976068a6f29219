/*
 * Shows store items as a two-column grid. The view model's item stream is collected into a local
 * list, which is then sorted by rating and given ad rows, and tapping an item opens its store
 * page. onCreateView injects the views, then calls loadData, which builds the adapter, layout and
 * empty list and starts refreshData, and then loadListeners, which attaches the click handler.
 * refreshData does its network work on the io scheduler and runs every callback on the main
 * thread; the error Snackbar can run it again. Screen views, item counts and clicks are reported
 * through SoundAnalytics.
 */
package sounds.robin.com.soundsfw3.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorberex.android.core.bindable.BindableItemClickListener;
import com.lorberex.android.core.bindable.BindableReyclerViewAdapter;
import com.lorberex.android.core.collections.ArrayQueryable;
import com.lorberex.android.core.collections.IQueryable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import sounds.robin.com.soundsfw3.R;
import sounds.robin.com.soundsfw3.store.StoreItem;
import sounds.robin.com.soundsfw3.store.StoreViewModel;
import sounds.robin.com.soundsfw3.utils.ItemOffsetDecoration;
import sounds.robin.com.soundsfw3.utils.SoundAnalytics;

public class StoreFragment extends DashboardFragment {

    @InjectView(R.id.grd_items)
    RecyclerView mGrdItems;

    private BindableReyclerViewAdapter<StoreItem> mAdapter;
    /**
     * Backing list shared with the adapter. onNext appends each batch to it, and onCompleted sorts
     * it and inserts ad rows in place, so adapter positions index straight into it.
     */
    private ArrayQueryable<StoreItem> mItems;

    /**
     * A process-wide singleton, so items cached on an earlier visit are returned without scraping
     * again.
     */
    protected StoreViewModel mStoreViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStoreViewModel = StoreViewModel.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {

        View mRoot = pInflater.inflate(R.layout.store_fragment, pContainer, false);
        ButterKnife.inject(this, mRoot);

        // loadData must run first because it creates mAdapter, which loadListeners dereferences.
        loadData();
        loadListeners();

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent on every resume, not only on first creation, so returning to the screen counts as
        // another view.
        SoundAnalytics.getInstance(getContext()).sendView("store");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @InjectView(R.id.prg_loading)
    ProgressBar mPrgLoading;
    private void loadData() {

        // Create adapter and set the layoutManager
        mAdapter = new BindableReyclerViewAdapter<StoreItem>(getContext(), R.layout.store_itemview);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        // The lookup asks the adapter for the item at each position, so items reporting isAd span
        // both columns and regular items fill one.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAdapter.getItem(position).isAd()) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        mGrdItems.setLayoutManager(mLayoutManager);
        mGrdItems.addItemDecoration(new ItemOffsetDecoration((int) getContext().getResources().getDimension(R.dimen.grid_divider), 2));
        mGrdItems.setAdapter(mAdapter);

        // The spinner stays visible until onCompleted hides it; onError leaves it showing.
        mPrgLoading.setVisibility(ProgressBar.VISIBLE);
        // The list starts empty and is handed to the adapter before the request starts, so onNext
        // appends into the same collection the adapter reads.
        mItems = new ArrayQueryable<>(new ArrayList<StoreItem>(0));
        mAdapter.setCollection(mItems);

        refreshData();
    }

    private void refreshData() {
        mStoreViewModel.getStoreItems()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IQueryable<StoreItem>>() {
                    @Override
                    public void onCompleted() {
                        // Runs once all batches have arrived: nulls go first, then items by
                        // descending rating. For example, ratings 3, 5, 4 become 5, 4, 3, because
                        // rhs minus lhs is positive when rhs rates higher.
                        Collections.sort(mItems.getmArrayListItems(), new Comparator<StoreItem>() {
                            @Override
                            public int compare(StoreItem lhs, StoreItem rhs) {

                                if (lhs == null && rhs == null) {
                                    return 0;
                                } else if (lhs == null) {
                                    return -1;
                                } else if (rhs == null) {
                                    return 1;
                                }

                                return rhs.getRating() - lhs.getRating();
                            }
                        });

                        // The size is re-read on each pass, so rows inserted earlier push later
                        // items along and the loop still reaches the new end. With 15 items, ads
                        // go in at 7 and 14, giving 17 rows; index 0 never gets an ad.
                        for (int i = 0; i < mItems.getmArrayListItems().size(); i++) {
                            if (i <= 0) continue;
                            if (i % window_length == 0) {
                                // An item without a store URL is shown as an ad row.
                                mItems.getmArrayListItems().add(i, new StoreItem(null, null, null, 0));
                            }
                        }
                        // One full refresh after sorting and inserting, because both change item
                        // positions.
                        mAdapter.notifyDataSetChanged();

                        if (mPrgLoading != null) {
                            mPrgLoading.setVisibility(ProgressBar.GONE);
                        }
                        // The reported count includes the inserted ad rows.
                        SoundAnalytics.getInstance(getContext()).sendEvent("store", "items", String.valueOf(mAdapter.getItemCount()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in onCompleted, the view may already be torn down; then there is
                        // nothing to show the error on.
                        if (mGrdItems == null) {
                            return;
                        }
                        Snackbar.make(mGrdItems, R.string.error_unknown, Snackbar.LENGTH_SHORT).setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Subscribes again from scratch; mItems is not cleared, so batches
                                // appended before the error stay and new ones are added after
                                // them.
                                refreshData();
                            }
                        }).show();
                    }

                    @Override
                    public void onNext(IQueryable<StoreItem> pStoreItems) {

                        // Each batch is appended and shown at once, unsorted until onCompleted.
                        mItems.add(pStoreItems);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Ad row spacing: a row is inserted at each list index above zero that is divisible by this
     * value.
     */
    private static final int window_length = 7;

    private void loadListeners() {

        mAdapter.setBindableItemClickListener(new BindableItemClickListener() {
            @Override
            public void onItemClicked(@NonNull View pV, int pPosition) {
                // The position indexes the list after ad insertion, so this can return an ad row;
                // openStoreForApp recognises it by its null store URL.
                StoreItem mSelectedItem = mAdapter.getItem(pPosition);
                if (mSelectedItem != null) {
                    openStoreForApp(mSelectedItem);
                }
            }
        });
    }

    private void openStoreForApp(@NonNull StoreItem pStoreItem) {

        // Ad rows are built with a null URL, so tapping one only logs an ad click and opens
        // nothing.
        if (pStoreItem.getStoreUrl() == null) {
            SoundAnalytics.getInstance(getContext()).sendEvent("store", "ad", "clicked");
        } else {
            SoundAnalytics.getInstance(getContext()).sendEvent("store", "open", pStoreItem.getStoreUrl());

            if (getContext() != null) {
                // Strips the path prefix to leave the package id, e.g.
                // /store/apps/details?id=com.example.app gives com.example.app.
                final String mPkgId = pStoreItem.getStoreUrl().replace("/store/apps/details?id=", "").trim();
                try {
                    // Tries the market: scheme first; if no app handles it,
                    // ActivityNotFoundException sends the user to the same listing on the web.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPkgId)));
                } catch (ActivityNotFoundException anfe) {
                    // No market app installed, fall back to the browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mPkgId)));
                }
            }
        }
    }

    private void onDataLoaded() {

        mPrgLoading.setVisibility(ProgressBar.GONE);
    }
}
