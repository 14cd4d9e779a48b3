package app.ui.dongtai.adapter;

import android.graphics.Color;
import android.widget.TextView;

import c.b.a.c.a.b_2;
import c.b.a.c.a.c_2;

import app.notice.model.StringQuad;

import com.valnevan.mac.jzpx.R;

import java.util.ArrayList;

/**
 * Binds StringQuad rows: second is the title, third the time and fourth the read status.
 */
public class DongtaiAdapter extends b_2<StringQuad, c_2> {
    public DongtaiAdapter(ArrayList<StringQuad> data) {
        super(R.layout.item_dt, data);
    }

    @Override
    public void ʾʾ(c_2 helper, StringQuad item) {
        helper.ᵎᵎ(R.id.titlelab, item.getSecond());
        helper.ᵎᵎ(R.id.timelab, item.getThird());
        helper.ᵎᵎ(R.id.statusLab, item.getFourth());

        TextView lab = (TextView) helper.ᵔᵔ(R.id.statusLab);
        // Read entries are shown in green, unread ones in red
        if (item.getFourth().equals("已读")) {
            lab.setTextColor(Color.parseColor("#30972F"));
        } else {
            lab.setTextColor(Color.parseColor("#B22222"));
        }
    }
}
