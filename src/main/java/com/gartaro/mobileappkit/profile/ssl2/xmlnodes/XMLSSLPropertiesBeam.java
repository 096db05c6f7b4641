/*
 * One SSLBEAM under SSLPROPERTIES, with X and Y positions as Float attributes; each stays null
 * when its attribute is missing.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLBEAM")
public class XMLSSLPropertiesBeam {
    @XStreamAsAttribute
    public Float SSLBEAMPOSX;
    @XStreamAsAttribute
    public Float SSLBEAMPOSY;

}
