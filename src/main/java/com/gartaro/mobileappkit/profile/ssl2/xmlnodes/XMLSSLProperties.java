/*
 * Fixture-wide settings from SSLPROPERTIES, read from attributes of the same name, plus one child
 * list of beam positions under SSLBEAMS. Nearly every attribute is kept as a raw String, including
 * number-looking ones such as SSLSIZEX. XStream therefore never parses these, and any conversion,
 * with its handling of bad values, is left to whoever reads the fields. Renaming a field changes
 * which attribute it binds to.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLPROPERTIES")
public class XMLSSLProperties {
    /**
     * An absent attribute leaves the field null; an empty attribute gives an empty string.
     */
    @XStreamAsAttribute
    public String SSLLAMPTYPE;
    @XStreamAsAttribute
    public String SSLLAMPREF;
    @XStreamAsAttribute
    public String SSLLAMPLIFE;
    @XStreamAsAttribute
    public String SSLLAMPTEMP;
    @XStreamAsAttribute
    public String SSLWEIGHT;
    @XStreamAsAttribute
    public String SSLLAMPPOWER;
    @XStreamAsAttribute
    public String SSLLAMPLUX;
    @XStreamAsAttribute
    public String SSLTILTCENTER;
    @XStreamAsAttribute
    public String SSLPANCENTER;
    @XStreamAsAttribute
    public String SSLAMPLIPAN;
    @XStreamAsAttribute
    public String SSLAMPLITILT;
    @XStreamAsAttribute
    public String SSLTIMEPAN;
    @XStreamAsAttribute
    public String SSLTIMETILT;
    @XStreamAsAttribute
    public String SSLINVPAN;
    @XStreamAsAttribute
    public String SSLINVTILT;
    @XStreamAsAttribute
    public String SSLCREATOR;
    @XStreamAsAttribute
    public String SSLBEAMTYPE;
    @XStreamAsAttribute
    public String SSLBEAMOPENING;
    @XStreamAsAttribute
    public String SSLBEAMOPENING2;
    @XStreamAsAttribute
    public String SSLCOLOR;
    @XStreamAsAttribute
    public String SSLSIZEX;
    @XStreamAsAttribute
    public String SSLSIZEY;
    @XStreamAsAttribute
    public String SSLSIZEZ;
    @XStreamAsAttribute
    public String SSLTYPEDRAW;
    @XStreamAsAttribute
    public String SSL3DOBJECTFILE;
    @XStreamAsAttribute
    public String SSL3DOBJECTFILE2;

    /**
     * The one non-String attribute: it must parse as an integer or the read fails, and it stays
     * null when absent.
     */
    @XStreamAsAttribute
    public Integer SSLFIXTTYPE;

    @XStreamAsAttribute
    public String SSLFIXTFAMILY;
    @XStreamAsAttribute
    public String SSLRDMFIXTUREID;
    @XStreamAsAttribute
    public String SSLRDMFIXTURENAME;
    @XStreamAsAttribute
    public String SSLRDMMANUFACTURERID;
    @XStreamAsAttribute
    public String SSLRDMMANUFACTURERNAME;
    @XStreamAsAttribute
    public String SSLICON;

    /**
     * A child element, not an attribute. It shares the SSLBEAMS name with the channel-level list,
     * but this field's declared type makes it map to XMLSSLPropertiesBeams.
     */
    public XMLSSLPropertiesBeams SSLBEAMS;
}
