/*
 * Binds each training course to one row of the item_px layout for a RecyclerView. convert fills
 * the title, description and type text, then shows or hides the two credit groups and the
 * student-list button according to the course's integer flags. The clicks it registers on
 * stuListbtn and okbtn reach the item-child listener that the owner sets on the adapter.
 */
package app.training.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.valnevan.mac.jzpx.R;

import app.training.model.TrainingCourse;

import java.util.ArrayList;

public class TrainingCourseAdapter extends BaseQuickAdapter<TrainingCourse, BaseViewHolder> {
    public TrainingCourseAdapter(ArrayList<TrainingCourse> courses) {
        super(R.layout.item_px, courses);
    }

    @Override
    public void convert(BaseViewHolder helper, TrainingCourse item) {
        helper.setText(R.id.title, item.getClsName());
        helper.setText(R.id.miaoshu, item.getClsCmnt());
        helper.setText(R.id.pxlx, item.getTypeName());
        // A flag of exactly 1 shows the group; 0 (what a missing JSON field parses to) or any
        // other value hides it. Both branches set visibility because recycled rows would otherwise
        // keep the previous course's state. For example, bxCredit "4" and clsCredit "10" display
        // as "4/10".
        if (item.getStateBx() == 1) {
            helper.getView(R.id.bixiu0).setVisibility(View.VISIBLE);
            helper.getView(R.id.bixiu1).setVisibility(View.VISIBLE);
            helper.getView(R.id.bixiu).setVisibility(View.VISIBLE);
            helper.setText(R.id.bixiu, item.getBxCredit() + "/" + item.getClsCredit());
        } else {
            helper.getView(R.id.bixiu0).setVisibility(View.GONE);
            helper.getView(R.id.bixiu1).setVisibility(View.GONE);
            helper.getView(R.id.bixiu).setVisibility(View.GONE);
        }

        if (item.getStateXx() == 1) {
            helper.getView(R.id.xuanxiu0).setVisibility(View.VISIBLE);
            helper.getView(R.id.xuanxiu1).setVisibility(View.VISIBLE);
            helper.getView(R.id.xuanxiu).setVisibility(View.VISIBLE);
            helper.setText(R.id.xuanxiu, item.getXxCredit() + "/" + item.getCreditXx());
        } else {
            helper.getView(R.id.xuanxiu0).setVisibility(View.GONE);
            helper.getView(R.id.xuanxiu1).setVisibility(View.GONE);
            helper.getView(R.id.xuanxiu).setVisibility(View.GONE);
        }
        // The click is registered only when the button is shown, while okbtn below is registered
        // for every row.
        if (item.getStateStulist() == 1) {
            helper.getView(R.id.stuListbtn).setVisibility(View.VISIBLE);
            helper.addOnClickListener(R.id.stuListbtn);
        } else {
            helper.getView(R.id.stuListbtn).setVisibility(View.GONE);
        }

        helper.addOnClickListener(R.id.okbtn);
    }

}
