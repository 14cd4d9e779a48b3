package app.notice.adapter;

import c.b.a.c.a.b_2;
import c.b.a.c.a.c_2;

import app.model.InfoTriple;

import com.valnevan.mac.jzpx.R;

import java.util.ArrayList;

/**
 * Shows each entry's second and third values in item_dt. The first value is only used as msg_id
 * when an item is clicked.
 */
public class NoticeAdapter extends b_2<InfoTriple, c_2> {

    public NoticeAdapter(ArrayList<InfoTriple> notices) {
        super(R.layout.item_dt, notices);
    }

    @Override
    public void ʾʾ(c_2 helper, InfoTriple stringTriple) {
        helper.ᵎᵎ(R.id.titlelab, stringTriple.getSecond());
        helper.ᵎᵎ(R.id.timelab, stringTriple.getThird());
    }
}
