/*
 * SSLLIBRARY node under DLMFILE: a name attribute and the SSLPROPERTIES and SSLMODES child
 * elements, each matched by field name.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("SSLLIBRARY")
public class XMLSSLLibrary {

    @XStreamAsAttribute
    public String SSLNAME;

    public XMLSSLProperties SSLPROPERTIES;

    public XMLSSLModes SSLMODES;

}
