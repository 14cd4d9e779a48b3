package app.survey.adapter;

import android.view.View;

import c.b.a.c.a.b_2;
import c.b.a.c.a.c_2;

import app.model.quad.Quadruple;

import com.valnevan.mac.jzpx.R;

import java.util.ArrayList;

public class PingguAdapter extends b_2<Quadruple, c_2> {

    public PingguAdapter(ArrayList<Quadruple> data) {
        super(R.layout.item_pinggu,data);
    }

    @Override
    public void ʾʾ(final c_2 helper, Quadruple item) {
        helper.ᵎᵎ(R.id.titlelab,item.getFirst());
        helper.ᵎᵎ(R.id.okBtn,"进入调查");
        // An empty fourth value or zero hides the yesorno view. Any other value must parse as an
        // integer, or parseInt throws.
        if (item.getFourth().equals("") || Integer.parseInt(item.getFourth()) == 0){
            helper.ᵔᵔ(R.id.yesorno).setVisibility(View.GONE);
        }else{
            helper.ᵔᵔ(R.id.yesorno).setVisibility(View.VISIBLE);
        }
    }
}
