/*
 * Serializable data holder for a course or textbook entry with its price, order and period fields,
 * filled by Gson from JSON. Several @SerializedName alternates let the same field read differently
 * named keys, such as textbookId for bookId or payTime for buyAt. Nested package orders are kept
 * as a list of Course, decoded by the same rules. Getters and setters only read and write fields,
 * with no checks or conversions.
 */
package com.sylario.tutuenglish.data.course;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Course implements Serializable {


    private String buyType;

    /**
     * A Long, so it stays null when the key is absent, unlike orgAmt, which starts at 0.
     */
    private Long amt;
    private String beginAt;
    /**
     * Filled from bookId or textbookId; when both keys are present, the one Gson reads last wins.
     */
    @SerializedName(value = "bookId", alternate = "textbookId")
    private Long bookId;
    /**
     * Any of three keys fills this field: bookName, name or textbookName.
     */
    @SerializedName(value = "bookName", alternate = {"name", "textbookName"})
    private String bookName;
    /**
     * Primitive fields such as this one stay 0 or false when their key is absent, while the Long,
     * Integer and String fields stay null.
     */
    private int bookNum;
    /**
     * 购买时间
     */
    @SerializedName(value = "buyAt", alternate = {"payTime"})
    private String buyAt;
    private int buyPageId;
    private String chatNo;
    /**
     * 文案
     */
    private String copyWriter;
    /**
     * An Integer, so unlike id it can hold null when the key is missing.
     */
    private Integer courseUserId;
    /**
     * 到期时间
     */
    private String endAt;
    /**
     * 标识课程是否订购 (true 已订购 false 未订购)
     */
    @SerializedName(value = "hasOrdered", alternate = {"isOutSideOfPkg"})
    private boolean hasOrdered;

    /**
     * 图标
     */
    @SerializedName(value = "icon", alternate = {"bookImg"})
    private String icon;
    /**
     * 图标类名
     */
    private String iconClass;
    /**
     * 图标详情
     */
    private String iconDetail;
    private int id;
    private String linkClass;
    private int orderAmount;
    /**
     * 订单编号
     */
    private String orderNo;
    /**
     * 原价
     */
    @SerializedName(value = "originalPrice", alternate = {"oriPrice"})
    private int originalPrice;
    private int payType;
    /**
     * 套装课程描述
     */
    private String pkgDesc;
    /**
     * 套餐订购课程记录
     */
    private List<Course> pkgOrderCourse;
    /**
     * 套装课程提示
     */
    private String pkgTips;
    /**
     * 打折
     */
    private int priceOff;
    /**
     * 单个价格
     */
    private float pricePerPart;
    /**
     * 特价
     */
    private int salePrice;
    private boolean specialTag;
    private int status;
    /**
     * 总份数
     */
    private int totalParts;
    /**
     * 总额外节省
     */
    private float totalSaved;
    private int type;

    /**
     * Gson reads this from the JSON key isUnderline, the field name, while the accessors are
     * isUnderline and setUnderline.
     */
    private boolean isUnderline;

    /**
     * The initializer keeps 0 when the JSON has no orgAmt key.
     */
    private Long orgAmt = 0L;


    public Long getAmt() {
        return amt;
    }

    public String getBeginAt() {
        return beginAt;
    }

    public Long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getBookNum() {
        return bookNum;
    }

    public String getBuyAt() {
        return buyAt;
    }

    public int getBuyPageId() {
        return buyPageId;
    }

    public String getBuyType() {
        return buyType;
    }

    public String getChatNo() {
        return chatNo;
    }

    public String getCopyWriter() {
        return copyWriter;
    }

    public Integer getCourseUserId() {
        return courseUserId;
    }

    public String getEndAt() {
        return endAt;
    }
    public boolean isHasOrdered() {
        return hasOrdered;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconClass() {
        return iconClass;
    }

    public String getIconDetail() {
        return iconDetail;
    }

    public int getId() {
        return id;
    }

    public String getLinkClass() {
        return linkClass;
    }

    public int getOrderAmount() {
        return orderAmount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Returns 0 by default; null only if set to null through setOrgAmt.
     */
    public Long getOrgAmt() {
        return orgAmt;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getPayType() {
        return payType;
    }

    public String getPkgDesc() {
        return pkgDesc;
    }

    public List<Course> getPkgOrderCourse() {
        return pkgOrderCourse;
    }

    public String getPkgTips() {
        return pkgTips;
    }

    public int getPriceOff() {
        return priceOff;
    }

    public float getPricePerPart() {
        return pricePerPart;
    }

    public int getSalePrice() {
        return salePrice;
    }

    public int getStatus() {
        return status;
    }

    public int getTotalParts() {
        return totalParts;
    }

    public float getTotalSaved() {
        return totalSaved;
    }

    public int getType() {
        return type;
    }

    public boolean isSpecialTag() {
        return specialTag;
    }

    public boolean isUnderline() {
        return isUnderline;
    }

    public void setAmt(Long amt) {
        this.amt = amt;
    }

    public void setBeginAt(String beginAt) {
        this.beginAt = beginAt;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookNum(int bookNum) {
        this.bookNum = bookNum;
    }

    public void setBuyAt(String buyAt) {
        this.buyAt = buyAt;
    }
    public void setBuyPageId(int buyPageId) {
        this.buyPageId = buyPageId;
    }
    public void setBuyType(String buyType) {
        this.buyType = buyType;
    }
    public void setChatNo(String chatNo) {
        this.chatNo = chatNo;
    }

    public void setCopyWriter(String copyWriter) {
        this.copyWriter = copyWriter;
    }
    public void setCourseUserId(Integer courseUserId) {
        this.courseUserId = courseUserId;
    }
    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }
    public void setHasOrdered(boolean hasOrdered) {
        this.hasOrdered = hasOrdered;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }
    public void setIconDetail(String iconDetail) {
        this.iconDetail = iconDetail;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLinkClass(String linkClass) {
        this.linkClass = linkClass;
    }

    public void setOrderAmount(int orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrgAmt(Long orgAmt) {
        this.orgAmt = orgAmt;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPkgDesc(String pkgDesc) {
        this.pkgDesc = pkgDesc;
    }

    /**
     * Stores the given list itself, so later changes to that list show through this course.
     */
    public void setPkgOrderCourse(List<Course> pkgOrderCourse) {
        this.pkgOrderCourse = pkgOrderCourse;
    }

    public void setPkgTips(String pkgTips) {
        this.pkgTips = pkgTips;
    }

    public void setPriceOff(int priceOff) {
        this.priceOff = priceOff;
    }

    public void setPricePerPart(float pricePerPart) {
        this.pricePerPart = pricePerPart;
    }

    public void setSalePrice(int salePrice) {
        this.salePrice = salePrice;
    }

    public void setSpecialTag(boolean specialTag) {
        this.specialTag = specialTag;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalParts(int totalParts) {
        this.totalParts = totalParts;
    }

    public void setTotalSaved(float totalSaved) {
        this.totalSaved = totalSaved;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Writes the isUnderline field that the isUnderline getter returns.
     */
    public void setUnderline(boolean underline) {
        isUnderline = underline;
    }
}
