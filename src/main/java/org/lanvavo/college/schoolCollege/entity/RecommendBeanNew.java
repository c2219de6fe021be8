/*
 * Serves as a single row model mixing section fields (title, type, style, content) with
 * single-course fields and two display flags. Five constructors fill different subsets: a header
 * row, a copy of one CollegeContentBean, a JSON parse, and copies of a RecommendBean with or
 * without a style override. Fields a constructor does not set keep their defaults. The course
 * string getters turn null into "", and getTags turns null into a new empty list. Lists copied
 * from another bean are shared by reference, not duplicated.
 */
package org.lanvavo.college.schoolCollege.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class RecommendBeanNew extends BaseManager {

    boolean isBottomCourseTitle = false;//是否是底部的精品课堂
    boolean isShowLine;//是否显示分割线

    private String title;
    private String type;
    private String style;
    private ArrayList<CollegeContentBean> content = new ArrayList<>();
    private ArrayList<String> tags = new ArrayList<>();
    private String id;//课程ID
    private String sname;//销售单位简称
    private String price;//价格
    private String img;//课程封面
    private String sid;
    private String titledesc;//内容描述
    private String isvideo;//是否视频
    private int play_num;//观看次数
    private int count;//购课人数
    private String keytype;
    private int is_bought;//是否已经购买
    /**
     * Builds a header row: only the flag, the style and a fixed title are set. Course strings stay
     * null, so their getters return "", the integers stay 0, and content and tags stay empty.
     */
    public RecommendBeanNew(boolean bottomCourseTitle, String style1) {
        isBottomCourseTitle = bottomCourseTitle;
        style = style1;
        title = "精品课";
    }

    /**
     * Copies the per-course fields of one item; mode becomes the style. Type and content are not
     * copied, so type stays null and content stays empty. The tags list is the same object as the
     * source's, so changing one changes the other.
     */
    public RecommendBeanNew(CollegeContentBean recommendBeanNew1, String mode, boolean showLine) {
        this.id = recommendBeanNew1.getId();
        this.is_bought = recommendBeanNew1.getIs_bought();
        this.sname = recommendBeanNew1.getSname();
        this.price = recommendBeanNew1.getPrice();
        this.img = recommendBeanNew1.getImg();
        this.sid = recommendBeanNew1.getSid();
        this.title = recommendBeanNew1.getTitle();
        this.titledesc = recommendBeanNew1.getTitledesc();
        this.isvideo = recommendBeanNew1.getIsvideo();
        this.play_num = recommendBeanNew1.getPlay_num();
        this.count = recommendBeanNew1.getCount();
        this.style = mode;
        this.tags = recommendBeanNew1.getTags();
        isShowLine = showLine;
        keytype = recommendBeanNew1.getKeytype();
    }

    /**
     * Parses the same section layout as RecommendBean; the per-course fields keep their defaults.
     */
    public RecommendBeanNew(JSONObject obj) throws RequestException {
        if (obj != null) {
            try {
                setTitle(get(obj, "title"));
                setType(get(obj, "type"));
                setStyle(get(obj, "style"));
                if (!obj.isNull("content") && !isNull(obj.getString("content"))) {
                    JSONArray array = obj.getJSONArray("content");
                    for (int i = 0, len = array.length(); i < len; i++) {
                        CollegeContentBean acc = new CollegeContentBean(array.getJSONObject(i));
                        content.add(acc);
                    }
                }

            } catch (JSONException e) {
                throw new RequestException(e);
            }
        }
    }

    /**
     * content is assigned by reference, so items added to either bean appear in both.
     */
    public RecommendBeanNew(CollegeIndex.RecommendBean bean) {
        title = bean.getTitle();
        type = bean.getType();
        style = bean.getStyle();
        content = bean.getContent();
    }

    /**
     * Same as the one-argument copy except that the given style replaces the bean's own style.
     */
    public RecommendBeanNew(CollegeIndex.RecommendBean bean, String style) {
        title = bean.getTitle();
        type = bean.getType();
        content = bean.getContent();
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public ArrayList<CollegeContentBean> getContent() {
        return content;
    }

    public void setContent(ArrayList<CollegeContentBean> content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Prints only the section fields; course fields and flags are left out.
        return "RecommendBeanNew{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", style='" + style + '\'' +
                ", content=" + content +
                '}';
    }

    public String getId() {
        // Returns "" instead of null, as the other course string getters below do, so rows built
        // without course data can be shown without null checks.
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSname() {
        return sname == null ? "" : sname;
    }


    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getPrice() {
        return price == null ? "" : price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImg() {
        return img == null ? "" : img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSid() {
        return sid == null ? "" : sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTitledesc() {
        return titledesc == null ? "" : titledesc;
    }

    public void setTitledesc(String titledesc) {
        this.titledesc = titledesc;
    }

    public String getIsvideo() {
        return isvideo == null ? "" : isvideo;
    }

    public void setIsvideo(String isvideo) {
        this.isvideo = isvideo;
    }

    public ArrayList<String> getTags() {
        // A new list returned for null is detached, so additions to it are lost.
        return tags == null ? new ArrayList<String>() : tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getPlay_num() {
        return play_num;
    }

    public void setPlay_num(int play_num) {
        this.play_num = play_num;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isBottomCourseTitle() {
        return isBottomCourseTitle;
    }

    public void setBottomCourseTitle(boolean bottomCourseTitle) {
        isBottomCourseTitle = bottomCourseTitle;
    }

    public boolean isShowLine() {
        return isShowLine;
    }

    public void setShowLine(boolean showLine) {
        isShowLine = showLine;
    }

    public int getIs_bought() {
        return is_bought;
    }

    public void setIs_bought(int is_bought) {
        this.is_bought = is_bought;
    }

    /**
     * Null becomes "", which matches CollegeContentBean.getKeytype, the source copied in the item
     * constructor.
     */
    public String getKeytype() {
        return keytype == null ? "" : keytype;
    }

    public void setKeytype(String keytype) {
        this.keytype = keytype;
    }
}
