package app.assessment.adapter;

import android.view.View;

import c.b.a.c.a.b_2;
import c.b.a.c.a.c_2;

import app.assessment.model.PingGuEntry;

import com.valnevan.mac.jzpx.R;

import java.util.ArrayList;

public class PingGuAdapter extends b_2<PingGuEntry, c_2> {

    public PingGuAdapter(ArrayList<PingGuEntry> data) {
        super(R.layout.item_pinggu, data);
    }

    @Override
    public void ʾʾ(c_2 helper, PingGuEntry item) {
        helper.ᵎᵎ(R.id.titlelab, item.getTitle());
        // The empty check comes first, so an empty score is hidden without reaching parseInt; a
        // score of "0" is hidden too.
        if(item.getScore().equals("")||Integer.parseInt(item.getScore())==0){
            helper.ᵔᵔ(R.id.yesorno).setVisibility(View.GONE);
        }else{
            helper.ᵔᵔ(R.id.yesorno).setVisibility(View.VISIBLE);
        }
    }
}
