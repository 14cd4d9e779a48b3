/*
 * Binds each PingGuEntry into an item_pinggu row, showing its title and showing the yesorno view
 * only when the entry's score is nonzero.
 */
package app.assessment.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.assessment.model.PingGuEntry;

import com.valnevan.mac.jzpx.R;

import java.util.ArrayList;

public class PingGuAdapter extends BaseQuickAdapter<PingGuEntry, BaseViewHolder> {

    public PingGuAdapter(ArrayList<PingGuEntry> data) {
        super(R.layout.item_pinggu, data);
    }

    @Override
    public void convert(BaseViewHolder helper, PingGuEntry item) {
        helper.setText(R.id.titlelab, item.getTitle());
        // The empty check runs first, so parseInt never sees ""; any other score must be an
        // integer string, and "0" hides the view just as "" does.
        if(item.getScore().equals("")||Integer.parseInt(item.getScore())==0){
            helper.getView(R.id.yesorno).setVisibility(View.GONE);
        }else{
            helper.getView(R.id.yesorno).setVisibility(View.VISIBLE);
        }
    }
}
