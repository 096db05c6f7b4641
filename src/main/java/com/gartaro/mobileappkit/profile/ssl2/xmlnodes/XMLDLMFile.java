/*
 * Root of the DLMFILE XML tree as mapped by XStream: TYPE and VERSION are read from attributes,
 * and SSLLIBRARY from the child element of that name.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("DLMFILE")
public class XMLDLMFile {
    @XStreamAsAttribute
    public String TYPE;

    @XStreamAsAttribute
    public String VERSION;

    public XMLSSLLibrary SSLLIBRARY;
}
