package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The value of a metadata field of a category: a text, number, date or image, or for a field of
 * data type Set the nodes of its child fields.
 */
public class UIMetadataContent implements IsSerializable {

    private String string;
    private BigDecimal number;
    private Date date;
    private String image;
    private List<UIMetadataNode> list = new ArrayList<UIMetadataNode>();

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public BigDecimal getNumber() {
        return number;
    }

    public void setNumber(BigDecimal number) {
        this.number = number;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<UIMetadataNode> getList() {
        return list;
    }

    @Override
    public String toString() {
        return string != null ? string : number != null ? number.toString() : date != null ? date.toString()
                : image != null ? image : list.toString();
    }
}
