package com.yz.baselib.net.oss.entity;

/**
 * An uploaded picture: its object key and size.
 */
public class UploadPicBean {
    public String pic;
    public int width;
    public int height;

    public String getPic() {
        return pic;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
