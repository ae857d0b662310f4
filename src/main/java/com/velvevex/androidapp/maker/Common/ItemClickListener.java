/*
 * Callback for a tap on a list item, giving its view and position.
 */
package com.velvevex.androidapp.maker.Common;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int position);
}
