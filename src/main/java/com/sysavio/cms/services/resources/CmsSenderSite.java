/*
 * A distribution site extended with a list of MSOs, written after all inherited elements; the
 * parent class's XmlSeeAlso makes it bindable wherever a DistributionSite is.
 */
package com.sysavio.cms.services.resources;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cmsSenderSite", propOrder = {
    "msos"
})
@XmlRootElement(name = "cmsSenderSite")
public class CmsSenderSite
    extends DistributionSite
{

    // Null when absent; otherwise holds the mso entries and an optional href.
    protected MsosType msos;

    public MsosType getMsos() {
        return msos;
    }

    public void setMsos(MsosType value) {
        this.msos = value;
    }

}
