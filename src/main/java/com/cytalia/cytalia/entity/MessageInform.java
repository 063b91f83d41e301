/*
 * Plain holder for one in-site message. It is built only through its six-argument constructor and
 * changed only through setters, and it does no JSON parsing.
 */
package com.cytalia.cytalia.entity;

public class MessageInform {
    private int mId;                   //站内信ID
    private long mTime;               //接收时间
    /**
     * Stored as an int rather than a boolean, and isRead() returns it unchanged, so callers must
     * compare its value.
     */
    private int  isRead;              //是否已读状态
    private String comeFrome;         //来源
    private String mTitle;            //标题
    /**
     * Holds the message text as a String; it is not an Android Context.
     */
    private String mContext;          //站内信内容

    public MessageInform(int id , long time , int isRead ,String comeFrome ,
                         String title ,String context){
        this.mId=id;
        this.mTime=time;
        this.isRead=isRead;
        this.comeFrome=comeFrome;
        this.mTitle=title;
        this.mContext=context;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public long getmTime() {
        return mTime;
    }

    public void setmTime(long mTime) {
        this.mTime = mTime;
    }

    public int isRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getComeFrome() {
        return comeFrome;
    }

    public void setComeFrome(String comeFrome) {
        this.comeFrome = comeFrome;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmContext() {
        return mContext;
    }

    public void setmContext(String mContext) {
        this.mContext = mContext;
    }
}
