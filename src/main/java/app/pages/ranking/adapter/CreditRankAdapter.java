/*
 * Binds each CreditRankItem to one row of the item_xuefen layout, filling the name view and the
 * credit view.
 */
package app.pages.ranking.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.valnevan.mac.jzpx.R;

import java.util.ArrayList;

import app.pages.ranking.model.CreditRankItem;

public class CreditRankAdapter extends BaseQuickAdapter<CreditRankItem, BaseViewHolder> {
    public CreditRankAdapter(ArrayList<CreditRankItem> list) {
        super(R.layout.item_xuefen, list);
    }
    @Override
    public void convert(BaseViewHolder baseViewHolder, CreditRankItem item) {
        baseViewHolder.setText(R.id.name,item.getName());
        // The credit is shown with the 分 suffix added, so a credit of "12" reads "12分"; a null
        // credit is shown as "null分" by string concatenation.
        baseViewHolder.setText(R.id.xuefen,item.getCredit()+"分");

    }
}
