// Stand-in for MagicIndicator (net.lucode.hackware, not served by a registry): what marks the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {

    /** the pager shows page position, moved positionOffset towards the next one; titles are the title views in order */
    void onPageScrolled(int position, float positionOffset, List<View> titles);
}
