/*
 * Shows one store list entry as either a native ad card or an app card with an image, a name and a
 * star rating. Child views are injected after inflation. bind then picks a card from the item's ad
 * flag and hides the other one, so a recycled view can switch between the two kinds.
 */
package sounds.robin.com.soundsfw3.views;

import android.content.Context;
import androidx.cardview.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lorberex.android.core.bindable.IBindableListItemView;
import com.lorberex.android.core.ui.views.text.LorbeRexTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import sounds.robin.com.soundsfw3.R;
import sounds.robin.com.soundsfw3.store.StoreItem;

public class StoreItemView extends FrameLayout implements IBindableListItemView<StoreItem> {


    @InjectView(R.id.native_ad)
    NativeExpressAdView nativeAd;
    @InjectView(R.id.card_ad)
    CardView cardAd;

    @InjectView(R.id.img_app)
    ImageView mImgApp;
    @InjectView(R.id.txt_name)
    LorbeRexTextView mTxtName;
    /**
     * Five star views, one shown per rating point.
     */
    @InjectViews({R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5})
    List<View> stars;
    @InjectView(R.id.card_storeitem)
    CardView cardStoreitem;

    public StoreItemView(Context context) {
        super(context);
    }

    public StoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.inject(this);
    }

    @Override
    public void bind(@NotNull StoreItem model, int position) {

        // Ad items skip the image, name and stars, which keep whatever an earlier bind set in the
        // now hidden card.
        if (model.isAd()) {

            loadAd();
        } else {

            hideAd();

            // fit() scales the image to the ImageView's measured size, so Picasso waits until that
            // size is known.
            Picasso.with(getContext()).load(model.getImageUrl()).fit().into(mImgApp);
            mTxtName.setText(model.getTitle());


            // Shows the first stars up to the rating and hides the rest. For example, a rating of
            // 3 shows stars 0 to 2 and hides stars 3 and 4.
            for (int i = 0; i < stars.size(); i++) {

                stars.get(i).setVisibility(i < model.getRating()
                        ? View.VISIBLE
                        : View.GONE);


            }

        }

    }

    private void loadAd() {
        cardStoreitem.setVisibility(GONE);
        cardAd.setVisibility(VISIBLE);

        // Each bind of an ad item starts a new request, and the two listed devices are served test
        // ads.
        nativeAd.loadAd(new AdRequest.Builder()
                .addTestDevice("C8AC205A4F62D7AC03347501BF1EE772")
                .addTestDevice("6D82ED018BE2678DA99F974ECAC2D8BE")
                .build());
    }

    private void hideAd() {
        cardStoreitem.setVisibility(VISIBLE);
        cardAd.setVisibility(GONE);
    }
}
