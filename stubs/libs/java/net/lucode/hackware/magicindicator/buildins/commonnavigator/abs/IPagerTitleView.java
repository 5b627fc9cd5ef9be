// Stand-in for MagicIndicator (net.lucode.hackware, not served by a registry): a tab title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    /** how much this title's page is shown: 1 selected, 0 not, between while paging */
    void onSelectedFraction(float fraction);

    /** width of what the title shows, for an indicator as wide as the content */
    int getContentWidth();
}
