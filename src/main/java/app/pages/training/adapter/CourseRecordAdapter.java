package app.pages.training.adapter;

import android.view.View;

import c.b.a.c.a.b_2;
import c.b.a.c.a.c_2;

import com.valnevan.mac.jzpx.R;

import java.util.ArrayList;

import app.pages.training.model.TrainingCourse;

public class CourseRecordAdapter extends b_2<TrainingCourse, c_2> {
    public CourseRecordAdapter(ArrayList<TrainingCourse> list) {
        super(R.layout.item_px, list);
    }
    @Override
    public void ʾʾ(c_2 helper, TrainingCourse item) {
        helper.ᵎᵎ(R.id.okbtn,"详细记录");
        helper.ᵎᵎ(R.id.title, item.getClsName());
        helper.ᵎᵎ(R.id.miaoshu, item.getClsCmnt());
        helper.ᵎᵎ(R.id.pxlx, item.getTypeName());
        // This button is always hidden in this list.
        helper.ᵔᵔ(R.id.stuListbtn).setVisibility(View.GONE);
        // Rows are reused, so both branches set visibility explicitly. The three bixiu views show
        // only when state_bx is 1. A missing field gives 0 and hides them. Text is
        // bx_credit/clscredit, e.g. "3/5".
        if (item.getStateBx() == 1) {
            helper.ᵔᵔ(R.id.bixiu0).setVisibility(View.VISIBLE);
            helper.ᵔᵔ(R.id.bixiu1).setVisibility(View.VISIBLE);
            helper.ᵔᵔ(R.id.bixiu).setVisibility(View.VISIBLE);
            helper.ᵎᵎ(R.id.bixiu, item.getBxCredit() + "/" + item.getClsCredit());

        } else {
            helper.ᵔᵔ(R.id.bixiu0).setVisibility(View.GONE);
            helper.ᵔᵔ(R.id.bixiu1).setVisibility(View.GONE);
            helper.ᵔᵔ(R.id.bixiu).setVisibility(View.GONE);
        }
        // Same rule for the xuanxiu views, driven by state_xx. Text is xx_credit/Credit_xx.
        if (item.getStateXx() == 1) {
            helper.ᵔᵔ(R.id.xuanxiu0).setVisibility(View.VISIBLE);
            helper.ᵔᵔ(R.id.xuanxiu1).setVisibility(View.VISIBLE);
            helper.ᵔᵔ(R.id.xuanxiu).setVisibility(View.VISIBLE);
            helper.ᵎᵎ(R.id.xuanxiu, item.getXxCredit() + "/" + item.getCreditXx());
        } else {
            helper.ᵔᵔ(R.id.xuanxiu0).setVisibility(View.GONE);
            helper.ᵔᵔ(R.id.xuanxiu1).setVisibility(View.GONE);
            helper.ᵔᵔ(R.id.xuanxiu).setVisibility(View.GONE);
        }
    }
}
