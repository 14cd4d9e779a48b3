/*
 * Fills each row of the item_dt layout from one InfoTriple, showing its second value in the title
 * label and its third in the time label.
 */
package app.notice.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.model.InfoTriple;

import com.valnevan.mac.jzpx.R;

import java.util.ArrayList;

public class NoticeAdapter extends BaseQuickAdapter<InfoTriple, BaseViewHolder> {

    public NoticeAdapter(ArrayList<InfoTriple> notices) {
        super(R.layout.item_dt, notices);
    }

    @Override
    public void convert(BaseViewHolder helper, InfoTriple stringTriple) {
        // The first value, the message id, is not shown in the row.
        helper.setText(R.id.titlelab, stringTriple.getSecond());
        helper.setText(R.id.timelab, stringTriple.getThird());
    }
}
