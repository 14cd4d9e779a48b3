/*
 * Renders a mixed list of PingGuMultiItem rows (star-rating questions, two-field text answers and
 * section headers) and passes user input out through two callbacks instead of writing it back into
 * the items. Callers must set both listeners before rows bind or change, since convert and the
 * watchers call them with no null check. A rating reaches RatingListener with the item's code,
 * title and current row position. A text edit reaches TextChangeListener keyed only by the edited
 * view's id.
 */
package app.assessment.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.assessment.model.PingGuMultiItem;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.example.xlhratingbar_lib.XLHRatingBar;
import com.valnevan.mac.jzpx.R;

import java.util.List;

/**
 * 类说明:教学评估-多类型教学
 */
public class PingGuMultiAdapter extends BaseMultiItemQuickAdapter<PingGuMultiItem, BaseViewHolder> {

    public PingGuMultiAdapter(List data) {
        super(data);
        // Item types 1, 2 and 3 are the same numbers switched on in convert and stored in
        // PingGuMultiItem; a new type needs all three places changed.
        addItemType(1, R.layout.item_pinggu_star);
        addItemType(2, R.layout.item_pinggu_text);
        addItemType(3, R.layout.item_pinggu_header);
    }

    @Override
    public void convert(final BaseViewHolder helper, final PingGuMultiItem item) {
        // This runs for every row whatever its type, so a click on a commit view inside any row
        // reaches the base adapter's item-child click handling.
        helper.addOnClickListener(R.id.commit);
        switch (helper.getItemViewType()) {
            case 1:
                XLHRatingBar star = helper.getView(R.id.star);
                star.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
                    @Override
                    public void onChange(int ratingCount) {
                        ratingListener.onRatingChanged(String.valueOf(ratingCount), item.getCode(),item.getTitle(),String.valueOf(helper.getLayoutPosition()));
                    }
                });

                // The item's rating must be an integer string. The adapter never calls setRating,
                // so a changed star count lasts only if the listener stores it.
                star.setCountSelected(Integer.parseInt(item.getRating()));
                helper.setText(R.id.smalltitle, item.getTitle());
                break;

            case 2:
                final EditText edit = helper.getView(R.id.shouhuo);
                // The listener is added before setText, so filling in the bound answer is itself
                // reported through textListener. A recycled row first drops the listener of its
                // earlier bind, kept in the view's tag.
                edit.removeTextChangedListener((TextWatcher) edit.getTag());
                edit.setTag(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Sends the whole current text with the view id. Every type-2 row uses the
                        // same R.id.shouhuo id, so the id tells which field changed but not which
                        // row.
                        textListener.onTextEdited(edit.getId(),edit.getText().toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                edit.addTextChangedListener((TextWatcher) edit.getTag());
                edit.setText(item.getAnswer());
                final EditText yijian = helper.getView(R.id.yijian);
                yijian.removeTextChangedListener((TextWatcher) yijian.getTag());
                yijian.setTag(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Keyed by R.id.yijian, so a receiver tells a remark edit from an answer
                        // edit by the view id alone.
                        textListener.onTextEdited(yijian.getId(),yijian.getText().toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                yijian.addTextChangedListener((TextWatcher) yijian.getTag());
                yijian.setText(item.getRemark());
                break;

            case 3:
                helper.setText(R.id.bigtitle, item.getTitle());
                break;
        }
    }

    private TextChangeListener textListener;
    private RatingListener ratingListener;

    /**
     * Both the rating count and the row position arrive as strings, so receivers must parse them
     * back if they need numbers.
     */
    public interface RatingListener{
        void onRatingChanged(String rating, String code, String title, String position);
    }

    public interface TextChangeListener{
        void onTextEdited(int viewid, String text);
    }

    public void setTextListener(TextChangeListener listener){
        this.textListener = listener;
    }

    public void setRatingListener(RatingListener listener){
        this.ratingListener = listener;
    }
}
