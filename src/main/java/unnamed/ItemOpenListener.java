/*
 * Click handler for a news item: it records the item as seen and opens its URL in WebBrower. The
 * seen list is a comma-separated string kept through AppHelper. The first click on an item appends
 * its id and hides the "new" icon that the container tags with that same id.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import valmefen.babystory.activity.TabSetting;
import valmefen.babystory.activity.WebBrower;

public class ItemOpenListener implements View.OnClickListener{

    private final String itemId;
    private final LinearLayout container;
    private final String url;
    final TabSetting tabSetting;

    public ItemOpenListener(TabSetting tabSetting, String key, LinearLayout mData, String value) {
        this.tabSetting = tabSetting;
        this.itemId = key;
        this.container = mData;
        this.url = value;
    }

    @Override
    public void onClick(View view) {
        // Putting commas on both sides makes the match exact. With stored "3,12,", the test string
        // ",3,12," contains ",12," but not ",1,", so id 1 is not mistaken for seen.
        if (("," + AppHelper.getShowNewsIco(this.tabSetting)).indexOf("," + this.itemId + ",") < 0) {
            AppHelper.setShowNewsIco(this.tabSetting, AppHelper.getShowNewsIco(this.tabSetting) + this.itemId + ",");
            ImageView imgViewNewFlash = (ImageView) this.container.findViewWithTag(this.itemId);
            imgViewNewFlash.setVisibility(View.GONE);
        }
        Intent intent = new Intent(this.tabSetting, WebBrower.class);
        intent.putExtra("url", this.url);
        this.tabSetting.startActivity(intent);
    }
}
