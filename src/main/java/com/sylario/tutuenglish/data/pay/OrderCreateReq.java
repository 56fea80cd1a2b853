/*
 * Holds the fields of an order-creation request as a mutable bean: a caller builds it with a pay
 * type, fills the rest through setters, and the Gson annotation on bookId shows the object is
 * turned into JSON. Each getter returns its field unchanged and each setter overwrites it with no
 * checks. The channel key can be read or written through two pairs of accessors that share one
 * field.
 */
package com.sylario.tutuenglish.data.pay;

import com.sylario.tutuenglish.data.course.Course;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderCreateReq {
    private String beginAt;
    private String channelKey;
    private String endAt;
    /**
     * Primitive, so it reads 0 when never set, unlike the boxed ids and pay type, which stay null
     * until set; priceOff below behaves the same way.
     */
    private int finalPrice;
    private Long itemId;
    /**
     * The list is stored by reference: later changes to the caller's list show up here, and the
     * getter hands out that same list.
     */
    private List<Course> orderDTOs;
    private int priceOff;
    private Integer payType;
    /**
     * Gson reads and writes this field under the JSON key textbookId, not bookId, so renaming the
     * field keeps the JSON name but changing the annotation does not.
     */
    @SerializedName("textbookId")
    private Long bookId;
    private Long activityId;
    private Integer buyPagePkgId;
    private Integer buyPagePkgContId;
    private Integer buyPageId;


    /**
     * The only constructor, so payType is the one value set at creation; null is accepted and
     * simply leaves it unset.
     */
    public OrderCreateReq(Integer payType) {
        this.payType = payType;
    }

    public Long getActivityId() {
        return this.activityId;
    }

    public String getBeginAt() {
        return this.beginAt;
    }

    public Long getBookId() {
        return this.bookId;
    }

    public Integer getBuyPageId() {
        return this.buyPageId;
    }

    public Integer getBuyPagePkgContId() {
        return this.buyPagePkgContId;
    }

    public Integer getBuyPagePkgId() {
        return this.buyPagePkgId;
    }

    /**
     * Alias of getChannelKey: both return the same channelKey field.
     */
    public String getChannel() {
        return this.channelKey;
    }

    public String getChannelKey() {
        return this.channelKey;
    }

    public String getEndAt() {
        return this.endAt;
    }

    public int getFinalPrice() {
        return this.finalPrice;
    }

    public Long getItemId() {
        return this.itemId;
    }

    public List<Course> getOrderDTOs() {
        return this.orderDTOs;
    }

    public Integer getPayType() {
        return this.payType;
    }

    public int getPriceOff() {
        return this.priceOff;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public void setBeginAt(String beginAt) {
        this.beginAt = beginAt;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public void setBuyPageId(Integer buyPageId) {
        this.buyPageId = buyPageId;
    }

    public void setBuyPagePkgContId(Integer buyPagePkgContId) {
        this.buyPagePkgContId = buyPagePkgContId;
    }

    public void setBuyPagePkgId(Integer buyPagePkgId) {
        this.buyPagePkgId = buyPagePkgId;
    }

    /**
     * Writes the same channelKey field as setChannelKey, so whichever of the two runs last wins.
     */
    public void setChannel(String channelKey) {
        this.channelKey = channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public void setFinalPrice(int finalPrice) {
        this.finalPrice = finalPrice;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public void setOrderDTOs(List<Course> orderDTOs) {
        this.orderDTOs = orderDTOs;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public void setPriceOff(int priceOff) {
        this.priceOff = priceOff;
    }
}
