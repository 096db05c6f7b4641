/*
 * Attribute-only mapping of one SSLPRESET element; each field reads the attribute of the same
 * name, and no child elements are mapped.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLPRESET")
public class XMLSSLPreset {
    /**
     * This is the only primitive field: an absent attribute yields 0, while every other field
     * stays null.
     */
    @XStreamAsAttribute
    public int SSLPRESETTYPE;
    @XStreamAsAttribute
    public String SSLPRESETID;

    /**
     * Float attributes: a value that does not parse as a number makes XStream's conversion fail
     * for the whole read.
     */
    @XStreamAsAttribute
    public Float SSLPRESETPARAMMIN;

    @XStreamAsAttribute
    public Float SSLPRESETPARAMMAX;

    @XStreamAsAttribute
    public String SSLPRESETNAME;

    @XStreamAsAttribute
    public Integer SSLPRESETCOLOR;

    @XStreamAsAttribute
    public Integer SSLPRESETCOLOR2;
    @XStreamAsAttribute
    public Integer SSLPRESETCOLOR3;
    @XStreamAsAttribute
    public Integer SSLPRESETCOLOR4;

    @XStreamAsAttribute
    public Integer SSLPRESETSHAKE;

    @XStreamAsAttribute
    public Integer SSLPRESETROTARY;

    @XStreamAsAttribute
    public String SSLPRESETSHOWDIMMER;

    @XStreamAsAttribute
    public Integer SSLPRESETDMXSTART;

    @XStreamAsAttribute
    public Integer SSLPRESETDMXDEFAULT;

    @XStreamAsAttribute
    public String SSLPRESETICON;

    @XStreamAsAttribute
    public Integer SSLPRESETDMXEND;

    @XStreamAsAttribute
    public Integer SSLPRESETDEFAULTPRESET;

}
