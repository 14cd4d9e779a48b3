package app.assessment.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.assessment.model.PingGuMultiItem;

import c.b.a.c.a.a_2;
import c.b.a.c.a.c_2;

import com.example.xlhratingbar_lib.XLHRatingBar;
import com.valnevan.mac.jzpx.R;

import java.util.List;

/**
 * 类说明:教学评估-多类型教学
 */
public class PingGuMultiAdapter extends a_2<PingGuMultiItem, c_2> {

    public PingGuMultiAdapter(List data) {
        super(data);
        // Item types 1, 2 and 3 are the same numbers switched on in ʾʾ and stored in
        // PingGuMultiItem; a new type needs all three places changed.
        ʻᴵ(1, R.layout.item_pinggu_star);
        ʻᴵ(2, R.layout.item_pinggu_text);
        ʻᴵ(3, R.layout.item_pinggu_header);
    }

    @Override
    public void ʾʾ(final c_2 helper, final PingGuMultiItem item) {
        helper.ˎˎ(R.id.commit);
        switch (helper.ˏ()) {
            case 1:
                XLHRatingBar star = helper.ᵔᵔ(R.id.star);
                star.setOnRatingChangeListener(new XLHRatingBar.b_2() {
                    @Override
                    public void ʻ(int ratingCount) {
                        // Reports the rating as a string together with the item's code and title;
                        // ratingListener must be set before any star changes.
                        ratingListener.onRatingChanged(String.valueOf(ratingCount), item.getCode(),item.getTitle(),String.valueOf(helper.ˋ()));
                    }
                });

                // The rating string must hold an integer, because parseInt throws otherwise.
                star.setCountSelected(Integer.parseInt(item.getRating()));
                helper.ᵎᵎ(R.id.smalltitle, item.getTitle());
                break;

            case 2:
                final EditText edit = helper.ᵔᵔ(R.id.shouhuo);
                // The listener is added before setText, so filling in the bound answer is itself
                // reported through textListener.
                edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only the view id tells the two fields apart; no item code or position is
                        // passed.
                        textListener.onTextEdited(edit.getId(),edit.getText().toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                edit.setText(item.getAnswer());
                final EditText yijian = helper.ᵔᵔ(R.id.yijian);
                yijian.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        textListener.onTextEdited(yijian.getId(),yijian.getText().toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // As above, setting the remark also reports it through textListener.
                yijian.setText(item.getRemark());
                break;

            case 3:
                helper.ᵎᵎ(R.id.bigtitle, item.getTitle());
                break;
        }
    }

    private TextChangeListener textListener;
    private RatingListener ratingListener;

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
