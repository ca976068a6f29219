/*
 * Shows one navigation drawer entry. After inflation it looks up its title text and icon image in
 * the layout. Each bind call fills them from a DrawerListitem and tints both with one shared
 * color: the primary color when the item is selected, the inactive color otherwise.
 */
package sounds.robin.com.soundsfw3.drawer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorberex.android.core.bindable.IBindableListItemView;
import com.lorberex.android.core.ui.views.text.LorbeRexTextView;

import org.jetbrains.annotations.NotNull;

import sounds.robin.com.soundsfw3.R;

public class DrawerListitemView extends LinearLayout implements IBindableListItemView<DrawerListitem> {
    
    public DrawerListitemView(Context context) {
        super(context);
    }

    public DrawerListitemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerListitemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawerListitemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @InjectView(R.id.txt_title)         LorbeRexTextView         mTxtTitle;
    @InjectView(R.id.img_icon)          ImageView                   mImgIcon;
    
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up only once the layout's children exist, so a bind before this point
        // would find both fields null.
        ButterKnife.inject(this);
    }

    @Override
    public void bind(@NotNull DrawerListitem item, int position) {
        mTxtTitle.setText(item.getTitle());
        mImgIcon.setImageResource(item.getIconResourceId());
        // Example: a selected item gets R.color.primary on both the icon filter and the title
        // text, so the two always match; an unselected one gets color_inactive on both.
        int iconColor = getContext().getResources().getColor(item.isSelected()? R.color.primary :R.color.color_inactive);
        mImgIcon.setColorFilter(iconColor);
        mTxtTitle.setTextColor(iconColor);
    }
}
