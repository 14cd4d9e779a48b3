/*
 * Stand-in for the AlertView library (com.bigkoo.alertview), which no registry serves: told which
 * button of an AlertView was pressed, 0..n-1 for the others and AlertView.CANCELPOSITION for
 * cancel.
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {

    void onItemClick(Object o, int position);
}
