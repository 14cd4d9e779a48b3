/*
 * Binds each StringQuad to one row of the item_dt layout. The second, third and fourth strings
 * fill the title, time and status labels, and the status text also sets the status label's colour.
 */
package app.ui.dongtai.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.notice.model.StringQuad;

import com.valnevan.mac.jzpx.R;

import java.util.ArrayList;

public class DongtaiAdapter extends BaseQuickAdapter<StringQuad, BaseViewHolder> {
    public DongtaiAdapter(ArrayList<StringQuad> data) {
        super(R.layout.item_dt, data);
    }

    @Override
    public void convert(BaseViewHolder helper, StringQuad item) {
        helper.setText(R.id.titlelab, item.getSecond());
        helper.setText(R.id.timelab, item.getThird());
        helper.setText(R.id.statusLab, item.getFourth());

        // The status must match "已读" exactly to get the green colour. Any other text, including an
        // empty string, is shown in red.
        TextView lab = helper.getView(R.id.statusLab);
        // Read entries are shown in green, unread ones in red
        if (item.getFourth().equals("已读")) {
            lab.setTextColor(Color.parseColor("#30972F"));
        } else {
            lab.setTextColor(Color.parseColor("#B22222"));
        }
    }
}
