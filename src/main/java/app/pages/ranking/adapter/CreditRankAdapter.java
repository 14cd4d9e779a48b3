package app.pages.ranking.adapter;

import c.b.a.c.a.b_2;
import c.b.a.c.a.c_2;

import com.valnevan.mac.jzpx.R;

import java.util.ArrayList;

import app.pages.ranking.model.CreditRankItem;

public class CreditRankAdapter extends b_2<CreditRankItem, c_2> {
    public CreditRankAdapter(ArrayList<CreditRankItem> list) {
        super(R.layout.item_xuefen, list);
    }
    @Override
    public void ʾʾ(c_2 baseViewHolder, CreditRankItem item) {
        baseViewHolder.ᵎᵎ(R.id.name,item.getName());
        // The credit always gets the 分 suffix. A missing credit arrives as "" from optString,
        // giving just "分".
        baseViewHolder.ᵎᵎ(R.id.xuefen,item.getCredit()+"分");

    }
}
