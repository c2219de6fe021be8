/*
 * Parses an index response into a banner list and a list of recommend sections, each section
 * holding its own content items. Both arrays are read only when their keys are present and pass
 * two null checks, so a missing or null array just leaves an empty list. Element parsing goes
 * through the nested BannerBean and RecommendBean constructors. RecommendBean in turn builds
 * CollegeContentBean items, so a RequestException from any level passes straight out. A separate
 * data list is filled only through adddata and is not part of toString.
 */
package org.lanvavo.college.schoolCollege.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class CollegeIndex extends BaseManager {

    private ArrayList<BannerBean> banner = new ArrayList<>();
    private ArrayList<RecommendBean> recommend = new ArrayList<>();
    /**
     * Holds any BaseManager subtype and is never touched by the JSON constructor; adddata is the
     * only way entries get in.
     */
    private ArrayList<BaseManager> data = new ArrayList<>();

    public ArrayList<BaseManager> getData() {
        return data;
    }

    public void adddata(BaseManager data) {
        this.data.add(data);
    }

    @Override
    public String toString() {
        return "CollegeIndex{" +
                "banner=" + banner +
                ", recommend=" + recommend +
                '}';
    }

    public CollegeIndex(JSONObject obj) throws RequestException {
        if (obj != null) {
            try {
                // Both checks must pass before getJSONArray is called: JSONObject.isNull on the
                // key, then the inherited isNull on its string form. getJSONArray still throws if
                // the value is not an array, and that surfaces as RequestException.
                if (!obj.isNull("banner") && !isNull(obj.getString("banner"))) {
                    JSONArray array = obj.getJSONArray("banner");
                    // The length is read once before the loop; getJSONObject throws if an element
                    // is not an object.
                    for (int i = 0, len = array.length(); i < len; i++) {
                        BannerBean acc = new BannerBean(array.getJSONObject(i));
                        banner.add(acc);
                    }
                }
                // Same guard and loop as the banner block, but each element becomes a
                // RecommendBean with its nested content.
                if (!obj.isNull("recommend") && !isNull(obj.getString("recommend"))) {
                    JSONArray array = obj.getJSONArray("recommend");
                    for (int i = 0, len = array.length(); i < len; i++) {
                        RecommendBean acc = new RecommendBean(array.getJSONObject(i));
                        recommend.add(acc);
                    }
                }

            } catch (JSONException e) {
                throw new RequestException(e);
            }
        }
    }

    /**
     * Leaves all three lists empty for objects assembled by hand.
     */
    public CollegeIndex() {

    }

    public ArrayList<BannerBean> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<BannerBean> banner) {
        this.banner = banner;
    }

    public ArrayList<RecommendBean> getRecommend() {
        return recommend;
    }

    public void setRecommend(ArrayList<RecommendBean> recommend) {
        this.recommend = recommend;
    }

    /**
     * One banner entry with a picture and a link string, both taken from the inherited get helper.
     */
    public static class BannerBean extends BaseManager {

        private String pic;
        private String url;

        public BannerBean(JSONObject obj) throws RequestException {
            if (obj != null) {
                try {
                    setPic(get(obj, "pic"));
                    setUrl(get(obj, "url"));
                } catch (JSONException e) {
                    throw new RequestException(e);
                }
            }
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "BannerBean{" +
                    "pic='" + pic + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * One recommend section: title, type and style strings plus the content items parsed from its
     * "content" array.
     */
    public static class RecommendBean extends BaseManager {

        private String title;
        private String type;
        private String style;
        private ArrayList<CollegeContentBean> content = new ArrayList<>();

        public RecommendBean(JSONObject obj) throws RequestException {
            if (obj != null) {
                try {
                    setTitle(get(obj, "title"));
                    setType(get(obj, "type"));
                    setStyle(get(obj, "style"));
                    // A missing, null or empty-by-isNull "content" value leaves the list empty
                    // instead of failing.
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
         * Leaves the strings null and content empty.
         */
        public RecommendBean() {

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
            return "RecommendBeanNew{" +
                    "title='" + title + '\'' +
                    ", type='" + type + '\'' +
                    ", style='" + style + '\'' +
                    ", content=" + content +
                    '}';
        }
    }
}
