/*
 * Gson model of one comment from the comment list endpoint, holding its id, date, text, images,
 * author and target topic. getFormatDate returns a reformatted date and getContent returns
 * emoji-substituted text, while the stored fields keep the raw server values. A positive
 * commentPid marks a reply, and replies can be grouped under a parent through the commentChildren
 * list, which is created on first access.
 */
package com.stfalcon.cookorama.entities.Retrofit;

import com.google.gson.annotations.SerializedName;
import com.stfalcon.cookorama.entities.User;
import com.stfalcon.cookorama.utils.EmojiUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Comment {

    @SerializedName("comment_id")
    private int id;
    @SerializedName("target")
    private Target commentTarget;
    @SerializedName("comment_date")
    private String date;
    @SerializedName("comment_text")
    private String content;
    @SerializedName("comment_pid")
    private int commentPid;
    @SerializedName("user")
    private User user;
    @SerializedName("comment_images")
    private ArrayList<String> commentImages;
    /**
     * There is no SerializedName here, so Gson fills this only from a key named commentChildren;
     * otherwise it comes from the constructor or the setter.
     */
    private ArrayList<Comment> commentChildren; //для второго уровня комментов, когда responce не выстраивает структуру commentChildren

    public Comment(int id, User user, String date, String content, int commentPid, ArrayList<Comment> commentChildren) {
        this.id = id;
        this.user = user;
        this.date = date;
        this.content = content;
        this.commentPid = commentPid;
        this.commentChildren = commentChildren;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    /**
     * Parses the raw server string and reformats it in the device locale. For example, 2016-03-07
     * 12:27:53 becomes 07 March 2016, 12:27 under an English locale. If parsing fails, the raw
     * string is returned unchanged.
     */
    public String getFormatDate() {
        //"2016-03-07 12:27:53"
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.getDefault());
        try {
            return format.format(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    public String getContent() {
        // The conversion runs on every call; setContent and the stored field keep the unconverted
        // text.
        return EmojiUtils.replaceWithEmoji(content);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A commentPid of zero or below counts as top level.
     */
    public boolean isSecondLevel() {
        return this.commentPid > 0;
    }

    public int getCommentPid() {
        return commentPid;
    }

    public void setCommentPid(int commentPid) {
        this.commentPid = commentPid;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<Comment> getCommentChildren() {
        // Creates and keeps an empty list on first access. Callers never receive null, and
        // children added through the returned list persist on this comment.
        if (commentChildren == null) {
            commentChildren = new ArrayList<>();
        }
        return commentChildren;
    }

    public void setCommentChildren(ArrayList<Comment> commentChildren) {
        this.commentChildren = commentChildren;
    }

    public Target getCommentTarget() {
        return commentTarget;
    }

    public void setCommentTarget(Target commentTarget) {
        this.commentTarget = commentTarget;
    }

    public ArrayList<String> getCommentImages() {
        return commentImages;
    }

    /**
     * Holds the topic id read from the target object of the comment JSON.
     */
    public class Target{

        @SerializedName("topic_id")
        public int topicId;

        public int getTopicId() {
            return topicId;
        }

        public void setTopicId(int topicId) {
            this.topicId = topicId;
        }
    }
}
