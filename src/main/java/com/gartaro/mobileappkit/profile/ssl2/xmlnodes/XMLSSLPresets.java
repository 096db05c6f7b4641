/*
 * One SSLPRESETS group of a channel, which may have several; it holds its declared count and its
 * SSLPRESET children.
 */
package com.gartaro.mobileappkit.profile.ssl2.xmlnodes;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("SSLPRESETS")
public class XMLSSLPresets {
    /**
     * An absent attribute leaves 0.
     */
    @XStreamAsAttribute
    public int SSLNBPRESET;

    @XStreamImplicit(itemFieldName = "SSLPRESET")
    public List<XMLSSLPreset> presetList;
}
