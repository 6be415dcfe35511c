package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for paramListType complex type: any number of param elements.
 *
 * <pre>
 * &lt;complexType name="paramListType">
 *   &lt;sequence>
 *     &lt;element name="param" type="paramType" maxOccurs="unbounded" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paramListType", propOrder = { "param" })
public class ParamListType {

    protected List<ParamType> param;

    /**
     * The live list: changes to it are marshalled.
     */
    public List<ParamType> getParam() {
        if (param == null) {
            param = new ArrayList<ParamType>();
        }
        return this.param;
    }
}
