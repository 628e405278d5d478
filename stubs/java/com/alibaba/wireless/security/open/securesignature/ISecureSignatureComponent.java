/*
 * Stand-in for the security SDK's signature component, an outside library that cannot be had. Nothing calls it.
 */
package com.alibaba.wireless.security.open.securesignature;

public interface ISecureSignatureComponent {
}
