/*
 * Binds each Quadruple row to the item_pinggu layout. The title comes from first, the button
 * always reads the same fixed label, and fourth decides whether the yesorno view shows.
 */
package app.survey.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.model.quad.Quadruple;

import com.valnevan.mac.jzpx.R;

import java.util.ArrayList;

public class PingguAdapter extends BaseQuickAdapter<Quadruple, BaseViewHolder> {

    public PingguAdapter(ArrayList<Quadruple> data) {
        super(R.layout.item_pinggu,data);
    }

    @Override
    public void convert(final BaseViewHolder helper, Quadruple item) {
        helper.setText(R.id.titlelab,item.getFirst());
        helper.setText(R.id.okBtn,"进入调查");
        // The marker is hidden for an empty or zero fourth value. For example, "0" hides it, while
        // "1" or "3" shows it.
        if (item.getFourth().equals("") || Integer.parseInt(item.getFourth()) == 0){
            helper.getView(R.id.yesorno).setVisibility(View.GONE);
        }else{
            helper.getView(R.id.yesorno).setVisibility(View.VISIBLE);
        }
    }
}
