package com.elrinix.xlib.encode;

/**
 * The payload versions and key of {@link WsgEncodeManager}.
 */
public class WsgConfig {
    public String internalVersion;
    public String externalVersion;
    public String secretKey;
}
