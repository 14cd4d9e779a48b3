package app.training.adapter;

import android.view.View;

import c.b.a.c.a.b_2;
import c.b.a.c.a.c_2;

import com.valnevan.mac.jzpx.R;

import app.training.model.TrainingCourse;

import java.util.ArrayList;

/**
 * Binds each TrainingCourse to an item_px row.
 */
public class TrainingCourseAdapter extends b_2<TrainingCourse, c_2> {
    public TrainingCourseAdapter(ArrayList<TrainingCourse> courses) {
        super(R.layout.item_px, courses);
    }

    @Override
    public void ʾʾ(c_2 helper, TrainingCourse item) {
        helper.ᵎᵎ(R.id.title, item.getClsName());
        helper.ᵎᵎ(R.id.miaoshu, item.getClsCmnt());
        helper.ᵎᵎ(R.id.pxlx, item.getTypeName());
        // Any value other than 1, including the 0 read for a missing field, hides all three views.
        // Both branches set visibility because RecyclerView reuses rows, so a hidden state must be
        // undone explicitly.
        if (item.getStateBx() == 1) {
            helper.ᵔᵔ(R.id.bixiu0).setVisibility(View.VISIBLE);
            helper.ᵔᵔ(R.id.bixiu1).setVisibility(View.VISIBLE);
            helper.ᵔᵔ(R.id.bixiu).setVisibility(View.VISIBLE);
            // Shown as a pair, e.g. bxCredit "2" and clsCredit "4" give "2/4".
            helper.ᵎᵎ(R.id.bixiu, item.getBxCredit() + "/" + item.getClsCredit());
        } else {
            helper.ᵔᵔ(R.id.bixiu0).setVisibility(View.GONE);
            helper.ᵔᵔ(R.id.bixiu1).setVisibility(View.GONE);
            helper.ᵔᵔ(R.id.bixiu).setVisibility(View.GONE);
        }

        if (item.getStateXx() == 1) {
            helper.ᵔᵔ(R.id.xuanxiu0).setVisibility(View.VISIBLE);
            helper.ᵔᵔ(R.id.xuanxiu1).setVisibility(View.VISIBLE);
            helper.ᵔᵔ(R.id.xuanxiu).setVisibility(View.VISIBLE);
            // Same format for the second pair: xxCredit first, then creditXx.
            helper.ᵎᵎ(R.id.xuanxiu, item.getXxCredit() + "/" + item.getCreditXx());
        } else {
            helper.ᵔᵔ(R.id.xuanxiu0).setVisibility(View.GONE);
            helper.ᵔᵔ(R.id.xuanxiu1).setVisibility(View.GONE);
            helper.ᵔᵔ(R.id.xuanxiu).setVisibility(View.GONE);
        }
        if (item.getStateStulist() == 1) {
            helper.ᵔᵔ(R.id.stuListbtn).setVisibility(View.VISIBLE);
            helper.ˎˎ(R.id.stuListbtn);
        } else {
            helper.ᵔᵔ(R.id.stuListbtn).setVisibility(View.GONE);
        }

        helper.ˎˎ(R.id.okbtn);
    }

}
