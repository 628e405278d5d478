/*
 * Stand-in for the router library's annotation, which cannot be had: names the host a page answers to.
 */
package com.uc.base.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RouteHostNode {
    String host();
}
