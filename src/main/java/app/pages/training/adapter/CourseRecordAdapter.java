/*
 * Binds a TrainingCourse to one item_px row: the fixed button text, the title, description and
 * type, and two optional credit groups. The required group (bixiu views) and the elective group
 * (xuanxiu views) are each shown only when their state flag equals 1.
 */
package app.pages.training.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.valnevan.mac.jzpx.R;

import java.util.ArrayList;

import app.training.model.TrainingCourse;

public class CourseRecordAdapter extends BaseQuickAdapter<TrainingCourse, BaseViewHolder> {
    public CourseRecordAdapter(ArrayList<TrainingCourse> list) {
        super(R.layout.item_px, list);
    }
    @Override
    public void convert(BaseViewHolder helper, TrainingCourse item) {
        // The button text is always set to 详细记录 and the student-list button is always hidden.
        helper.setText(R.id.okbtn,"详细记录");
        helper.setText(R.id.title, item.getClsName());
        helper.setText(R.id.miaoshu, item.getClsCmnt());
        helper.setText(R.id.pxlx, item.getTypeName());
        helper.getView(R.id.stuListbtn).setVisibility(View.GONE);
        // Both branches set all three views, so a recycled row never keeps the visibility of the
        // item it showed before.
        if (item.getStateBx() == 1) {
            helper.getView(R.id.bixiu0).setVisibility(View.VISIBLE);
            helper.getView(R.id.bixiu1).setVisibility(View.VISIBLE);
            helper.getView(R.id.bixiu).setVisibility(View.VISIBLE);
            // Shows earned over total, so a bxCredit of "2" and a clsCredit of "4" read "2/4".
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
            // Same form for elective credits, xxCredit over creditXx.
            helper.setText(R.id.xuanxiu, item.getXxCredit() + "/" + item.getCreditXx());
        } else {
            helper.getView(R.id.xuanxiu0).setVisibility(View.GONE);
            helper.getView(R.id.xuanxiu1).setVisibility(View.GONE);
            helper.getView(R.id.xuanxiu).setVisibility(View.GONE);
        }
    }
}
