// Stand-in for the share and sign-in SDK (com.umeng.socialize, not served by Maven Central): share board options.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public boolean titleVisible = true;

    public void setTitleVisibility(boolean visible) {
        titleVisible = visible;
    }

    /** The board is a plain list, which has no page indicator. */
    public void setIndicatorVisibility(boolean visible) {
    }
}
