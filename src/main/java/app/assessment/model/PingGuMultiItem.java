/*
 * Carries the data for one row of PingGuMultiAdapter, where itemType picks the layout. Type 1 uses
 * title, code and rating; type 2 uses answer and remark; type 3 uses the title only. Only the
 * rating can change after construction.
 */
package app.assessment.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 类说明:教学评估-多类型对象
 */
public class PingGuMultiItem implements MultiItemEntity {

    private String title;
    private String code;
    private String answer;
    private String rating;
    private String remark;
    private int itemType;

    /**
     * The argument order puts rating before answer, unlike the field order; swapping them would
     * send answer text to parseInt in a star row.
     */
    public PingGuMultiItem(String title, String code, String rating, String answer, String remark, int itemType) {
        this.title = title;
        this.code=code;
        this.rating = rating;
        this.answer = answer;
        this.remark = remark;
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getRating() {
        return rating;
    }

    public String getAnswer() {
        return answer;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRating(String ratingCount) {
        this.rating = ratingCount;
    }
}
