// Stand-in for the vendor display library's touch listener (com.ui.displayview).
package com.ui.displayview;

public interface IOnDisplayManagerViewListener {
    void onTouchStart();
}
